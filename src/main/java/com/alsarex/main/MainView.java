/*
 * Shows a full-screen start screen from which the user connects to a controller and then opens
 * MainActivity. The controller is reached either through a TCP link started from a typed id or
 * address, or through a device link held by BaseApplication. A worker thread, MainviewThread, owns
 * a Looper and Handler that take message codes 409, 512 and 513 from the UI. The same worker
 * starts two single-thread schedulers that run once a second: one sends a heartbeat packet, the
 * other shows the controller version and serial number. Every send uses the TCP output stream when
 * mainApplication.linkBool is true and BaseApplication.sendData otherwise. onDestroy closes the
 * link, stops the schedulers and quits the worker Looper.
 */
package com.alsarex.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valdelix.baselibrary.base.BaseApplication;

import drone.mavlink.MavLinkPacket;
import drone.mavlink.msg.Heartbeat;
import drone.mavlink.msg.ParamRequestList;
import drone.mavlink.msg.SetMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is itself the click listener for the two robot images; every other button gets its
 * own anonymous listener in onCreate.
 */
public class MainView extends AppCompatActivity implements View.OnClickListener {
    public MainApplication mainApplication;
    public ImageView uav_8_h, uav_4_x, ugv_4_m, ugv_6_s;
    public EditText inputServer;
    public MyDialog myDialog;
    public DisplayMetrics display;
    public Message msg;
    public TextView mcon_num,mcon_sn;
    public MainviewThread mainviewThread;
    public HorizontalScrollView horizontalrob;
    public CheckBox motor_brush, motor_brushless;
    /**
     * heartSendBool starts true and is cleared after the first heartbeat send succeeds; nothing in
     * this class sets it back to true.
     */
    public Boolean motor_brush_checked = false, motor_brushless_checked = false, uav_8_h_down = false, uav_4_x_down = false, ugv_4_m_down = false, ugv_6_s_down = false, heartSendBool = true;
    public TextView version_text, layer;
    public Button versionclose_button, link_button, version_button;
    public Vibrator vibrator;
    public SoundPool sp;
    public int music1;
    public String ip_editText;
    public LinearLayout version_view;
    public Handler myHandler;
    /**
     * Starts at -1 so that the first ++seqid in set_mode or heartbeat yields 0.
     */
    public int seqid = -1;
    /**
     * Both default to code 0 (UAV_8_H and ESC); set_mode packs the current pair into customMode.
     */
    public int robot_type = RobotType.UAV_8_H.value, motor_type = MotorType.ESC.value;

    public MainApplication.OtherWifiThread otherWifiThread;


    /**
     * value is the numeric code that set_mode shifts left by 24 into customMode.
     */
    public enum RobotType {
        UAV_8_H(0), UAV_4_X(1), UGV_4(2), UGV_2(3), SPIDER_6(4), USER_DEFINED(5);
        private int value = 0;

        private RobotType(int value) {
            this.value = value;
        }
    }

    /**
     * value is the numeric code that set_mode shifts left by 16 into customMode.
     */
    public enum MotorType {
        ESC(0), BRUSH(1), SERVO(2);
        private int value = 0;

        private MotorType(int value) {
            this.value = value;
        }
    }

    public Message msg_send;
    public AlertDialog.Builder builder;
    /**
     * A snapshot of mainApplication.isGet_heartbeat(), taken on each tap of the uav_8_h image.
     */
    public Boolean get_heartbeat;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // 隐藏StatusBar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏NavigationBar
        int uiOptions = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                android.view.View.SYSTEM_UI_FLAG_FULLSCREEN |
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // IMMERSIVE_STICKY keeps both bars hidden, and a swipe only shows them briefly;
        // onWindowFocusChanged applies the same set again.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);


        setContentView(R.layout.activity_main_view);

        // The cast throws a ClassCastException unless the running Application instance is a
        // MainApplication.
        mainApplication = (MainApplication) getApplication();

