package com.project.gamesdk;

import com.androidadvance.topsnackbar.TSnackbar;

public enum BannerDuration {

    /**
     * Show the SDK Banner for a long period of time.
     */
    LENGTH_LONG(TSnackbar.LENGTH_LONG),

    /**
     * Show the SDK Banner for a short period of time.
     */
    LENGTH_SHORT(TSnackbar.LENGTH_SHORT),

    /**
     * Show the SDK Banner for Indefinite period of time.
     */
    LENGTH_INDEFINITE(TSnackbar.LENGTH_INDEFINITE);

    private final int duration;

    BannerDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
