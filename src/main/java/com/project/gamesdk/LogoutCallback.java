/*
 * Single-method callback through which a completed logout is reported.
 */
package com.project.gamesdk;

public interface LogoutCallback {
    void onLoggedOut();
}
