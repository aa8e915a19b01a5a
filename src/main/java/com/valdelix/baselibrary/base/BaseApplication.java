package com.valdelix.baselibrary.base;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.listeners.ActivityLifecycleListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.WifiDeviceInfoUtils;
import com.valdelix.baselibrary.utils.WifiDeviceUpgradeUtils;

import app.command.Heartbeat;
import app.stream.TcpClient;
import app.stream.UdpReceiver;
import app.stream.UdpSender;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * The base library's application: it holds the link to the Wi-Fi camera module, hands the bytes
 * the module passes through from the controller to onReceiveData, and exits the app on request or
 * after it has stayed in the background for ConfigureInfo.EXIT_DELAYED.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private static boolean deviceConnected;
    private ActivityLifecycleListener lifecycleListener;
    /** The folder photos and recordings are saved in. */
    public static String SAVE_PATH;
    /** The region code last sent to the module (ISO 3166, lower case). */
    public static String countryCode;

    /*
     * The module link, to PlayInfo.targetIpAddr: camera commands go over TCP (COMMAND_PORT), which
     * also tells whether the module is there; the controller's data goes over UDP (DATA_PORT).
     * Whatever the module sends back, on either, or to the local UDP RECEIVE_PORT while connected,
     * goes to onReceiveData, but for the module's replies to the device info and upgrade requests.
     */
    private TcpClient commandLink;
    private UdpSender dataSender;
    private UdpReceiver dataReceiver;
    private final Handler linkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2701: // TCP connected
                    deviceConnected = true;
                    dataReceiver = new UdpReceiver(linkHandler, ConfigureInfo.RECEIVE_PORT);
                    Heartbeat.getInstance().start();
                    break;
                case 2703: // TCP lost, or a connect failed 5 s ago: try again
                    disconnect();
                    commandLink.connect();
                    break;
                case 2702: // TCP data
                case 10001: // a UDP reply
                case 20001: // UDP data to RECEIVE_PORT
                    receive((byte[]) msg.obj);
                    break;
            }
        }
    };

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

        File media = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        SAVE_PATH = (media != null ? media : new File(getFilesDir(), Environment.DIRECTORY_DCIM)).getPath();
        dataSender = new UdpSender(linkHandler);
        commandLink = new TcpClient();
        commandLink.setHost(PlayInfo.targetIpAddr);
        commandLink.setPort(ConfigureInfo.COMMAND_PORT);
        commandLink.setHandler(linkHandler);
        commandLink.connect();
    }

    /**
     * mediaCodec: the app decodes the module's H.264 (PlayInfo.decodeType 4); else the SDK does.
     */
    public void setDecodeType(boolean mediaCodec) {
        PlayInfo.decodeType = mediaCodec ? 4 : 0;
    }

    /**
     * Sends data to the camera module: isControlOrCamera true for the controller's pass-through
     * channel, false for camera commands. Dropped while no module is connected.
     */
    public void sendData(boolean isControlOrCamera, byte[] data) {
        if (!deviceConnected) {
            return;
        }
        if (isControlOrCamera) {
            try {
                dataSender.send(data, InetAddress.getByName(PlayInfo.targetIpAddr), ConfigureInfo.DATA_PORT);
            } catch (UnknownHostException e) {
                LogUtils.e(e);
            }
        } else {
            commandLink.send(data);
        }
    }

    /**
     * A camera command: the preamble 00..09, the command's code twice, then its argument, framed
     * like the module's heartbeat (25 25) and photo (11 11) requests. The codes below are this
     * app's; the module's command table is not part of the project. So are the layouts of the
     * module's replies in receive.
     */
    private static byte[] command(int code, byte... argument) {
        byte[] cmd = new byte[12 + argument.length];
        for (int i = 0; i < 10; i++) cmd[i] = (byte) i;
        cmd[10] = cmd[11] = (byte) code;
        System.arraycopy(argument, 0, cmd, 12, argument.length);
        return cmd;
    }

    public void requestIFrame() {
        sendData(false, command(0x31));
    }

    /**
     * Asks the module to start (true) or stop sending video.
     */
    public void requestVideoData(boolean start) {
        sendData(false, command(start ? 0x32 : 0x33));
    }

    /**
     * The module records to its own card too.
     */
    public void wifiStartRecord() {
        sendData(false, command(0x34));
    }

    public void wifiStopRecord() {
        sendData(false, command(0x35));
    }

    /**
     * Sets the module's Wi-Fi region to a two-letter country code.
     */
    public void setCountryCode(String code) {
        countryCode = code;
        sendData(false, command(0x36, code.getBytes(StandardCharsets.US_ASCII)));
    }

    private void disconnect() {
        deviceConnected = false;
        Heartbeat.getInstance().stop();
        if (dataReceiver != null) {
            dataReceiver.close();
            dataReceiver = null;
        }
    }

    /**
     * The module's replies go to the base library's receivers: to the device info request (ff 53
     * 54 18, then the info) into WifiDeviceInfoUtils.data, to the upgrade request (ff 53 54 19,
     * then the status byte) to WifiDeviceUpgradeUtils. The rest is the controller's.
     */
    private void receive(byte[] data) {
        boolean reply = data.length >= 4 && (data[0] & 0xff) == 0xff && data[1] == 0x53 && data[2] == 0x54;
        if (reply && data[3] == 0x18) {
            WifiDeviceInfoUtils.data = data;
        } else if (reply && data[3] == 0x19 && data.length > 4) {
            if (WifiDeviceUpgradeUtils.getInstance() != null) WifiDeviceUpgradeUtils.getInstance().onStatusReceive(data[4]);
        } else {
            onReceiveData(data);
        }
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
        disconnect();
        linkHandler.removeCallbacksAndMessages(null);
        commandLink.setHandler(null);
        commandLink.close();
        dataSender.close();
        for (Activity activity : lifecycleListener.getActivities().toArray(new Activity[0])) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
