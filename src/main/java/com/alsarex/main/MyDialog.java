package com.alsarex.main;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "connecting" dialog shown while MainView waits for the controller's heartbeat. It cannot be
 * cancelled by the user; MainView dismisses it when the wait ends.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dip2px(context, 16);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("连接中…");
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        setContentView(content);
        setCancelable(false);
    }

    /**
     * Builds the dialog; the caller shows it.
     */
    public static MyDialog showDialog(Context context) {
        return new MyDialog(context);
    }
}
