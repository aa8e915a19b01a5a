/*
 * Resends a five-byte control command every second once start runs. Byte 0 is 0x08, and bytes 1 to
 * 4 come from ByteUtils.intToBytes of the value given to setValue. They are written into the
 * static array the timer task reads on each tick, and stop cancels the timer.
 */
package app.command;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.ByteUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TimedControlSender {
    public static TimedControlSender instance;
    public Timer timer;
    public static byte[] payload = new byte[5];


    public static TimedControlSender getInstance() {
        if (instance == null) {
            instance = new TimedControlSender();
        }
        return instance;
    }

    public static byte[] getPayload() {
        return payload;
    }

    public void setValue(int val) {
        payload[0] = 0x08;
        System.arraycopy(ByteUtils.intToBytes(val), 0, payload, 1, 4);
    }

    public void start() {
        // Cancelling first keeps a repeated start from leaving two timers sending.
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

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

}
