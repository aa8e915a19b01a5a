package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * The base library's log switch.
 */
public class LogUtils {
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    /** Logs the values joined by spaces while logging is on: print and d at debug level, i at info, e at error. */
    public static void print(Object... values) {
        if (showLog) Log.d("LogUtils", join(values));
    }

    public static void d(Object... values) {
        print(values);
    }

    public static void i(Object... values) {
        if (showLog) Log.i("LogUtils", join(values));
    }

    public static void e(Object... values) {
        if (showLog) Log.e("LogUtils", join(values));
    }

    private static String join(Object... values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            text.append(text.length() == 0 ? "" : " ").append(value);
        }
        return text.toString();
    }
}
