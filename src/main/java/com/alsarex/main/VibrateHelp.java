/*
 * Static helpers that start a one-shot or patterned vibration and cancel it. Both start methods
 * replace the shared vibrator field, so stop() cancels through the most recent one and does
 * nothing before any start.
 */
package com.alsarex.main;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {
    private static Vibrator vibrator;
    /*
    * vComplicated方法两个参数
    * @param context调用震动的上下文Context。
    * @param pattern震动模式，它是一个long类型的数组，数组里的参数是用来设置一个震动的模式
    *       例：如：long数组{1500,2500，4500...}数据里数值用于表示多少的时间多内不震动、多少时间内震动，,意思是单个模块代表震动关闭时间,
    * @param  repeat 表示重复震动。
    *
    *   *若repeat值为0，它将一直重复这种模式，直到调用vibrator.cancel为止 ，效果可类似振铃呼叫。
    *    *若不重复的话，将会是一直关闭（方法调用一次的震动效果）。
    * */

    public static void vComplicated(Context context, long[] pattern, int repeat){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // repeat is the pattern index to loop from; -1 plays the pattern once.
        vibrator.vibrate(pattern, repeat);
    }

    public static  void stop(){
        if(vibrator != null) {
            vibrator.cancel();
        }
    }

    public static void vSimple(Context context, int time){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }
}
