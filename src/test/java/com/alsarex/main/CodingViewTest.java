/*
 * Drives CodingView's drag-and-drop board through Robolectric. Two buttons switch between two
 * groups of three parts. A drop to the right queues a part at a fixed place, and a drop elsewhere
 * sends it back to its slot; reset and back buttons restart or leave the screen. Each test gets a
 * freshly set-up activity from the field initialiser. Every gesture is followed by idling the main
 * looper, so posted work and animations settle before positions are read.
 */
package com.alsarex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CodingViewTest {
    private final CodingView activity = Robolectric.buildActivity(CodingView.class).setup().get();

    private void idle() {
        // 600 ms of looper time is taken as enough for any animation started by a click or drop to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static float centreX(View v) {
        // Translation is added so that the centre is where the view is drawn after a drag, not its
        // layout position.
        return (v.getLeft() + v.getRight()) / 2f + v.getTranslationX();
    }

    private static float centreY(View v) {
        return (v.getTop() + v.getBottom()) / 2f + v.getTranslationY();
    }

    /** Finger down on the part where it shows, moved by (dx, dy) when not 0, then up. */
    private void drag(View part, int dx, int dy) {
        float x = centreX(part), y = centreY(part);
        // Events go straight to the part at its drawn centre; a tap sends only DOWN and UP at the
        // same point.
        part.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) part.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        part.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    private static void assertVisible(boolean visible, View... views) {
        // Hidden parts must be INVISIBLE, not GONE, so they keep their layout space.
        for (View v : views) assertEquals(visible ? View.VISIBLE : View.INVISIBLE, v.getVisibility());
    }

    @Test
    public void groupsShowAndARightDropQueuesThePart() {
        idle();
        CodingView a = activity;
        // Before any button is pressed, both groups are hidden.
        assertVisible(false, a.coding_motor, a.coding_led, a.coding_speaker, a.coding_motor1, a.coding_led1, a.coding_speaker1);
        a.button2.performClick();
        assertVisible(true, a.coding_motor1, a.coding_led1, a.coding_speaker1);
        a.button1.performClick();
        assertVisible(true, a.coding_motor, a.coding_led, a.coding_speaker);
        assertVisible(false, a.coding_motor1, a.coding_led1, a.coding_speaker1);

        float motorRow = centreY(a.coding_motor);
        // Dragging half the screen width to the right is a right-side drop; the part is then
        // placed with its left edge at 68% of the screen width, in the motor's row.
        drag(a.coding_led, a.screenWidth / 2, 0);
        assertEquals(a.screenWidth * 0.68f + a.coding_led.getWidth() / 2f, centreX(a.coding_led), 1);
        assertEquals(motorRow, centreY(a.coding_led), 1);
        // Once a part is queued, the rest of its group hides and its group button is disabled.
        assertVisible(false, a.coding_motor, a.coding_speaker);
        assertFalse(a.button1.isEnabled());

        a.button2.performClick(); // the queued part stays
        assertVisible(true, a.coding_led, a.coding_motor1, a.coding_led1, a.coding_speaker1);
        drag(a.coding_speaker1, a.screenWidth / 2, 0);
        // A second queued part lines up one part height below the first.
        assertEquals(motorRow + a.coding_speaker1.getHeight(), centreY(a.coding_speaker1), 1);
        assertFalse(a.button2.isEnabled());
        a.start.performClick();
    }

    @Test
    public void resetRestartsAndBackOpensMainView() {
        // Reset is expected to finish the activity and start it again with its own intent.
        activity.reset.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
        activity.coding_back.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainView.class.getName(), next.getComponent().getClassName());
        // The back click also plays the key sound through the activity's sound pool.
        assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.key_sound1));
    }

    @Test
    public void leftDropsAndTapsReturnPartsToTheirSlots() {
        idle();
        CodingView a = activity;
        a.button1.performClick();
        float motorX = centreX(a.coding_motor), motorY = centreY(a.coding_motor);
        drag(a.coding_motor, -30, 40);
        // A drop 30 px left and 40 px down is not a right-side drop, so the part returns to where
        // it was shown.
        assertEquals(motorX, centreX(a.coding_motor), 1);
        assertEquals(motorY, centreY(a.coding_motor), 1);
        // Pressing the group button again while the part is back in place must keep the original
        // slot, which the second drag checks.
        a.button1.performClick(); // must not take the dropped place as the slot
        drag(a.coding_motor, -20, 10);
        assertEquals(motorX, centreX(a.coding_motor), 1);
        assertEquals(motorY, centreY(a.coding_motor), 1);

        TextView speaker = a.coding_speaker; // a tap after another part's drag leaves the part in place
        float speakerX = centreX(speaker), speakerY = centreY(speaker);
        // A dx and dy of zero send a plain tap.
        drag(speaker, 0, 0);
        assertEquals(speakerX, centreX(speaker), 1);
        assertEquals(speakerY, centreY(speaker), 1);
    }
}
