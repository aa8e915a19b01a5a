/*
 * Exercises LocationHelper, AudioDecoderThread, AppInfoUtils, YUV2JPEG and the filter lists under
 * Robolectric. Shadows supply a last known GPS fix, simulated location updates, an extractor track
 * and the application, and a local socket answers YUV2JPEG. Each test stands alone; the one that
 * changes the default Locale restores it.
 */
package com.valdelix.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaFormat;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import com.fh.lib.YUV2JPEG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.filter.options.FilterIndex;
import app.filter.options.FilterType;

/** LocationHelper, AudioDecoderThread, AppInfoUtils, YUV2JPEG and the filter lists, called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void locatesAndMeasuresDistances() {
        // Granted before any location call the helper makes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        LocationHelper helper = new LocationHelper(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertEquals(39.9, helper.getLastLocation().getLatitude(), 0);

        List<Location> updates = new ArrayList<>();
        LocationListener listener = updates::add;
        helper.requestLocationUpdates(listener);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        helper.removeLocationUpdates(listener);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper delivers queued updates; one update after two simulations shows
        // the removal took effect before the second.
        assertEquals(1, updates.size());

        // One degree of latitude on the WGS-84 equatorial radius, in metres to four places.
        assertEquals(111319.4908, LocationHelper.distance(116.4, 39.9, 116.4, 40.9), 0);
    }

    @Test
    public void decodesAudioToTheEndOfInput() throws Exception {
        byte[] samples = new byte[3000];
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) i;
        // Registers a stereo 44.1 kHz AAC track for that path whose samples are 0, 1, …, 127,
        // -128, … as (byte) i wraps.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/sound.m4a"),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), samples);
        AudioDecoderThread decoder = new AudioDecoderThread("/sdcard/sound.m4a");
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        decoder.setCallback((size, buffer) -> {
            // Absolute get reads from index 0 up to size, whatever the buffer's position.
            for (int i = 0; i < size; i++) pcm.write(buffer.get(i));
        });
        decoder.start();
        decoder.join(5000);
        // join returns after at most 5 s without throwing, so isAlive is what fails if the thread
        // does not end by itself at the end of input.
        assertFalse(decoder.isAlive());
        // The collected output is expected to equal the input samples byte for byte, in order.
        assertArrayEquals(samples, pcm.toByteArray());
    }

    @Test
    public void describesTheApp() {
        // init is called first; getAppContext is then expected to return that same application
        // object.
        AppInfoUtils.init(app);
        assertEquals("Alsarex", AppInfoUtils.getAppName());
        assertEquals("1.3.6", AppInfoUtils.getAppVersionName());
        assertSame(app, AppInfoUtils.getAppContext());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, AppInfoUtils.screenWidth);
        assertFalse(AppInfoUtils.isDebuggable());
        Locale locale = Locale.getDefault();
        // The default Locale is JVM-wide, so the original is restored at the end; TAIWAN (zh_TW)
        // counts as Chinese, GERMANY does not.
        Locale.setDefault(Locale.TAIWAN);
        assertTrue(AppInfoUtils.isChineseLanguage());
        Locale.setDefault(Locale.GERMANY);
        assertFalse(AppInfoUtils.isChineseLanguage());
        Locale.setDefault(locale);
    }

    @Test
    public void convertedFrameIsSavedAsTheModulesPhoto() throws Exception {
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File jpeg = new File(app.getCacheDir(), "frame.jpg");
        // A one-connection loopback server on port 8888 reads a 12-byte request, then writes a
        // 6-byte header whose last byte is the photo length, 7, followed by the photo.
        try (ServerSocket module = new ServerSocket(8888, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = module.accept()) {
                    client.getInputStream().readNBytes(12);
                    client.getOutputStream().write(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 0, (byte) photo.length});
                    client.getOutputStream().write(photo);
                } catch (IOException ignored) {
                }
            }).start();
            // A 64 by 48 I420 frame is 3072 luma bytes plus two quarter-size chroma planes of 768
            // each, 4608 in all.
            assertEquals(1, YUV2JPEG.convert(new byte[64 * 48 * 3 / 2], jpeg.getPath(), 64, 48, 0));
            // The file may still be growing after convert returns, so the test polls up to 300
            // times 10 ms, about 3 s, while the socket is still open.
            for (int i = 0; i < 300 && jpeg.length() < photo.length; i++) Thread.sleep(10);
        }
        assertArrayEquals(photo, Files.readAllBytes(jpeg.toPath()));
    }

    @Test
    public void filterListsHoldEveryFilterInOrder() {
        // all() must hold every constant in declaration order, as values() does.
        assertArrayEquals(FilterType.values(), FilterType.all());
        assertArrayEquals(FilterIndex.values(), FilterIndex.all());
    }
}
