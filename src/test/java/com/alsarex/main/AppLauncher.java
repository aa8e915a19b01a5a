/*
 * Runs the app under Robolectric as a scripted command-line session. main passes the steps through
 * a system property into a JUnitCore run of Run, prints any failure traces, and exits 0 or 1. Run
 * opens the launcher activity and handles each step in turn, then settles the main looper: it runs
 * posted work, records a frame, feeds GL renderers, and follows activities that start or finish.
 * After that it prints new toasts, any showing dialog and the current screen. The current
 * activity, the stack, the toast count and the finger state all carry across steps, so hold has to
 * come before release.
 */
package com.alsarex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;


/**
 * Starts the app under Robolectric from its manifest (MainApplication, then the launcher
 * activity) on a landscape phone screen and runs the steps given as arguments, printing what each
 * screen shows: wait:MS (let the app run), click:ID (a view by its id name), press:TEXT (a button
 * by its text, in the open dialog first), type:TEXT (into the open dialog's text field),
 * app:F1,F2 (print the application's public fields), back, hold:ID,DX,DY (press at the view's
 * centre and move by DX,DY pixels, held), release, drag:ID,DX,DY (the two at once), allow (grant
 * the permissions last asked for), location:LAT,LON,CC (a GPS fix in country CC), shot:FILE.png
 * (draw the screen) and files:DIR (copy the photos and videos the app saved).
 * Like Android's GL thread, it has each shown GLSurfaceView's renderer draw at every settle.
 */
