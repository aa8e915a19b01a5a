/*
 * Sends messages at four levels under one tag, gated by a global switch; each call joins its parts
 * with spaces and expands any Throwable into its stack trace.
 */
package com.valdelix.baselibrary.utils;

/**
 * The base library's log switch.
 */
public class LogUtils {
    /**
     * Static and unsynchronized, so one change applies to every caller; it starts on.
     */
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void print(Object... parts) {
        if (showLog) android.util.Log.v(TAG, join(parts));
    }

    public static void d(Object... parts) {
        if (showLog) android.util.Log.d(TAG, join(parts));
    }

    public static void i(Object... parts) {
        if (showLog) android.util.Log.i(TAG, join(parts));
    }

    public static void e(Object... parts) {
        if (showLog) android.util.Log.e(TAG, join(parts));
    }

    private static final String TAG = "baselibrary";

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) sb.append(' ');
            // A null part prints as "null" through String.valueOf.
            sb.append(part instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }
}
