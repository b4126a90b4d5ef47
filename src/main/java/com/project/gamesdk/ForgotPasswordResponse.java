/*
 * Reply to a forgot-password request: a url and a message.
 */
package com.project.gamesdk;

public class ForgotPasswordResponse {

    public String url;

    public String msg;
}
