/*
 * Start screens for GameSDKActivity; GameSDK sends ordinal(), so order matters.
 */
package com.project.gamesdk;

public enum GameSDKScreen {
    AUTH, LOGIN, REGISTER, LINK_ACCOUNT, PAYMENT;
}
