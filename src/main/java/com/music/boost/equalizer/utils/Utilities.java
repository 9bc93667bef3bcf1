package com.music.boost.equalizer.utils;

import java.util.Locale;

public class Utilities {

    /**
     * Gives "mm:ss", or "h:mm:ss" from an hour on. Equal times give equal strings.
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        String timer = String.format(Locale.US, "%02d:%02d", milliseconds % 3600000 / 60000,
                milliseconds % 60000 / 1000);
        return hours > 0 ? hours + ":" + timer : timer;
    }

    /**
     * Gives 0..100, and 0 while the total is 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        return totalDuration == 0 ? 0 : (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * Gives the position in milliseconds at that percentage of the total.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
