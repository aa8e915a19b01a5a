/*
 * Maps the view ids that the base library looks up to the app's generated R.id values, so the
 * library can find the player screen's views without referring to R itself. Each constant is a
 * plain alias of one generated id, so changing a view id in the layouts needs no change here.
 */
package app.res;

import com.alsarex.main.R;

/**
 * The view ids the base library looks up.
 */
public final class ResId {
    public static final int surfaceView = R.id.surface_view;
    public static final int backButton = R.id.back_button;
    public static final int titleView = R.id.title_view;
    public static final int filterButton = R.id.filter_button;
    public static final int shareButton = R.id.share_button;
    public static final int playButton = R.id.play_button;
    public static final int currentTime = R.id.current_time;
    public static final int seekBar = R.id.seek_bar;
    public static final int duration = R.id.duration;
    public static final int topBar = R.id.top_bar;
    public static final int bottomBar = R.id.bottom_bar;
    public static final int rewindButton = R.id.rewind_button;
    public static final int forwardButton = R.id.forward_button;
    public static final int progressBar = R.id.progress_bar;
    public static final int messageText = R.id.message_text;
}
