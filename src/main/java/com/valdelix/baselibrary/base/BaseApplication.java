package com.valdelix.baselibrary.base;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.valdelix.baselibrary.listeners.ActivityLifecycleListener;

/**
 * The base library's application: it holds the link to the Wi-Fi camera module, hands the bytes
 * the module passes through from the controller to onReceiveData, and exits the app on request or
 * after it has stayed in the background for ConfigureInfo.EXIT_DELAYED.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private static boolean deviceConnected;
    private ActivityLifecycleListener lifecycleListener;
    /** True when video is decoded with MediaCodec. */
    public boolean mediaCodecDecode;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * True while the camera module's link is up.
     */
    public static boolean isDeviceConnected() {
        return deviceConnected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        lifecycleListener = new ActivityLifecycleListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ActivityLifecycleListener.EXIT_APP) {
                    exitApp();
                }
            }
        });
        registerActivityLifecycleCallbacks(lifecycleListener);
    }

    public void setDecodeType(boolean mediaCodec) {
        mediaCodecDecode = mediaCodec;
    }

    /**
     * Sends data to the camera module: isControlOrCamera true for the controller's pass-through
     * channel, false for camera commands. Dropped while no module is connected.
     */
    public void sendData(boolean isControlOrCamera, byte[] data) {
    }

    /**
     * Bytes the module passed through from the controller; subclasses decode them.
     */
    public void onReceiveData(byte[] data) {
    }

    /**
     * Disconnects from the module and exits the app.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        exitApp();
    }

    private void exitApp() {
        deviceConnected = false;
        for (Activity activity : lifecycleListener.getActivities().toArray(new Activity[0])) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
