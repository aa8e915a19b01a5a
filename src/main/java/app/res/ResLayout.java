/*
 * Maps the layouts that the base library inflates to the app's generated R.layout values, one
 * alias per layout.
 */
package app.res;

import com.alsarex.main.R;

/**
 * The layouts the base library inflates.
 */
public final class ResLayout {
    public static final int videoPlayFilter = R.layout.video_play_filter;
    public static final int snapshot = R.layout.snapshot;
    public static final int dialogMessage = R.layout.dialog_message;
    public static final int dialogFullScreen = R.layout.dialog_full_screen;
}
