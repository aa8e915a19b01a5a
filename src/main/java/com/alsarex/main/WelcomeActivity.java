/*
 * Shows a full-screen splash layout and, after a two-second timer, opens MainView and finishes
 * itself. The timer is created in onCreate and cancelled in onDestroy, which also covers the
 * splash closing early.
 */
package com.alsarex.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面
 * 2秒钟自动切换到MainView 主界面
 */

public class WelcomeActivity extends Activity {
    private Timer timer;

    //用java内置的定时器延时启动主界面
    private void startMainActivity(){
      TimerTask  task = new TimerTask() {
            public void run() {
                //执行此方法两秒后跳转到主界面
                Intent intent = new Intent(WelcomeActivity.this, MainView.class);
                // This runs on the Timer's background thread; finish() afterwards removes the
                // splash from the back stack so Back does not return to it.
                startActivity(intent);
                WelcomeActivity.this.finish();
            }
        };
        //定义定时器，两秒后跳转
        timer = new Timer();
        // Fires once after 2000 ms, unless the screen is left first: onDestroy cancels it.
        timer.schedule(task, 2000);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 全屏沉浸显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);  //全屏沉浸显示
        setContentView(R.layout.activity_welcome);
        //启动主界面
        startMainActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops the task if it has not yet run and lets the Timer's thread end; timer
        // is set in onCreate, so it is not null here.
        timer.cancel();
    }


}
