/*
 * Checks start-up: the application instance is registered, and the splash shows its title. After a
 * delay the splash starts MainView and finishes itself. MainView then shows its four main
 * controls, with the version panel hidden.
 */
package com.alsarex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainViewAfterTwoSeconds() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MainApplication.instance);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash is built from the package's launch intent, the same intent the launcher would
        // use.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        ViewGroup content = welcome.get().findViewById(android.R.id.content);
        assertEquals("Alsarex", ((TextView) content.getChildAt(0)).getText().toString());
        // Nothing is started right after setup; the switch only comes after the delay.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // Polls with real sleeps, not looper idling, up to 100 times 50 ms, about five seconds,
        // until the next activity has started and the splash is finishing.
        for (int i = 0; i < 100 && (shadowOf(app).peekNextStartedActivity() == null || !welcome.get().isFinishing()); i++) {
            Thread.sleep(50);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainView.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());

        MainView mainView = Robolectric.buildActivity(MainView.class, next).setup().get();
        for (int id : new int[]{R.id.uav_4_x, R.id.uav_8_h, R.id.button_control, R.id.version_button}) {
            assertEquals(View.VISIBLE, mainView.findViewById(id).getVisibility());
        }
        // The version panel starts INVISIBLE and opens only when asked for.
        assertEquals(View.INVISIBLE, mainView.version_view.getVisibility());
    }
}
