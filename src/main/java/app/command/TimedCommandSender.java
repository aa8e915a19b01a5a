/*
 * Resends a five-byte command every second once start runs. Byte 0 is 0x09, and bytes 1 to 4 are
 * the first four bytes ByteUtils.intToBytes gives for the value passed to setValue.
 */
package app.command;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.ByteUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TimedCommandSender {
    public static TimedCommandSender instance;
    public Timer timer;
    public static byte[] payload = new byte[5];


    public static TimedCommandSender getInstance() {
        if (instance == null) {
            instance = new TimedCommandSender();
        }
        return instance;
    }

    public static byte[] getPayload() {
        return payload;
    }

    public void setValue(int val) {
        payload[0] = 0x09;
        // Writes into the static array the timer task reads, so the next tick sends the new value
        // without a restart.
        System.arraycopy(ByteUtils.intToBytes(val), 0, payload, 1, 4);
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override

            public void run() {
                BaseApplication.getInstance().sendData(true, getPayload());
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

}
