package com.project.gamesdk;

public class AuthData {

    public int isGuest;

    /**
     * The ID of current user.
     */
    public int userId;

    /**
     * The name of current user.
     */
    public String username;

    /**
     * The user's authentication token.
     */
    public String authToken;

    /**
     * When the authentication expires.
     */
    public long expiresIn;

    /**
     * The player id
     */
    public String playerId;

    /**
     * trang chơi game
     */
    public String gameUrl;
}
