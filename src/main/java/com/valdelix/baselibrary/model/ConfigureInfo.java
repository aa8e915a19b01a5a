package com.valdelix.baselibrary.model;

/**
 * App-wide settings of the base library.
 */
public class ConfigureInfo {
    /** Exit the app EXIT_DELAYED ms after its last activity goes to the background. */
    public static boolean AUTO_EXIT = false;
    public static long EXIT_DELAYED = 2 * 60 * 1000;
    /** The camera module's FTP server (album, firmware upload). */
    public static String FTP_HOST = "172.16.10.1";
    public static int FTP_PORT = 8021;
}
