/*
 * Turns tilt readings from the gravity sensor, or the accelerometer where there is none, into
 * offsets for one of three joystick views. Each startWith method stores its target and registers
 * the one listener at game rate; stop clears all targets and unregisters. Each event clamps x and
 * y to -9..9 and shifts them to 0..18. It then scales them by the target's getMaxX() / 18, swaps
 * axes in landscape, and writes the result to the first non-null target, checked in the order
 * primary, secondary, tertiary.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.rocker.FloatingRockerLayout;
import app.rocker.RockerGroupLayout;
import app.rocker.RockerView;

public class TiltSensor {

    /**
     * Each instance keeps the manager and sensor of its own context, so stop unregisters from the
     * manager it registered with.
     */
    private SensorManager sensorManager;
    private Sensor sensor;

    private RockerView primaryTarget;
    private RockerGroupLayout secondaryTarget;
    private FloatingRockerLayout tertiaryTarget;


    /**
     * If the manager is missing, sensor stays null and every start method returns false.
     */
    public TiltSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);       // Sensor.TYPE_GRAVITY 重力传感器
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // Sensor.TYPE_ACCELEROMETER 加速度传感器
            }
        } else {
            LogUtils.e("deveice not support SensorManager");
        }
    }

    /**
     * Earlier targets are not cleared, so a target set here is used only when no higher-priority
     * target is still set.
     */
    public boolean startWithPrimaryTarget(RockerView rockerView) {
        this.primaryTarget = rockerView;
        return registerListener();
    }
    public boolean startWithSecondaryTarget(RockerGroupLayout rockerView) {
        this.secondaryTarget = rockerView;
        return registerListener();
    }

    public boolean startWithTertiaryTarget(FloatingRockerLayout rockerView) {
        this.tertiaryTarget = rockerView;
        return registerListener();
    }

    private boolean registerListener() {
        if (sensorManager != null) {
            // False when there is no sensor to listen to.
            return sensorManager.registerListener(sensorListener, sensor,SensorManager.SENSOR_DELAY_GAME);        //注册监听
        }
        return false;
    }

    public void stop() {
        this.primaryTarget = null;
        this.secondaryTarget = null;
        this.tertiaryTarget = null;
        if(sensorManager != null) {
            // Unregistering by listener alone removes it from every sensor it was registered for.
            sensorManager.unregisterListener(sensorListener);     //取消监听
        }
    }

    /**
     * 重力传感器监听
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];

            // Readings are shifted by 9 and clamped to 0..18, so a raw y of 2 becomes 11 and a raw
            // y of 9.8 clamps to 18.
            float range = 9;
            y += range;
            if(y < 0) {
                y = 0;
            } else if(y > 18) {
                y = 18;
            }
            x += range;
            x = (x < 0 ? 0 : (x > 18 ? 18 : x));
            // Mirrors x, so raw -9 maps to 18 and raw 9 to 0; a raw x of -4.5 gives 13.5.
            x = 18 - x;
            if (primaryTarget != null) {
                // One step of 18 is getMaxX() / 18, so 18 steps reach getMaxX(). With getMaxX()
                // 180, x 13.5 and y 11, portrait gives 135 and (18 - 11) * 10 = 70, and landscape
                // gives 110 and 135.
                float deltaX = primaryTarget.getMaxX() / 18f;
                int finalX = 0;
                int finalY = 0;
                int orientation = primaryTarget.getResources().getConfiguration().orientation;
                switch (orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        finalX = (int) (y * deltaX);    //x Excursion
                        finalY = (int) (x * deltaX);    //y Excursion
                        break;
                    default:
                        finalX = (int) (x * deltaX);    //x Excursion
                        // In portrait y is flipped, so a larger shifted y gives a smaller offset.
                        finalY = (int) ((18 - y) * deltaX); //y Excursion
                        break;
                }
                primaryTarget.setXV(finalX);
                primaryTarget.setYV(finalY);
                primaryTarget.clampOffset();
            } else if (secondaryTarget != null) {
                float deltaX = secondaryTarget.getMaxX() / 18f;
                int finalX = 0;
                int finalY = 0;
                int orientation = secondaryTarget.getResources().getConfiguration().orientation;
                switch (orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        finalX = (int) (y * deltaX);    //x Excursion
                        finalY = (int) (x * deltaX);    //y Excursion
                        break;
                    default:
                        finalX = (int) (x * deltaX);    //x Excursion
                        finalY = (int) ((18 - y) * deltaX); //y Excursion
                        break;
                }
                secondaryTarget.setXV(finalX);
                secondaryTarget.setYV(finalY);
                secondaryTarget.refreshRocker();
            } else if (tertiaryTarget != null) {
                float deltaX = tertiaryTarget.getMaxX() / 18f;
                int finalX = 0;
                int finalY = 0;
                int orientation = tertiaryTarget.getResources().getConfiguration().orientation;
                switch (orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        finalX = (int) (y * deltaX);    //x Excursion
                        finalY = (int) (x * deltaX);    //y Excursion
                        break;
                    default:
                        finalX = (int) (x * deltaX);    //x Excursion
                        finalY = (int) ((18 - y) * deltaX); //y Excursion
                        break;
                }
                tertiaryTarget.setXV(finalX);
                tertiaryTarget.setYV(finalY);
                tertiaryTarget.refreshRocker();
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