public class AppLauncher {
    public static void main(String[] args) {
        // JUnit starts Run without arguments, so the steps travel joined by newlines and Run
        // splits them again.
        System.setProperty("app.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // The exit code mirrors the result, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The geocoding service: the country of each fix that a location step gave. */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        /**
         * Keyed by the exact latitude and longitude as boxed Doubles, so a lookup matches only the
         * same values a location step stored; static, so it is shared across lookups.
         */
        static final Map<List<Double>, String> countries = new HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            String country = countries.get(Arrays.asList(latitude, longitude));
            // An unknown fix gives an empty list, not null.
            if (country == null) return Collections.emptyList();
            // Locale.US only sets the address's locale; the country code is the one the step gave.
            Address address = new Address(Locale.US);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setCountryCode(country);
            return Collections.singletonList(address);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w731dp-h360dp-land-xxhdpi", shadows = GeocodingService.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        private Application app;
        private Activity current;
        /** The activities opened and not finished, the current one last. */
        private final java.util.Deque<Activity> stack = new java.util.ArrayDeque<>();
        /**
         * How many toasts have already been printed; show prints only those beyond this count.
         */
        private int toasts;
        /** The renderers whose surface was created. */
        private final Set<GLSurfaceView.Renderer> surfaces = Collections.newSetFromMap(new java.util.WeakHashMap<>());
        /** The finger on the screen: when it went down and where it is. */
        private long touchDown;
        private float touchX, touchY;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            ConfigureInfo.FTP_HOST = "127.0.0.1"; // the module's FTP server is never dialled from here
            // Robolectric's MediaPlayer plays only files it is told about: every file plays 10 s here.
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
            // The launcher activity taken from the manifest.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launch);
            show();
            for (String step : System.getProperty("app.steps").split("\n")) {
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                // Takes everything after the first colon, so text arguments may contain colons; a
                // step without a colon gets an empty argument.
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                // Taken before the step runs, so press, type and shot act on whatever dialog is
                // showing at that moment.
                Dialog dialog = ShadowDialog.getLatestDialog();
                boolean inDialog = dialog != null && dialog.isShowing();
                if (step.startsWith("wait:")) {
                    // Wall time and the looper clock both advance in 50 ms slices, so wait:1000
                    // runs up to about 20 rounds, each with a settle.
                    long end = System.currentTimeMillis() + Long.parseLong(arg);
                    while (System.currentTimeMillis() < end) {
                        Thread.sleep(50);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the app's clock runs too
                        settle();
                    }
                } else if (step.startsWith("click:")) {
                    // performClick runs the listener even on a hidden or disabled view; an unknown
                    // id gives null, and the step throws.
                    view(arg).performClick();
                } else if (step.startsWith("press:")) {
                    // Matches the whole text of the first shown TextView found depth first;
                    // buttons count, since they are TextViews.
                    find(inDialog ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView(), arg, TextView.class).performClick();
                } else if (step.startsWith("type:")) {
                    ((EditText) find(dialog.getWindow().getDecorView(), null, EditText.class)).setText(arg);
                } else if (step.startsWith("app:")) {
                    for (String name : arg.split(",")) {
                        // getField finds only public fields, inherited ones included; an unknown
                        // name throws and ends the run.
                        System.out.println("   app." + name + " = " + app.getClass().getField(name).get(app));
                    }
                } else if (step.equals("back")) {
                    // Calls the activity directly; any finish it causes is followed by the settle
                    // after the step.
                    current.onBackPressed();
                } else if (step.startsWith("hold:") || step.startsWith("drag:")) {
                    String[] a = arg.split(",");
                    // The finger starts at the centre of the view in screen coordinates and keeps
                    // that down time for the later moves and the release.
                    View view = view(a[0]);
                    int[] at = new int[2];
                    view.getLocationOnScreen(at);
                    touchX = at[0] + view.getWidth() / 2f;
                    touchY = at[1] + view.getHeight() / 2f;
                    touchDown = SystemClock.uptimeMillis();
                    touch(MotionEvent.ACTION_DOWN);
                    for (int i = 0; i < 10; i++) { // the finger moves in 10 steps of 16 ms
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                        // Each step adds a tenth of the offset, so hold:ID,100,0 moves 10 px per
                        // step, 100 px in all.
                        touchX += Float.parseFloat(a[1]) / 10;
                        touchY += Float.parseFloat(a[2]) / 10;
                        touch(MotionEvent.ACTION_MOVE);
                    }
                    // hold leaves the finger down, so later wait steps see a held touch until
                    // release.
                    if (step.startsWith("drag:")) touch(MotionEvent.ACTION_UP);
                } else if (step.equals("release")) {
                    // Uses the position and down time left by the last hold.
                    touch(MotionEvent.ACTION_UP);
                } else if (step.equals("allow")) {
                    // Answers only the most recent request, granting all of its permissions at
                    // once.
                    ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    int[] granted = new int[asked.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    // Calls the callback directly, as the system does once the user allows.
                    current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                } else if (step.startsWith("location:")) {
                    String[] a = arg.split(",");
                    Location fix = new Location(LocationManager.GPS_PROVIDER);
                    fix.setLatitude(Double.parseDouble(a[0]));
                    fix.setLongitude(Double.parseDouble(a[1]));
                    fix.setTime(System.currentTimeMillis());
                    // From now on the geocoder shadow answers with this country code for exactly
                    // this pair.
                    GeocodingService.countries.put(Arrays.asList(fix.getLatitude(), fix.getLongitude()), a[2]);
                    // Delivered to the listeners registered for the GPS provider.
                    shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
                } else if (step.startsWith("shot:")) {
                    View screen = current.getWindow().getDecorView();
                    Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(shot);
                    screen.draw(canvas);
                    if (inDialog) {
                        View window = dialog.getWindow().getDecorView();
                        canvas.drawARGB(0x80, 0, 0, 0); // the dim behind a dialog
                        // Centres the dialog: a 600 px wide dialog on a 2193 px screen is drawn
                        // from x 796.5.
                        canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
                        window.draw(canvas);
                    }
                    // The argument is a file path, relative to the working directory unless it is
                    // absolute.
                    try (FileOutputStream out = new FileOutputStream(arg)) {
                        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("   drawn to " + arg);
                } else if (step.startsWith("files:")) {
                    Path to = Files.createDirectories(Paths.get(arg));
                    // Walks the whole save tree but copies flat by file name, so equal names in
                    // different folders overwrite each other.
                    try (Stream<Path> saved = Files.walk(Paths.get(BaseApplication.SAVE_PATH))) {
                        for (Path file : (Iterable<Path>) saved.filter(Files::isRegularFile)::iterator) {
                            Files.copy(file, to.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                            System.out.println("   file: " + file.getFileName() + " " + Files.size(file) + " bytes");
                        }
                    }
                } else {
                    // Ends the run; main reports it as a failure and exits with 1.
                    throw new IllegalArgumentException("unknown step " + step);
                }
                // Every step ends with a settle and a print, so its effects appear under its "> "
                // line.
                settle();
                show();
            }
        }

        private void open(Intent intent) throws Exception {
            // The class comes from the intent's component; settle only passes intents that have a
            // component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup creates, starts, resumes and shows the activity with this intent.
            current = Robolectric.buildActivity(type, intent).setup().get();
            // push adds at the head, where peek in settle finds it.
            stack.push(current);
            System.out.println("== " + type.getSimpleName());
        }

        /** The current screen's view with this id name. */
        private View view(String id) {
            // Looks the name up among the id resources of the app's package.
            return current.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
        }

        private void touch(int action) {
            // The down time stays that of ACTION_DOWN while the event time is now, as in a real
            // gesture; the event is recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(touchDown, SystemClock.uptimeMillis(), action, touchX, touchY, 0);
            current.dispatchTouchEvent(event);
            event.recycle();
        }

        /** The GL thread's part: each shown GLSurfaceView's renderer gets its surface once, then draws. */
        private void draw(View view) {
            // Hidden views, and everything under them, get no frames.
            if (!view.isShown()) return;
            if (view instanceof GLSurfaceView) {
                GLSurfaceView surface = (GLSurfaceView) view;
                // GLSurfaceView keeps its renderer in a private field, read here by reflection; a
                // view with no renderer set is skipped.
                GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
                if (renderer == null) return;
                // add returns true only the first time, so the created and changed calls are
                // queued once per renderer, while onDrawFrame is queued at every settle.
                if (surfaces.add(renderer)) {
                    // The renderers get null GL objects.
                    surface.queueEvent(() -> {
                        renderer.onSurfaceCreated(null, null);
                        renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
                    });
                }
                surface.queueEvent(() -> renderer.onDrawFrame(null));
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) draw(((ViewGroup) view).getChildAt(i));
            }
        }

        /** Runs what the app posted to the main thread and follows any activity it started. */
        private void settle() throws Exception {
            // Runs every task that is due on the main looper without moving its clock.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = current.getWindow().getDecorView();
            Picture frame = new Picture(); // Android draws the window at each frame: scrolls and flings go on
            // Recording into a Picture runs the view tree's draw, and with it scrolling and
            // animation steps, without needing pixels.
            screen.draw(frame.beginRecording(screen.getWidth(), screen.getHeight()));
            frame.endRecording();
            draw(screen);
            // Pops finishing activities but never the first one, so current always has a window to
            // print.
            while (current.isFinishing() && stack.size() > 1) {
                stack.pop();
                current = stack.peek();
                System.out.println("== back to " + current.getClass().getSimpleName());
            }
            Intent next;
            // Drains every intent started since the last settle, in order.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    // An intent without a component is printed, not opened; for a permission
                    // request, this extra lists the names asked for.
                    String[] permissions = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    System.out.println("   asks the system: " + next.getAction() + (permissions == null ? "" : " " + String.join(", ", permissions)));
                } else {
                    open(next);
                }
            }
        }

        private void show() {
            // Each new toast is printed once, but only the latest toast's text is available, so
            // several toasts in one step all print that text.
            while (ShadowToast.shownToastCount() > toasts) {
                toasts++;
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog:");
                print(dialog.getWindow().getDecorView(), "      ");
            }
            // "(finishing)" marks an activity that called finish and is still current.
            System.out.println("   " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finishing)" : "") + ":");
            print(current.getWindow().getDecorView(), "      ");
        }

        private void print(View view, String indent) {
            if (!view.isShown()) return;
            // Prints entry names only for ids in the app package range 0x7f; framework and
            // generated ids get none.
            String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
            // A TextView with text always prints; a SeekBar or ImageView prints only when it has
            // an app id.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + (id != null ? id + ": " : "") + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
            } else if (view instanceof SeekBar && id != null) {
                System.out.println(indent + id + ": " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax());
            } else if (view instanceof ImageView && id != null) {
                System.out.println(indent + "[" + id + "]" + (view.isEnabled() ? "" : " (disabled)"));
            }
            // Children print at the same indent, so the output is a flat list.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }

        private View find(View view, String text, Class<? extends View> type) {
            // With null text, any shown view of the type matches; with text given, the type must
            // be a TextView for the cast to succeed.
            if (type.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), text, type);
                    // The first match in depth-first order wins.
                    if (found != null) return found;
                }
            }
            return null;
        }
    }
}
