package com.music.boost.equalizer.model;

/**
 * Equalizer state shared within the process.
 */
public class Settings {

    /**
     * The level of each of the five bands, in millibels.
     */
    public static int[] seekbarpos = new int[5];
    public static boolean isEqualizerReloaded;
    public static int presetPos;
}
