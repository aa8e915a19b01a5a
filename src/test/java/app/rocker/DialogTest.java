/*
 * Checks two dialogs on a Robolectric BaseActivity: the loading dialog that BaseActivity shows and
 * dismisses, and the window and content of FullScreenDialog. Each test idles the main looper after
 * showing, so posted work finishes before the views are read.
 */
package app.rocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.valdelix.baselibrary.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** BaseActivity's loading dialog (MessageDialog) and the full-screen progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * As a field initializer, JUnit builds a freshly created, started and resumed activity for
     * each test.
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    @Test
    public void loadingDialogShowsTheLoadingText() {
        // Given false, the test then expects a dialog that cannot be cancelled.
        activity.showLoadingDialog(false);
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog; messageView is read directly as
        // a package-visible field.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.messageView.getVisibility());
        assertEquals("加载中…", dialog.messageView.getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        activity.dismissLoadingDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fullScreenDialogCoversTheScreen() {
        FullScreenDialog dialog = new FullScreenDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The first child of the content view is expected to wrap a ProgressBar as its own first
        // child.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
        // Both window dimensions are expected at MATCH_PARENT, so the dialog fills the screen.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.window.getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.window.getAttributes().height);
    }
}