        display = new DisplayMetrics();
        // display is filled once here; showToast later reads its height to place toasts.
        getWindowManager().getDefaultDisplay().getMetrics(display);

        //振动
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // One EditText is built here and reused by every address dialog, so each dialog button
        // must detach it again.
        inputServer = new EditText(this);

        uav_4_x = (ImageView) findViewById(R.id.uav_4_x);
        uav_8_h = (ImageView) findViewById(R.id.uav_8_h);
        version_view = (LinearLayout) findViewById(R.id.version_view);

        builder = new AlertDialog.Builder(this);
        // builder is shared and cannot be cancelled, so the address dialog closes only through its
        // two buttons.
        builder.setCancelable(false);
        layer = (TextView) findViewById(R.id.layer);
        versionclose_button = (Button) findViewById(R.id.versionclose_button);
        version_button = (Button) findViewById(R.id.version_button);
        mcon_num = (TextView) findViewById(R.id.mcon_num);
        mcon_sn = (TextView)findViewById(R.id.sn_num);


        // Starts every launch as disconnected, so the connection checks in onClick do not see a
        // heartbeat from earlier.
        mainApplication.get_heartbeat = false;
        Log.d("mainapplication_test2", "mainapplication_test2" + mainApplication.get_heartbeat);

        Button robotconfig = (Button) findViewById(R.id.button_control);

        version_text = (TextView) findViewById(R.id.version_text);
        TextPaint tp = version_text.getPaint();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        // Stroking the glyph outline 1.5 px on top of the fill draws the version text heavier than
        // a plain fill.
        tp.setStrokeWidth(1.5f);


        mainviewThread = new MainviewThread();
        // mainViewHandler is assigned inside run() on the new thread, after both schedulers have
        // been started.
        new Thread(mainviewThread).start();


        uav_4_x.setOnClickListener(this);
        uav_8_h.setOnClickListener(this);

        // Up to 10 streams can play at once; each press plays music1 at full left and right
        // volume, priority 0, no loop and normal rate.
        sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        music1 = sp.load(this, R.raw.key_sound1, 1);
        version_view.setVisibility(View.INVISIBLE);
        layer.setVisibility(View.INVISIBLE);

        checkPermission();

