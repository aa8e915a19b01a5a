/*
 * Shows a settings screen whose one button opens a confirmation dialog; confirming builds a
 * calibration command and sends it on a new thread. sendCalibration picks the route from the
 * application's linkBool flag: the shared output stream when it is true, BaseApplication.sendData
 * otherwise.
 */
package com.alsarex.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valdelix.baselibrary.base.BaseApplication;

import drone.mavlink.msg.CommandLong;

import java.io.IOException;

/**
 * Settings screen with one button that asks for confirmation before horizontal calibration, then
 * sends it to the drone.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * One builder serves every click; each click resets its title, message and buttons, and show()
     * creates a fresh dialog.
     */
    public AlertDialog.Builder builder ;    //弹窗构建器
    public Button btn_hori;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏沉浸显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window flags and system UI are set before setContentView; IMMERSIVE_STICKY lets a swipe
        // show the bars briefly before they hide again.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);  //全屏沉浸显示
        setContentView(R.layout.settingview_layout);


        builder = new AlertDialog.Builder(this);


        btn_hori = (Button)findViewById(R.id.btn_hori);

        btn_hori.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                builder.setTitle("水平校准")
                .setMessage("注意！当前操作会启动水平校准，是否继续当前操作？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // The button still dismisses the dialog, and nothing is sent.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The send runs on its own thread so a blocking write does not stall the
                        // UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendCalibration();
                            }
                        }).start();
                    }
                });
                builder.show();
            }
        });

    }

    /**
     * Starts horizontal calibration: COMMAND_LONG 241 (PREFLIGHT_CALIBRATION) with param1 1, over
     * the TCP link when it is up, else through the camera module. The drone acknowledges with a
     * COMMAND_ACK that sets MainApplication.get_ack.
     */
    private void sendCalibration() {
        CommandLong calibration = new CommandLong();
        calibration.command = 241;
        calibration.param1 = 1;
        calibration.targetSystem = 1;
        // pack() wraps the fields in a message and encodePacket() turns it into the bytes that
        // both routes send.
        byte[] calibration_send = calibration.pack().encodePacket();
        MainApplication mainApplication = (MainApplication) getApplication();
        if (!mainApplication.linkBool) {
            BaseApplication.getInstance().sendData(true, calibration_send);
        } else {
            try {
                mainApplication.os.write(calibration_send);
            } catch (IOException e) {
                // A failed write is only printed; nothing retries it or tells the user.
                e.printStackTrace();
            }
        }
    }
}
