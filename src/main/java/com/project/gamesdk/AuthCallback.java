package com.project.gamesdk;

public interface AuthCallback {

    /**
     * Authentication completed.
     *
     * @param data Contains information related to current authentication including auth token.
     */
    void onAuthCompleted(AuthData data);
}
