/*
 * Receives the linked account, or null when GameSDK opens no link screen.
 */
package com.project.gamesdk;

public interface LinkAccountCallback {
    void onLinkAccountCompleted(AuthData authData);
}
