/*
 * Sends a fixed byte payload through BaseApplication.sendData on a Timer, first every 100 ms and
 * then every 1500 ms; stop zeroes tickCount so the next start begins fast again.
 */
package app.command;

import com.valdelix.baselibrary.base.BaseApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳包
 */

public class Heartbeat {
    public static Heartbeat instance;
    public Timer timer;
    public static byte[] payload = new byte[]{
            0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x25, 0x25
    };
    public int tickCount;

    public static Heartbeat getInstance() {
        if (instance == null) {
            instance = new Heartbeat();
        }
        return instance;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override

            public void run() {
                BaseApplication.getInstance().sendData(false, payload);
                // tickCount counts runs 1 to 10. On the eleventh run it is 10, so it becomes 11
                // and start replaces this timer with the 1500 ms one, which sends at once. From 11
                // on, neither branch changes it.
                if (tickCount < 10) {
                    tickCount++;
                } else if (tickCount == 10) {
                    // 前10次快速发送后改为慢速
                    tickCount ++;
                    start();
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, tickCount < 10 ? 100 : 1500);
    }

    public void stop(){
        tickCount = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }
}
