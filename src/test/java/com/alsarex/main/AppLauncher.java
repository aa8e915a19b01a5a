package com.alsarex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.baselibrary.model.ConfigureInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Starts the app under Robolectric from its manifest (MainApplication, then the launcher
 * activity) and runs the steps given as arguments, printing what each screen shows:
 * wait:MS (let the app run), click:ID (a view by its id name), press:TEXT (a button by its text,
 * in the open dialog first), type:TEXT (into the open dialog's text field), app:F1,F2 (print the
 * application's public fields), back.
 */
public class AppLauncher {
    public static void main(String[] args) {
        System.setProperty("app.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private Application app;
        private Activity current;
        /** The activities opened and not finished, the current one last. */
        private final java.util.Deque<Activity> stack = new java.util.ArrayDeque<>();
        private int toasts;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            ConfigureInfo.FTP_HOST = "127.0.0.1"; // the module's FTP server is never dialled from here
            // Robolectric's MediaPlayer plays only files it is told about: every file plays 10 s here.
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launch);
            show();
            for (String step : System.getProperty("app.steps").split("\n")) {
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                Dialog dialog = ShadowDialog.getLatestDialog();
                boolean inDialog = dialog != null && dialog.isShowing();
                if (step.startsWith("wait:")) {
                    long end = System.currentTimeMillis() + Long.parseLong(arg);
                    while (System.currentTimeMillis() < end) {
                        Thread.sleep(50);
                        settle();
                    }
                } else if (step.startsWith("click:")) {
                    current.findViewById(app.getResources().getIdentifier(arg, "id", app.getPackageName())).performClick();
                } else if (step.startsWith("press:")) {
                    find(inDialog ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView(), arg, TextView.class).performClick();
                } else if (step.startsWith("type:")) {
                    ((EditText) find(dialog.getWindow().getDecorView(), null, EditText.class)).setText(arg);
                } else if (step.startsWith("app:")) {
                    for (String name : arg.split(",")) {
                        System.out.println("   app." + name + " = " + app.getClass().getField(name).get(app));
                    }
                } else if (step.equals("back")) {
                    current.onBackPressed();
                } else {
                    throw new IllegalArgumentException("unknown step " + step);
                }
                settle();
                show();
            }
        }

        private void open(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
            stack.push(current);
            System.out.println("== " + type.getSimpleName());
        }

        /** Runs what the app posted to the main thread and follows any activity it started. */
        private void settle() throws Exception {
            shadowOf(Looper.getMainLooper()).idle();
            while (current.isFinishing() && stack.size() > 1) {
                stack.pop();
                current = stack.peek();
                System.out.println("== back to " + current.getClass().getSimpleName());
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    String[] permissions = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    System.out.println("   asks the system: " + next.getAction() + (permissions == null ? "" : " " + String.join(", ", permissions)));
                } else {
                    open(next);
                }
            }
        }

        private void show() {
            while (ShadowToast.shownToastCount() > toasts) {
                toasts++;
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog:");
                print(dialog.getWindow().getDecorView(), "      ");
            }
            System.out.println("   " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finishing)" : "") + ":");
            print(current.getWindow().getDecorView(), "      ");
        }

        private void print(View view, String indent) {
            if (!view.isShown()) return;
            String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + (id != null ? id + ": " : "") + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
            } else if (view instanceof ImageView && id != null) {
                System.out.println(indent + "[" + id + "]" + (view.isEnabled() ? "" : " (disabled)"));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }

        private View find(View view, String text, Class<? extends View> type) {
            if (type.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), text, type);
                    if (found != null) return found;
                }
            }
            return null;
        }
    }
}
