package com.valdelix.baselibrary.model;

/**
 * App-wide settings of the base library.
 */
public class ConfigureInfo {
    /** Exit the app EXIT_DELAYED ms after its last activity goes to the background. */
    public static boolean AUTO_EXIT = false;
    public static long EXIT_DELAYED = 2 * 60 * 1000;
}
