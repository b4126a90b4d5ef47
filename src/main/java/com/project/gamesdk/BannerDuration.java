package com.project.gamesdk;

public enum BannerDuration {

    /**
     * Show the SDK Banner for a long period of time.
     */
    LENGTH_LONG(0),

    /**
     * Show the SDK Banner for a short period of time.
     */
    LENGTH_SHORT(-1),

    /**
     * Show the SDK Banner for Indefinite period of time.
     */
    LENGTH_INDEFINITE(-2);

    private final int duration;

    BannerDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
