/*
 * Runs MainActivity, its application and the video playback screen under Robolectric against two
 * local servers, CameraModuleStandIn and FlightControllerStandIn, which are started once for the
 * class. Before each test, the static player, capture and draw state is reset and the
 * application's link to the module must report connected. The module's recorded commands, data and
 * photo requests are then emptied so each test sees only its own traffic. until polls a condition
 * while draining the main looper, because replies arrive from other threads. The tests cover
 * joysticks, three video decode paths, photos and watermarks, recording, VR, flip, camera
 * switching, zoom, playback controls, region codes and loss of the link.
 */
package com.alsarex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.view.VideoSurfaceView;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.DecodeH264Utils;
import com.valdelix.baselibrary.utils.FileUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.capture.CaptureManager;
import app.command.TimedControlSender;
import app.gl.draw.DrawManager;
import app.gl.render.VideoRenderer;
import app.video.core.gl.render.DefaultVideoRenderer;
import app.video.core.gl.render.SpecialVideoRenderer;
import drone.mavlink.msg.Heartbeat;
import standin.CameraModuleStandIn;
import standin.FlightControllerStandIn;

/** The control screen and the camera module, against the module's and the controller's stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraModuleTest {
    /**
     * Shared by every test. Its commands, data and photoRequests lists are read only while holding
     * each list's lock.
     */
    static CameraModuleStandIn module;
    static FlightControllerStandIn controller;
    MainApplication app;
    ActivityController<MainActivity> screen;

    @BeforeClass
    public static void startDevices() throws Exception {
        // Port 0 lets the system choose a free port. The module is then given the chosen port
        // through controller.getPort(), so bytes the application sends through the module can
        // reach the controller.
        Properties values = FlightControllerStandIn.defaults();
        values.setProperty("port", "0");
        controller = new FlightControllerStandIn(values);
        controller.start();
        module = new CameraModuleStandIn(7070, 7080, 7090, controller.getPort(), CameraModuleStandIn.generatedPhoto());
        module.start();
    }

    @AfterClass
    public static void stopDevices() {
        module.stop();
        controller.stop();
    }

    @Before
    public void connect() throws Exception {
        // Clears the draw singleton, the capture busy flag and the player settings that pick the
        // decode path, so each open() rebuilds them. udpDevType goes back to 1 because the MJPEG
        // test sets it to 10.
        DrawManager.instance = null;
        CaptureManager.busy = false;
        PlayInfo.udpDevType = 1;
        PlayInfo.deviceType = null;
        PlayInfo.doubleCameraType = 0;
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The recorded lists are cleared only after the link is up, so anything sent while
        // connecting is not counted.
        until(BaseApplication::isDeviceConnected);
        module.commands.clear();
        module.data.clear();
        module.photoRequests.clear();
    }

    @After
    public void close() {
        // screen is null in tests that never open the activity.
        // lostModuleIsRetriedAndBackgroundExits destroys it itself and sets it to null.
        if (screen != null) screen.pause().stop().destroy();
        app.onTerminate();
    }

    /**
     * Up to 500 rounds of a 10 ms sleep plus a looper drain, about five seconds of sleeping in
     * all, so results posted to the main thread get delivered. The final assertTrue fails the test
     * if the condition still does not hold.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the main looper's clock by five seconds, running delayed tasks that fall due in
     * that span, then samples the condition. Inside until, this gives a timer that fires every 5 s
     * the clock time it needs.
     */
    static boolean afterFiveSeconds(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return condition.getAsBoolean();
    }

    /** The module got the command with this code, and these argument bytes. */
    static boolean command(int code, byte... argument) {
        // A packet matches when it is 12 header bytes plus the argument, with the code at offsets
        // 10 and 11 and the argument as the tail. For example, command(0x36, 'f', 'r') matches a
        // 14-byte packet with 0x36 at bytes 10 and 11 and 'f', 'r' at bytes 12 and 13. Since c[10]
        // is a signed byte compared with an int, code must be at most 0x7f.
        synchronized (module.commands) {
            for (byte[] c : module.commands) {
                if (c.length == 12 + argument.length && c[10] == code && c[11] == code
                        && Arrays.equals(Arrays.copyOfRange(c, 12, c.length), argument)) return true;
            }
        }
        return false;
    }

    static boolean data(byte... bytes) {
        // True when any recorded data packet equals bytes exactly; the comparison is made under
        // the list's lock.
        synchronized (module.data) {
            return module.data.stream().anyMatch(d -> Arrays.equals(d, bytes));
        }
    }

    MainActivity open() {
        // setup() takes the activity to resumed, and the extra idle lets work it posted run before
        // the test inspects it.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode, so a broken file shows up as a
     * NullPointerException in the caller.
     */
    static Bitmap decode(String path) throws java.io.IOException {
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    VideoRenderer drawFrame() {
        // Robolectric makes no GL surface, so the renderer is driven here the way GLSurfaceView would.
        VideoRenderer renderer = DrawManager.getInstance().renderer;
        renderer.onSurfaceCreated(null, null);
        // The 320 by 240 surface is why saved photos below are 320 pixels wide and why the bottom
        // watermark is sought on row 225.
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        return renderer;
    }

    @Test
    public void controlScreenBindsVideoJoysticksAndScreens() throws Exception {
        MainActivity activity = open();
        assertTrue(activity.isBindSurfaceViewed());
        assertTrue(activity.isStartPlayed());

        View rocker = activity.findViewById(R.id.rocker_left);
        // c is half the stick's width and is used for both x and y, so the touch starts at the
        // centre of a square view.
        float c = rocker.getWidth() / 2f;
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c, c, 0));
        // The move to (1.5c, 0.625c) goes right of and above the centre: for c = 100, that is 50
        // right and 37.5 up. Yaw becomes positive and moving up gives a negative throttle.
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, c * 1.5f, c * 0.625f, 0));
        assertTrue(app.yaw_ratio > 0.5f);
        assertTrue(app.throttle_ratio < -0.5f);
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c * 1.5f, c * 0.625f, 0));
        // Lifting the finger recentres yaw to exactly 0.
        assertEquals(0f, app.yaw_ratio, 0f);
        RockerView2 right = activity.findViewById(R.id.rocker_right);
        for (View stick : new View[]{rocker, right}) { // a cancelled drag centres the stick too
            stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c, c, 0));
            stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, c * 1.5f, c * 0.625f, 0));
            stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, c * 1.5f, c * 0.625f, 0));
        }
        assertEquals(0f, app.throttle_ratio, 0f);
        // The right stick's pitch returns to exactly 0 as well.
        assertEquals(0.0, right.pitch_ratio, 0.0);

        activity.findViewById(R.id.button_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.button_playback).performClick();
        // With no recording saved, the playback button shows a toast instead of starting a screen.
        assertEquals("没有录像", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveVideoYuvPathReachesRendererAndAsksModule() throws Exception {
        open();
        // Waits until the player reports the SDK's frame width and the first plane buffer exists.
        until(() -> PlayInfo.frameWidth == FHSDK.width && DrawManager.getInstance().yuvBuffers[0] != null);
        assertTrue(DrawManager.getInstance().renderer instanceof DefaultVideoRenderer);
        // Plane 0 holds one byte per pixel, width times height.
        assertEquals(FHSDK.width * FHSDK.height, DrawManager.getInstance().yuvBuffers[0].capacity());
        until(() -> command(0x32) && command(0x31)); // video on, I-frame
        // Pausing the screen sends command 0x33 to the module; resume then restarts the stream for
        // the next step.
        screen.pause();
        until(() -> command(0x33));
        screen.resume();

        DrawManager draw = DrawManager.getInstance(); // released with frames still queued, the GL thread goes on
        java.util.concurrent.Semaphore gate = new java.util.concurrent.Semaphore(0);
        // The queued task blocks the GL thread on a semaphore with no permits until gate.release()
        // below.
        draw.glView.queueEvent(gate::acquireUninterruptibly);
        Object shown = draw.yuvBuffers[0];
        until(() -> draw.yuvBuffers[0] != shown); // a frame waits behind the gate
        // release() runs while the GL thread is still blocked. Once the gate opens, a task queued
        // afterwards must still run.
        draw.release();
        gate.release();
        boolean[] ran = new boolean[1];
        draw.glView.queueEvent(() -> ran[0] = true);
        until(() -> ran[0]);
    }

    @Test
    public void liveVideoMjpegPathShowsBitmaps() throws Exception {
        // udpDevType 10 selects the bitmap renderer in place of the YUV one.
        PlayInfo.udpDevType = 10;
        open();
        assertTrue(DrawManager.getInstance().renderer instanceof SpecialVideoRenderer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // frames are taken 200 ms after onCreate
        until(() -> DrawManager.getInstance().bitmap != null);
        assertEquals(FHSDK.height, DrawManager.getInstance().bitmap.getHeight());
    }

    @Test
    public void liveVideoH264PathFeedsTheDecoder() throws Exception {
        // decodeType 4 selects H.264 decoding.
        PlayInfo.decodeType = 4;
        // The activity is only created and started, so the recording decoder can be put in place
        // before resume starts the stream.
        screen = Robolectric.buildActivity(MainActivity.class).create().start();
        List<byte[]> units = Collections.synchronizedList(new ArrayList<>());
        // The subclass records every access unit handed to decode, then decodes it as usual.
        DecodeH264Utils decoder = new DecodeH264Utils() {
            @Override
            public synchronized void decode(byte[] data) {
                units.add(data);
                super.decode(data);
            }
        };
        decoder.setYuvCallback(screen.get());
        decoder.setActivity(screen.get());
        screen.get().decodeH264Utils = decoder;
        screen.resume();
        until(() -> units.size() > 1);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOf(units.get(0), 5)); // access units begin with the SPS
    }

    @Test
    public void photoIsSavedLocallyAndFetchedFromModule() throws Exception {
        MainActivity activity = open();
        // A fresh photo path under the save directory, kept so the module's photo can be told
        // apart from this one later.
        String local = FileUtils.newPhotoPath(BaseApplication.SAVE_PATH);
        boolean[] done = new boolean[2];
        // LOCAL saves the next drawn frame with the watermark stamped on it to local, and the
        // callback marks done[0].
        CaptureManager.takePhoto(activity, null, MediaSave.LOCAL,
                new Watermark("ALSAREX", 14, Color.WHITE, 10, Watermark.Direction.RIGHT_BOTTOM), local, () -> done[0] = true);
        drawFrame();
        until(() -> done[0]);
        Bitmap saved = decode(local);
        assertEquals(320, saved.getWidth()); // the drawn frame (blank: Robolectric's GL reads zeros)
        // Pixel (0, 0) of the blank frame has little red, so any bright red found later comes from
        // the watermark.
        assertTrue(Color.red(saved.getPixel(0, 0)) < 40);
        boolean text = false;
        for (int x = 200; x < 310; x++) text |= Color.red(saved.getPixel(x, 225)) > 160; // the watermark, bottom right
        assertTrue(text);
        String top = FileUtils.newPhotoPath(BaseApplication.SAVE_PATH); // top left, 2 dp from the edge: below it
        CaptureManager.takePhoto(activity, null, MediaSave.LOCAL,
                new Watermark("ALSAREX", 14, Color.WHITE, 2, Watermark.Direction.LEFT_TOP), top, () -> done[1] = true);
        drawFrame();
        until(() -> done[1]);
        Bitmap topSaved = decode(top);
        text = false;
        for (int x = 2; x < 100; x++) text |= Color.red(topSaved.getPixel(x, 8)) > 160;
        assertTrue(text);

        activity.findViewById(R.id.button_photo).performClick(); // LOCAL_REMOTE: the module's own JPEG
        drawFrame();
        // Success needs both the toast and exactly one photo request at the module.
        until(() -> "拍照成功".equals(ShadowToast.getTextOfLatestToast()) && module.photoRequests.size() == 1);
        assertEquals(14, module.photoRequests.get(0).length);
        // The module's photo is found among the scanned paths by its IMG_ prefix, excluding the
        // two local captures.
        Supplier<String> fetched = () -> ShadowMediaScannerConnection.getSavedPaths().stream()
                .filter(p -> p.contains("IMG_") && !p.equals(local) && !p.equals(top)).findFirst().orElse(null);
        until(() -> fetched.get() != null); // written and scanned
        assertEquals(640, decode(fetched.get()).getWidth()); // the module's

        // The callback would reset done[0], but it has not run by the time takePicture returns.
        // The module then receives a second request.
        activity.takePicture(null, MediaSave.REMOTE, null, () -> done[0] = false);
        assertFalse(done[0]);
        until(() -> module.photoRequests.size() == 2);
    }

    @Test
    public void recordingWritesMp4TellsModuleAndPlaysBack() throws Exception {
        MainActivity activity = open();
        until(() -> PlayInfo.frameWidth > 0);
        Button record = activity.findViewById(R.id.button_record);
        record.performClick();
        // The button label changes and command 0x34 reaches the module. Stopping restores the
        // record label and sends 0x35.
        until(() -> "停止".contentEquals(record.getText()) && command(0x34));
        record.performClick();
        until(() -> "录像".contentEquals(record.getText()) && command(0x35));
        activity.findViewById(R.id.button_playback).performClick();
        Intent playback = shadowOf(app).getNextStartedActivity();
        // The playback screen receives the recording's path in VIDEO_URL, which must be an
        // existing .mp4 under the save directory.
        String path = playback.getStringExtra("VIDEO_URL");
        assertTrue(path.startsWith(BaseApplication.SAVE_PATH) && path.endsWith(".mp4") && new File(path).exists());

        DrawManager draw = DrawManager.getInstance(); // a cancelled take is deleted, and the next one records
        // next is cancelled with _2 inserted before the extension, so both files share one
        // directory.
        String cancelled = FileUtils.newVideoPath(BaseApplication.SAVE_PATH), next = cancelled.replace(".mp4", "_2.mp4");
        draw.startRecord(cancelled, true, null);
        // Cancelling before stopRecord deletes the partial file, and the stop that follows must
        // not bring it back.
        draw.cancelRecord();
        draw.stopRecord();
        draw.startRecord(next, true, null);
        draw.stopRecord();
        assertTrue(!new File(cancelled).exists() && new File(next).exists());
    }

    @Test
    public void vrFlipCameraSwitchAndZoom() throws Exception {
        MainActivity activity = open();
        View vr = activity.findViewById(R.id.button_vr);
        vr.performClick();
        assertTrue(vr.isSelected() && CaptureManager.vrMode);
        vr.performClick();
        assertFalse(vr.isSelected() || CaptureManager.vrMode);

        boolean mirror = PlayInfo.mirror;
        // Flip toggles PlayInfo.mirror and sends the module one data byte: 1 when mirror was true
        // before the click, 2 when it was false.
        activity.findViewById(R.id.button_flip).performClick();
        assertEquals(!mirror, PlayInfo.mirror);
        until(() -> data((byte) (mirror ? 1 : 2)));

        // Waits until the SDK holds a handle before switching cameras.
        until(() -> !FHSDK.handles.isEmpty());
        long before = FHSDK.handle;
        activity.findViewById(R.id.button_camera).performClick();
        assertEquals(Collections.singletonList(FHSDK.handle), FHSDK.handles); // the rebuilt handle replaces the old
        assertTrue(FHSDK.handle != before);
        // With doubleCameraType 1, the camera button instead sends [11, flag]. The flag is 1 when
        // PlayInfo.streamMode is 0 at the time the condition is checked, else 0.
        PlayInfo.doubleCameraType = 1;
        activity.findViewById(R.id.button_camera).performClick();
        until(() -> data((byte) 11, (byte) (PlayInfo.streamMode == 0 ? 1 : 0)));

        ((SeekBar) activity.findViewById(R.id.zoom_bar)).setProgress(50);
        // Zoom progress 50 yields a ratio of exactly 2 in DrawManager.
        assertEquals(2f, DrawManager.getInstance().ratio, 0f);
    }

    @Test
    public void playbackScreenControls() throws Exception {
        String path = FileUtils.newVideoPath(BaseApplication.SAVE_PATH);
        // An empty file is enough, because the media player's shadow takes the duration from the
        // registered MediaInfo: 30000 ms and no preparation delay.
        new File(path).createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityController<VideoPlayFilterActivity> player = Robolectric.buildActivity(VideoPlayFilterActivity.class,
                VideoPlayFilterActivity.createIntent(app, path)).setup();
        VideoPlayFilterActivity activity = player.get();
        VideoSurfaceView surface = activity.findViewById(R.id.surface_view);
        surface.getSurfaceRenderer().onSurfaceCreated(null, null); // the GL surface Robolectric lacks
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seek = activity.findViewById(R.id.seek_bar);
        // The seek bar's maximum is the duration in milliseconds.
        assertEquals(30000, seek.getMax());
        View play = activity.findViewById(R.id.play_button);
        // The first click pauses and shows the play icon; the second resumes and shows the pause
        // icon.
        play.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(((android.widget.ImageView) play).getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(((android.widget.ImageView) play).getDrawable()).getCreatedFromResId());

        // A full drag (start, move to 15000 ms, stop) seeks the player before the forward step.
        activity.seekBarListener.onStartTrackingTouch(seek);
        activity.seekBarListener.onProgressChanged(seek, 15000, true);
        activity.seekBarListener.onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.forward_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16000, seek.getProgress()); // the drag's 15 s, then a step of 30 s / 30

        activity.findViewById(R.id.filter_button).performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(surface.getSurfaceRenderer(), "filterEnabled"));

        View topBar = activity.findViewById(R.id.top_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0f, topBar.getAlpha(), 0f); // the bars hide
        // A touch brings the bars back within one second.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, topBar.getAlpha(), 0f);

        activity.findViewById(R.id.share_button).performClick();
        // Sharing starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared as a content URI with read permission granted, not as a file path.
        assertEquals("content", shared.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        activity.findViewById(R.id.forward_button).performClick(); // its refresh still queued as the screen closes
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // 3723000 ms is 3723 s, which is 62 minutes and 3 seconds, since hours fold into the
        // minutes.
        assertEquals("62:03", VideoPlayFilterActivity.formatTime(3723000)); // minutes past the hour

        String gone = path + ".gone"; // a video that cannot be opened closes the screen
        // Registering an exception for this data source makes the player fail to open it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new java.io.FileNotFoundException(gone));
        player = Robolectric.buildActivity(VideoPlayFilterActivity.class, VideoPlayFilterActivity.createIntent(app, gone)).setup();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
    }

    /**
     * Answers every Geocoder lookup with one French address, ignoring the coordinates and max.
     */
    @Implements(Geocoder.class)
    public static class FranceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.FRANCE);
            address.setCountryCode("FR");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = FranceGeocoder.class)
    public void regionCodeFromLocationGoesToModule() throws Exception {
        // The device type is set before open so the activity sees it at creation.
        PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_1080_1;
        // The permissions are granted and a last known GPS fix is stored, so the activity can read
        // a location without waiting for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
        open();
        // The country code FR is sent lower-cased as command 0x36 with argument bytes 'f' and 'r',
        // and the application keeps it as fr.
        until(() -> command(0x36, (byte) 'f', (byte) 'r'));
        assertEquals("fr", BaseApplication.countryCode);
    }

    @Test
    public void moduleLinkRoutesDataAndCommands() throws Exception {
        until(() -> command(0x25)); // the heartbeat runs while connected
        // The twelve bytes carry 0x40 at offsets 10 and 11, the command layout, so with false they
        // arrive at the module as command 0x40.
        app.sendData(false, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x40, 0x40});
        until(() -> command(0x40));
        // The sender repeats its value, and the module receives [8, 1, 2, 3, 4]: a leading 8, then
        // 0x01020304 big-endian.
        TimedControlSender.getInstance().setValue(0x01020304);
        TimedControlSender.getInstance().start();
        until(() -> data((byte) 8, (byte) 1, (byte) 2, (byte) 3, (byte) 4));
        TimedControlSender.getInstance().stop();
        // Cleared first so the wait below passes only on a heartbeat received after this send.
        app.get_heartbeat = false;
        app.sendData(true, new Heartbeat().pack().encodePacket()); // to the controller through the module
        until(() -> controller.received().size() > 0 && app.get_heartbeat); // and the controller's heartbeat back
    }

    @Test
    public void lostModuleIsRetriedAndBackgroundExits() throws Exception {
        module.stop();
        until(() -> !afterFiveSeconds(BaseApplication::isDeviceConnected)); // the link notices and retries every 5 s
        app.sendData(true, new byte[]{0x55}); // dropped while disconnected
        module.start();
        until(() -> afterFiveSeconds(BaseApplication::isDeviceConnected));
        // The byte sent while the link was down was dropped, not held until reconnect.
        assertFalse(data((byte) 0x55));

        MainActivity activity = open();
        screen.pause().stop();
        // EXIT_DELAYED ms after the screen stops, the activity finishes and the application
        // reports the link closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConfigureInfo.EXIT_DELAYED));
        assertTrue(activity.isFinishing());
        assertFalse(BaseApplication.isDeviceConnected());
        screen.destroy();
        // Set to null so close() does not pause a controller that is already destroyed.
        screen = null;
    }
}
