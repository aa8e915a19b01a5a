package app.gl.draw;

import android.app.Activity;

/**
 * The activity playing a recording.
 */
public class ActivityHolder {
    public static Activity activity;
}
