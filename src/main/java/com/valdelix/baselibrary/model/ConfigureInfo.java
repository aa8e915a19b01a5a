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
    /** LOCAL_REMOTE photos: fetch the module's full-size JPEG, and run it through the GL filter. */
    public static boolean ORIGINAL_IMAGE = true;
    public static boolean ORIGINAL_FILTER = false;
    /** Scale photos and recordings of the sub stream (streamMode 1) to the asked size. */
    public static boolean SUB_CAMERA_SCALE = false;
    /** Drop the module link when it sends nothing for 10 s. */
    public static boolean checkTcp = false;
    /** The module link's ports on PlayInfo.targetIpAddr: TCP for commands, UDP for the controller's data. */
    public static int COMMAND_PORT = 7070;
    public static int DATA_PORT = 7080;
    /** The local UDP port the module sends the controller's data to. */
    public static int RECEIVE_PORT = 7090;
}
