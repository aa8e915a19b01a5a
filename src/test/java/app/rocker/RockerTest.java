/*
 * Tests the rocker widgets on a 400 by 400 px layout. TiltSensor turns gravity events into knob
 * positions on a group or on its primary rocker. FloatingRockerLayout moves its rocker to a touch
 * and returns its value on release. Values are read through getXV and getYV, which read 90, the
 * middle of 0 to 180, while the knob is centred.
 */
package app.rocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.baselibrary.utils.TiltSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Tilt control (TiltSensor driving the rocker widgets) and the rockers' own touch handling. */
@RunWith(RobolectricTestRunner.class)
public class RockerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void layout(View view) {
        // Exact specs give the views a fixed size without a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both 0, and metaState is 0.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void tiltMovesTheRocker() {
        SensorManager sensors = context.getSystemService(SensorManager.class);
        // Registered so the manager has a gravity sensor; startWithSecondaryTarget is then
        // expected to return true.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gravity);
        RockerGroupLayout group = new RockerGroupLayout(context, 200, 60);
        group.setMaxX(180);
        group.setMaxY(180);
        layout(group);
        // Before any event, the value is the midpoint of the 0 to 180 range.
        assertEquals(90, group.getXV(), 0);

        TiltSensor tilt = new TiltSensor(context);
        assertTrue(tilt.startWithSecondaryTarget(group));
        // Gravity x = -2, y = 1 m/s² in portrait: with radius 70 the knob goes to (15, -7).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{-2, 1, 9}).build());
        // The knob offset is scaled by 90/70 around 90: x 15 gives about 90 + 19.3, so 109, and y
        // −7 gives 90 − 9 = 81.
        assertEquals(109, group.getXV(), 0);
        assertEquals(81, group.getYV(), 0);

        tilt.stop();
        assertTrue(tilt.startWithPrimaryTarget(group.rocker));
        // At the end of both axes the knob stays on the rim of its base, at (49, -49).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{-9, 9, 0}).build());
        // 49 × 90 / 70 = 63, and 90 + 63 = 153.
        assertEquals(153, group.getXV(), 0);
        group.rocker.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // The knob bitmap is expected at the 60 px given to the constructor.
        assertEquals(60, group.rocker.rockerBitmap.getWidth());
        tilt.stop();
    }

    @Test
    public void floatingRockerFollowsTheFingerAndReturns() {
        FloatingRockerLayout floating = new FloatingRockerLayout(context, 200, 60);
        floating.setMaxX(180);
        floating.setMaxY(180);
        floating.setTouch(true);
        floating.setManual(true);
        floating.setCentre(true);
        layout(floating);
        floating.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 250));
        // Centring the 200 px rocker on the touch at x 300 puts its left edge at 300 − 100 = 200.
        assertEquals(200, ((android.widget.FrameLayout.LayoutParams) floating.rocker.getLayoutParams()).leftMargin);
        floating.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 330, 250));
        // With the same radius of 70, a 30 px move gives 30 × 90 / 70 ≈ 38.6 above 90, and 128 is
        // expected; y does not move, so it stays at 90.
        assertEquals(128, floating.getXV(), 0);
        assertEquals(90, floating.getYV(), 0);
        floating.onTouchEvent(touch(MotionEvent.ACTION_UP, 330, 250));
        // Releasing returns the value to the midpoint.
        assertEquals(90, floating.getXV(), 0);
    }
}
