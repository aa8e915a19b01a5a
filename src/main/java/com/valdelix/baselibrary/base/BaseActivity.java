/*
 * Adds small helpers to an activity: short toasts, opening another activity, and one reusable
 * loading dialog that is dismissed when the activity is destroyed.
 */
package com.valdelix.baselibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.res.StringRes;
import app.rocker.MessageDialog;

public class BaseActivity extends AppCompatActivity {

    private MessageDialog loadingDialog;

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void openActivity(Class<? extends Activity> clazz) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        startActivity(intent);
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is built once and reused, so repeated calls show the same instance; cancel
     * controls both back-key and outside-touch dismissal.
     */
    public void showLoadingDialog(boolean cancel) {
        if (loadingDialog == null) {
            loadingDialog = new MessageDialog(getContext());
        }
        loadingDialog.setMessageResId(StringRes.loadingMessage);
        loadingDialog.setCanceledOnTouchOutside(cancel);
        loadingDialog.setCancelable(cancel);
        loadingDialog.show();
    }

    /**
     * A loading dialog still showing goes with its activity.
     */
    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Returns the activity itself, so the toast and the dialog are tied to this activity's
     * lifetime.
     */
    public Context getContext() {
        return this;
    }

    /**
     * 配置全屏幕显示
     */
    public void setupFullScreen() {
        // Android requires the no-title request before any content is set, so call this before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