        // The version panel shows over the covering layer view, and the robot images and this
        // button are disabled while it is open; the close button below reverses all of it.
        version_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.play(music1, 1, 1, 0, 0, 1);
                layer.setVisibility(View.VISIBLE);
                version_view.setVisibility(View.VISIBLE);
                uav_4_x.setEnabled(false);
                uav_8_h.setEnabled(false);
                version_button.setEnabled(false);
            }
        });
        versionclose_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.play(music1, 1, 1, 0, 0, 1);
                layer.setVisibility(View.INVISIBLE);
                version_view.setVisibility(View.INVISIBLE);
                uav_4_x.setEnabled(true);
                uav_8_h.setEnabled(true);
                version_button.setEnabled(true);
            }
        });
        robotconfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.play(music1, 1, 1, 0, 0, 1);

                // UAV_4_X (1) with ESC (0) gives a customMode of 1 << 24 = 16777216 in the packet
                // sent for code 409.
                robot_type = RobotType.UAV_4_X.value;
                motor_type = MotorType.ESC.value;
                msg_send = new Message();
                // Both messages go into the worker's one queue, so 409 (the SET_MODE packet) is
                // handled before 513 (the parameter request).
                msg_send.what = 409;
                mainviewThread.mainViewHandler.sendMessage(msg_send);
                msg_send = new Message();
                msg_send.what = 513;
                mainviewThread.mainViewHandler.sendMessage(msg_send);
                Intent intent = new Intent(MainView.this, MainActivity.class);
                startActivity(intent);
                Log.d("robot_type_test", "robot_type:" + robot_type);
                Log.d("motor_type_test", "motor_type:" + motor_type + ",set_mode:" + set_mode());
                // Shutting down a scheduled executor cancels its periodic tasks by default, so
                // heartbeat sending and version polling stop once MainActivity starts.
                mainviewThread.receiveExecutor_heartbeat.shutdown();
                mainviewThread.versionExecutor.shutdown();


            }
        });


    }

    /**
     * Runtime permissions exist only from API 23; below that they are granted at install, so
     * nothing is asked. From 23 up, only the permissions not yet granted are asked for, in a
     * single request that uses PERMISSIONS_RESULT_CODE. No request is made when every permission
     * is already granted.
     */
    private void checkPermission() {
        int version = Build.VERSION.SDK_INT;
        if (version < 23) {
            return;
        }
        List<String> requestPermission = new ArrayList<>();
        for (String permi : permissions) {
            if (ContextCompat.checkSelfPermission(this, permi) != PackageManager.PERMISSION_GRANTED) {
                requestPermission.add(permi);
            }
        }
        if (requestPermission.size() > 0) {
            ActivityCompat.requestPermissions(this, requestPermission.toArray(new String[0]), PERMISSIONS_RESULT_CODE);
        }
    }

    private final String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
    };

    private final int PERMISSIONS_RESULT_CODE = 0x79;


    private void executeAnimation(View view) {
        // The view shrinks to 85% around its centre. It lasts 100 ms and repeats once in reverse,
        // giving a 200 ms press bounce.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.85F, 1.0F, 0.85F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(100L);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(scaleAnimation);
    }

    @Override
    public void onClick(View v) {
        // There are three cases. With no heartbeat, only a toast is shown. With a heartbeat over
        // the TCP link, the dialog closes that link. With a heartbeat over BaseApplication's
        // device link, the dialog calls onTerminate. With a heartbeat but neither link, nothing
        // beyond the sound and the animation happens.
        if (v.getId() == R.id.uav_8_h) {
            get_heartbeat = mainApplication.isGet_heartbeat();
            sp.play(music1, 1, 1, 0, 0, 1);
            executeAnimation(uav_8_h);
            if (!get_heartbeat) {
                showToast("Mcontroller控制器未连接");
            } else if (mainApplication.linkBool) {
                AlertDialog.Builder disconnectBuilder = new AlertDialog.Builder(this);
                disconnectBuilder.setTitle("断开连接")
                        .setMessage("注意！当前操作会断开连接，是否继续当前操作？")
                        .setNegativeButton("取消", null);
                disconnectBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainApplication.closeTcpConnect();
                        mainApplication.get_heartbeat = false;
                        // linkBool is read after closeTcpConnect has returned, so the toast
                        // appears only if closing the link cleared it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!mainApplication.linkBool) {
                                    showToast("Mcontroller控制器已断开连接");
                                }
                            }
                        });
                    }
                });
                disconnectBuilder.show();
            } else if (BaseApplication.isDeviceConnected()) {
                AlertDialog.Builder disconnectBuilder = new AlertDialog.Builder(this);
                disconnectBuilder.setTitle("断开连接")
                        .setMessage("注意！当前操作会断开连接并退出App，是否继续当前操作？")
                        .setNegativeButton("取消", null);
                disconnectBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainApplication.instance.onTerminate();
                        // The flag is cleared after onTerminate, so later checks in this screen
                        // see no controller.
                        mainApplication.get_heartbeat = false;
                    }
                });
                disconnectBuilder.show();
            }
        }
        if (v.getId() == R.id.uav_4_x) {


            sp.play(music1, 1, 1, 0, 0, 1);
            executeAnimation(uav_4_x);
            // The order of the checks matters. A device link without a heartbeat is reported
            // first. A heartbeat means the controller is already linked, and the flag is reset.
            // The address prompt is shown only when neither holds.
            if (BaseApplication.isDeviceConnected() && !mainApplication.get_heartbeat) {
                showToast( "Mlink-video 已连接");
            } else if (mainApplication.get_heartbeat) {
                showToast( "Mcontroller 已连接");
                mainApplication.reset_heartbeat();
            } else {

                // The same inputServer view goes into the shared builder each time. Both buttons
                // remove it from the dialog's layout, because a view that still has a parent
                // cannot be set into the next dialog.
                builder.setTitle("连接目标Wi-Fi后，请输入Mlink-esp id或ip：")
                        .setView(inputServer)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((ViewGroup) inputServer.getParent()).removeView(inputServer);
                            }
                        });
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ip_editText = inputServer.getText().toString();
                        // Input that is empty or only spaces just shows a toast: the dialog still
                        // closes and no connection starts.
                        if (TextUtils.isEmpty(inputServer.getText().toString().trim())) {
                            showToast("请输入Mlink-esp id或ip!");
                        } else {
                            // Exactly "0" selects a fixed default address; any other text is
                            // stored as entered in ip_input.
                            if (ip_editText.equals("0")) {
                                mainApplication.ip_input = "192.168.4.1";
                            } else {
                                mainApplication.ip_input = ip_editText;
                            }
                            // An open TCP link is closed before a new attempt, and the UI thread
                            // then pauses 100 ms before otherWifiThread starts.
                            if (mainApplication.linkBool) {
                                mainApplication.closeTcpConnect();
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                System.err.format("I0Exception: %s%n", e);
                            }
                            Log.d("ip_input", "ipinput:" + mainApplication.ip_input);
                            // Each attempt wraps the same otherWifiThread Runnable in a new
                            // Thread.
                            new Thread(mainApplication.otherWifiThread).start();
                            Log.d("onRestart_Test", "-------onRestart-----");
                            // This waiting dialog stays up until the worker handles code 512,
                            // which dismisses it after 2 to 5 s.
                            myDialog = MyDialog.showDialog(MainView.this);
                            myDialog.show();
                            msg_send = new Message();
                            msg_send.what = 512;
                            mainviewThread.mainViewHandler.sendMessage(msg_send);
                        }
                        ((ViewGroup) inputServer.getParent()).removeView(inputServer);
                    }
                });
                builder.show();
            }

        }
    }

    /**
     * Addresses the request to system 1; unlike set_mode and heartbeat, it does not take its seq
     * from seqid.
     */
    public byte[] param_request_list() {
        ParamRequestList param_request_list = new ParamRequestList();
        param_request_list.targetSystem = 1;
        MavLinkPacket param_request_list_pack = param_request_list.pack();
        return param_request_list_pack.encodePacket();
    }

    public byte[] set_mode() {
        SetMode set_mode = new SetMode();
        // The robot code goes in the top byte and the motor code in the next one: UGV_4 (2) with
        // BRUSH (1) gives 2 << 24 | 1 << 16 = 33554432 + 65536 = 33619968.
        set_mode.customMode = robot_type << 24 | motor_type << 16;
        set_mode.targetSystem = 1;
        MavLinkPacket set_mode_pack = set_mode.pack();
        // seqid advances with each packet, from 0; 256 goes out once (as 0, the packet's byte)
        // before the wrap check below resets it to 0.
        set_mode_pack.seq = ++seqid;
        if (seqid > 255) {
            seqid = 0;
        }
        return set_mode_pack.encodePacket();
    }

    /**
     * Uses fixed type, autopilot and status values, and shares seqid with set_mode, so both packet
     * kinds draw from one running sequence.
     */
    public byte[] heartbeat() {
        Heartbeat heartbeat = new Heartbeat();
        heartbeat.type = 6;
        heartbeat.autopilot = 8;
        heartbeat.statusFlags = 64;
        MavLinkPacket heartbeat_pack = heartbeat.pack();
        heartbeat_pack.seq = ++seqid;
        if (seqid > 255) {
            seqid = 0;
        }
        return heartbeat_pack.encodePacket();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window regains focus, for example after a dialog closes, and hides
        // the bars again.
        if (hasFocus) {
            // 隐藏NavigationBar
            int uiOptions = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    android.view.View.SYSTEM_UI_FLAG_FULLSCREEN |
                    android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public void showToast(String msg) {
        Toast pageToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // The toast sits near the top, a thirteenth of the screen height down: on a screen 1080
        // pixels high that is 83 pixels.
        pageToast.setGravity(Gravity.TOP, 0, display.heightPixels / 13);
        pageToast.show();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("onRestart_Test", "-------onRestart-----");

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("onRestart_Test22", "-------onRestart2-----");
    }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: close an open TCP link, stop both schedulers, reset the
        // heartbeat state, then drop queued messages and quit the worker Looper so its run()
        // returns and the thread ends. Calling shutdown again after the robotconfig button already
        // did so has no further effect.
        super.onDestroy();
        if (mainApplication.linkBool) {
            mainApplication.closeTcpConnect();
        }
        mainviewThread.receiveExecutor_heartbeat.shutdown();
        mainviewThread.versionExecutor.shutdown();
        mainApplication.reset_heartbeat();
        // The null check covers a worker that has not yet created its handler.
        if (mainviewThread.mainViewHandler != null) {
            mainviewThread.mainViewHandler.removeCallbacksAndMessages(null);
            mainviewThread.mainViewHandler.getLooper().quit();
        }
        // Releasing the SoundPool frees its loaded sounds; sp is not played after this point in
        // this class.
        sp.release();
        Log.d("onRestart_Test222", "-------onRestart3-----" + mainApplication.get_heartbeat);
    }


    /**
     * Runs on its own thread until onDestroy quits its Looper; it also starts the two
     * once-a-second schedulers.
     */
    public class MainviewThread implements Runnable {
        /**
         * Bound to this worker's Looper, so handleMessage and its sleeps run off the UI thread.
         */
        private Handler mainViewHandler;
        private ScheduledExecutorService receiveExecutor_heartbeat, versionExecutor;
        private Runnable receiveRunnable_heartbeat, versionRunnable;
        private Message msg;

        public void run() {
            // Each second, while mainApplication reports a heartbeat, this builds a heartbeat
            // packet and sends it only while heartSendBool is true. seqid advances on every such
            // second, even when nothing is sent.
            receiveRunnable_heartbeat = new Runnable() {
                @Override
                public void run() {
                    boolean get_heartbeat = mainApplication.isGet_heartbeat();
                    Log.d("202210093", "1009:1009");
                    if (get_heartbeat) {
                        byte[] heartbeat_send = heartbeat();
                        if (heartSendBool) {
                            if (!mainApplication.linkBool) {
                                BaseApplication.getInstance().sendData(true, heartbeat_send);
                                heartSendBool = false;
                            } else {
                                try {
                                    MainApplication.instance.os.write(heartbeat_send);
                                    // On the TCP path an IOException skips this line, so
                                    // heartSendBool stays true and the next tick tries the send
                                    // again.
                                    heartSendBool = false;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            Log.d("202210094", "10094:10094");
                        }
                    }
                }
            };
            receiveExecutor_heartbeat = Executors.newSingleThreadScheduledExecutor();
            // Runs first with no delay and then every 1000 ms; with one thread, a slow run delays
            // the next one instead of overlapping it.
            receiveExecutor_heartbeat.scheduleAtFixedRate(receiveRunnable_heartbeat, 0, 1000, TimeUnit.MILLISECONDS);

            versionRunnable = new Runnable() {
                @Override
                public void run() {
                    // Views may only be changed on the UI thread, so the update is posted there.
                    // reset_version then clears the flag, so each new version is shown once.
                    if (mainApplication.get_version) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // mconVer1 is split into three decimal digits: 231 gives major 2,
                                // middle (231 - 200) / 10 = 3 and tail 231 - 200 - 30 = 1, shown
                                // as V2.3.1 followed by a dash and mconVer2.
                                int major = mainApplication.mconVer1 / 100;
                                int middle = (mainApplication.mconVer1-major*100)/10;
                                int tail = mainApplication.mconVer1-major*100-middle*10;
                                long sn_num = mainApplication.mconSn_num;
                                String version_whole = "V" + String.valueOf(major) + "." + String.valueOf(middle) + "." + String.valueOf(tail) + "-" + String.valueOf(mainApplication.mconVer2);
                                // Pads the serial to 12 digits with leading zeros, so 4567 becomes
                                // 000000004567.
                                String sn_whole = String.format("%012d", sn_num);
                                mcon_num.setText(version_whole);
                                mcon_sn.setText(sn_whole);
                                Log.d("getversion2", "version:" + major + ",shi:" + middle + ",ge:" + tail + "，version_whole：" + version_whole);

                            }
                        });
                        mainApplication.reset_version();
                    }
                    Log.d("getversion", "version:" + mainApplication.get_version);
                }
            };
            versionExecutor = Executors.newSingleThreadScheduledExecutor();
            versionExecutor.scheduleAtFixedRate(versionRunnable, 0, 1000, TimeUnit.MILLISECONDS);

            // Looper.prepare must run before new Handler(), which binds to the current thread's
            // Looper and throws if there is none.
            Looper.prepare();
            mainViewHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    byte[] mode_send;
                    switch (msg.what) {

                        case 409: // 电机插位安装模式设置；
                            // The SET_MODE packet is built from the robot_type and motor_type
                            // current at the moment this message is handled, and goes out on the
                            // same link choice as the heartbeat.
                            mode_send = set_mode();
                            Log.d("motor_type_test", "motor_type:" + motor_type + ",byte_set_mode:" + robot_type);
                            if (!mainApplication.linkBool) {
                                BaseApplication.getInstance().sendData(true, mode_send);

                            } else {
                                try {
                                    MainApplication.instance.os.write(mode_send);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // This waits 2 s for a heartbeat, then 3 s more if none has arrived, so
                        // the connection fails only after about 5 s of silence. On failure the
                        // link is closed and the address cleared so the next attempt starts fresh.
                        case 512:
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                System.err.format("I0Exception: %s%n", e);
                            }
                            // isGet_heartbeat is called again after each sleep, so a heartbeat
                            // that arrives during either wait counts as success.
                            if (!mainApplication.isGet_heartbeat()) {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    System.err.format("I0Exception: %s%n", e);
                                }
                                if (!mainApplication.isGet_heartbeat()) {
                                    myDialog.dismiss();
                                    showToast("Mcontroller连接失败");
                                    mainApplication.closeTcpConnect();
                                    // Clearing socketAddress as well as closing the link means the
                                    // next attempt does not reuse this failed address.
                                    mainApplication.socketAddress = null;
                                    break;
                                }
                            }
                            // Reached when a heartbeat was seen at the 2 s or the 5 s check; the
                            // 80 ms vibration confirms success.
                            myDialog.dismiss();
                            vibrator.vibrate(80);
                            showToast("Mcontroller连接成功");
                            break;
                        case 513:
                            byte[] param_request_send;
                            // The parameter request goes out on the same link choice as code 409;
                            // the robotconfig button queues it right after that mode packet.
                            param_request_send = param_request_list();
                            if (!mainApplication.linkBool) {
                                BaseApplication.getInstance().sendData(true, param_request_send);

                            } else {
                                try {
                                    MainApplication.instance.os.write(param_request_send);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }


                }
            };
            // Blocks here, handling messages one at a time, until onDestroy quits this Looper;
            // meanwhile the schedulers keep running on their own threads.
            Looper.loop();
        }

    }
}
