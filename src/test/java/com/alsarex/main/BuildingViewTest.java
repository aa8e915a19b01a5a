/*
 * Checks BuildingView's part picker: the part shown at start with its description, and how a value
 * change swaps the description, its horizontal alignment and the picker sound. It also checks that
 * the back button starts MainView and plays a key sound. Value changes are made by calling the
 * picker's listener directly with an old and a new value.
 */
package com.alsarex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildingViewTest {

    @Test
    public void pickerShowsEachPartsDescriptionAndBackOpensMainView() {
        BuildingView activity = Robolectric.buildActivity(BuildingView.class).setup().get();
        assertEquals("控制器", activity.np.getDisplayedValues()[activity.np.getValue()]);
        assertEquals("控制器对无人机进行控制， 是无人机的大脑。", activity.textView.getText().toString());
        // The image width is two fifths of the screen width, dividing first: for 1080 pixels, 1080
        // / 5 * 2 = 432.
        assertEquals(activity.display.widthPixels / 5 * 2, activity.imageView.getLayoutParams().width);

        shadowOf(activity.np).getOnValueChangeListener().onValueChange(activity.np, 4, 0);
        assertEquals("螺旋桨旋转的时候会对空气产生推力，因为力的反作用，空气又会对无人机产生推力，使得无人机运动。其材质一般为塑料。",
                activity.textView.getText().toString());
        // This long description is left-aligned, while the short one below is centred, so the
        // alignment is chosen for each description.
        assertEquals(Gravity.LEFT, activity.textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Every value change plays the picker sound from R.raw.numberpicker_sound.
        assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.numberpicker_sound));
        shadowOf(activity.np).getOnValueChangeListener().onValueChange(activity.np, 0, 7);
        assertEquals("舵机用于机器转向，不同于电机。", activity.textView.getText().toString());
        assertEquals(Gravity.CENTER_HORIZONTAL, activity.textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        activity.findViewById(R.id.building_back).performClick();
        // Back starts MainView rather than only finishing the screen.
        assertEquals(MainView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.key_sound1));
    }
}
