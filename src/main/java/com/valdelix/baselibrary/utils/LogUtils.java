package com.valdelix.baselibrary.utils;

/**
 * The base library's log switch.
 */
public class LogUtils {
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
