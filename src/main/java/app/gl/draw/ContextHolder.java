package app.gl.draw;

import android.content.Context;

/**
 * The context of the view the video is drawn in.
 */
public class ContextHolder {
    public static Context context;
}
