package app.res;

import com.alsarex.main.R;

public final class ResId {
    public static final int messageText = R.id.message_text;
}
