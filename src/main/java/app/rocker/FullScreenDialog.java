/*
 * Shows ResLayout.dialogFullScreen in a window that matches the parent on both axes, with a
 * transparent background and no dimming. The window is adjusted in onStart, so the settings are
 * reapplied each time the dialog is shown. FLAG_NOT_TOUCH_MODAL passes touches outside the window
 * to the windows behind it, and the back key or an outside touch cancels the dialog.
 */
package app.rocker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import app.res.ResLayout;

/**
 * 全屏提示对话框
 */

public class FullScreenDialog extends Dialog {
    public Window window;
    public FullScreenDialog(Context context) {
        super(context);
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.dialogFullScreen);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
