/*
 * Drives BlocklyActivity under Robolectric by clicking toolbox entries to add blocks and pressing
 * the run, reset and back buttons. Each test then checks the URL the WebView was last asked to
 * load, the toasts and dialogs shown, and the state of the workspace. The helpers share one
 * activity built in the field initialisers, and they drain the main looper so posted work has
 * landed before any assertion. A separate test evaluates JavascriptUtil.makeJsString's output with
 * Rhino to check that the literal reads back as the exact input.
 */
package com.alsarex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.blockly.android.ui.vertical.FieldColorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


import app.ui.colorpicker.SpinnerItemAdapter;

@RunWith(RobolectricTestRunner.class)
public class BlocklyActivityTest {
    /**
     * setup() takes the activity through create, start and resume. JUnit builds a new test
     * instance for each test method, so every test gets a fresh activity.
     */
    private final ActivityController<BlocklyActivity> controller = Robolectric.buildActivity(BlocklyActivity.class).setup();
    private final BlocklyActivity activity = controller.get();

    /**
     * Idles the main looper first so a loadUrl posted by a click has run. Until something is run,
     * the URL returned is the start page.
     */
    private String lastUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.mWebview).getLastLoadedUrl();
    }

    /**
     * Depth-first search that returns the first view that is an instance of type and, when text is
     * non-null, whose text matches exactly. Because of the cast to TextView, text may only be
     * passed when type is a TextView subtype. Returns null when nothing matches, so callers that
     * click the result fail with a NullPointerException if an entry is absent.
     */
    private <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return type.cast(view);
        // The loop condition re-checks instanceof on every pass, so a leaf view ends the loop at
        // once without a separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Clicks the toolbox entry whose label equals toolboxEntry, then idles so the resulting block
     * is in the workspace before the next step.
     */
    private void add(String toolboxEntry) {
        find(activity.getWindow().getDecorView(), TextView.class, toolboxEntry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String run() {
        activity.findViewById(R.id.blockly_run).performClick();
        return lastUrl();
    }

    /** Records whether the page was opened to remote debugging. */
    @Implements(WebView.class)
    public static class DebuggingFlag extends ShadowWebView {
        /**
         * Static to match the static method it records. It stays false unless the activity calls
         * setWebContentsDebuggingEnabled(true).
         */
        static boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    @Test
    @Config(shadows = DebuggingFlag.class)
    public void runSendsGeneratedCodeToThePage() {
        assertFalse(DebuggingFlag.enabled); // a release build keeps the page closed to debuggers
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("file:///android_asset/empty.html", lastUrl());
        // The activity's moveInterface must be registered on the page under the JavaScript name
        // move.
        assertEquals(activity.moveInterface, shadowOf(activity.mWebview).getJavascriptInterface("move"));

        run(); // an empty workspace runs nothing
        assertEquals("file:///android_asset/empty.html", lastUrl());
        // No toast either, because nothing was generated.
        assertEquals(0, ShadowToast.shownToastCount());

        add("打印 你好");
        add("打印 1 + 1");
        assertEquals("javascript:execute(\"window.alert(\\\"\\u4f60\\u597d\\\");\\nwindow.alert(1 + 1);\\n\")", run());
        // The toast shows the same code unescaped, with one statement per block in the order the
        // blocks were added.
        assertEquals("window.alert(\"你好\");\nwindow.alert(1 + 1);\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetClearsTheWorkspaceAndBackFinishes() {
        add("打印 你好");
        // Reset empties the workspace, so the run that follows leaves the start page loaded.
        activity.findViewById(R.id.blockly_reset).performClick();
        assertFalse(activity.getController().getWorkspace().hasBlocks());
        assertEquals("file:///android_asset/empty.html", run());
        activity.findViewById(R.id.blockly_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAlertOpensDialogThatConfirms() {
        boolean[] confirmed = {false};
        // The receiver sets confirmed once the result is completed. The test then checks that
        // pressing the dialog's positive button completes it.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        WebView web = activity.mWebview;
        // Returning true from onJsAlert means the client handles the alert itself instead of
        // leaving it to the WebView's default.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "file:///android_asset/empty.html", "2", result));
        // The dialog is shown through the looper, so the looper is idled before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Alert", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("2", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button must both complete the JsResult and dismiss the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fieldViewsEditTheBlocks() {
        // One block carries a colour field and the other an operator chosen from a spinner; both
        // are edited below and checked together in one run.
        add("打印 #ff0000");
        add("打印 1 + 1");
        FieldColorView colour = find(activity.getWindow().getDecorView(), FieldColorView.class, null);
        // The field draws its current colour as the view's foreground.
        assertNotNull(colour.getForeground());
        colour.performClick();
        assertTrue(colour.getColorPopupWindow().isShowing());
        long now = SystemClock.uptimeMillis();
        // A touch at (120, 260) on the grid picks a colour and closes the popup. The run below
        // shows the field changed from #ff0000 to #33ff33.
        colour.colorGrid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 260, 0));
        assertFalse(colour.getColorPopupWindow().isShowing());

        AppCompatSpinner spinner = find(activity.getWindow().getDecorView(), AppCompatSpinner.class, null);
        // Item 2 of the operator adapter is the multiplication sign, so selecting it turns 1 + 1
        // into 1 * 1.
        assertEquals("×", ((SpinnerItemAdapter<?>) spinner.getAdapter()).getItem(2));
        spinner.setSelection(2);
        assertEquals("javascript:execute(\"window.alert(\\\"\\u002333ff33\\\");\\nwindow.alert(1 * 1);\\n\")", run());
        // With its model cleared, a touch on the palette still picks and closes.
        colour.clear();
        colour.performClick();
        colour.colorGrid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(colour.getColorPopupWindow().isShowing());
    }

    @Test
    public void makeJsStringSurvivesAJavascriptUrl() {
        // The input mixes both quote kinds, a backslash, a newline, a percent escape, a closing
        // script tag, a hash, a CJK character, U+2028 and a tab.
        String text = "a\"b'c\\d\n%25 </script> #x 你\u2028\t";
        String literal = JavascriptUtil.makeJsString(text);
        // The literal must be double-quoted printable ASCII containing none of % # < > or '. A
        // javascript: URL then cannot percent-decode it, cut it at a fragment or close a script.
        // The literal itself is the failure message.
        assertTrue(literal, literal.matches("\"[\\x20-\\x7e&&[^%#<>']]*\""));
        // Rhino evaluates the literal as a JavaScript expression, and converting the result to a
        // Java string must return the original text. Context.exit in finally balances
        // Context.enter even when the assertion fails.
        Context cx = Context.enter();
        try {
            assertEquals(text, Context.toString(cx.evaluateString(cx.initStandardObjects(), literal, "t", 1, null)));
        } finally {
            Context.exit();
        }
    }
}
