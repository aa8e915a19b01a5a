package app.res;

import com.alsarex.main.R;

public final class ResLayout {
    public static final int dialogMessage = R.layout.dialog_message;
    public static final int dialogFullScreen = R.layout.dialog_full_screen;
}
