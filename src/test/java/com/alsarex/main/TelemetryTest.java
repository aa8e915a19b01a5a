/*
 * Feeds hand-built packets into MainApplication.onReceiveData and checks the fields and flags each
 * one sets. Payloads are little-endian buffers filled at fixed offsets, which MavLinkPacket wraps
 * into full frames with system and component id 1. receive joins several frames into one call, so
 * the decoder must split a byte stream into frames itself. The tests share one application object,
 * so a flag set by one call can be read after later calls.
 */
package com.alsarex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import drone.mavlink.MavLinkPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** J8: telemetry handed over by the camera module (onReceiveData) into MainApplication's fields. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    private MainApplication app;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void decodesEachMessageIntoFieldsAndFlags() {
        double yaw = Math.toRadians(135);
        // The heartbeat packs 7 at offset 0, 0xA9 at offset 6 and 4 at offset 7; 0xA9 is the bits
        // 128, 32, 8 and 1, which the asserts read back as armed, sdFlag, gps_state and chan8Flag.
        receive(frame(0, le(9).putInt(0, 7).put(6, (byte) 0xA9).put(7, (byte) 4)),
                frame(2, le(12).putLong(0, 987654321L)),
                frame(111, le(16).putLong(0, 136).putLong(8, 7)),
                frame(31, le(32).putFloat(4, (float) Math.cos(yaw / 2)).putFloat(16, (float) Math.sin(yaw / 2))),
                frame(33, le(28).putInt(4, 315000000).putInt(8, 1214000000).putInt(16, 12345)
                        .putShort(20, (short) 300).putShort(22, (short) 400).putShort(24, (short) -250).putShort(26, (short) 0x300C)),
                frame(101, le(32).putFloat(8, 120).putFloat(16, 1500).putFloat(20, (float) Math.toRadians(10))),
                frame(147, le(36).putShort(8, (short) 2500).putShort(10, (short) 5000).putShort(12, (short) 11876).putShort(30, (short) 1523)),
                frame(77, le(3).putShort(0, (short) 400).put(2, (byte) 2)),
                frame(76, commandLong(241, 2, 55)));
        assertTrue(app.isGet_heartbeat());
        assertEquals(128, app.armed);
        assertEquals(1, app.chan8Flag);
        assertEquals(32, app.sdFlag);
        assertEquals(8, app.gps_state);
        assertEquals(4, app.main_mode);
        assertEquals(7, app.sub_mode);
        assertEquals(987654321L, app.mconSn_num);
        assertEquals(136, app.mconVer1);
        assertEquals(7, app.mconVer2);
        assertEquals(135f, app.yaw_current, 0.01f);
        assertEquals(31.5, app.gpi_lati, 1e-9);
        assertEquals(1234, app.gpi_relative_alt);
        assertEquals(5.0f, app.gpi_hv_f, 0);
        assertEquals(-2.5f, app.gpi_vz_f, 0);
        assertEquals(10f, app.roll, 0.001f);
        assertEquals(15f, app.altitude_f, 0);
        assertEquals(1.2f, app.coor_x_f, 0);
        assertEquals(5f, app.mcontroVoltage, 0);
        assertEquals(11.88f, app.batteryVoltage, 0);
        assertEquals(15.23f, app.batteryCurrent, 0);
        assertTrue(app.get_disarm);
        assertFalse(app.get_arm);
        assertTrue(app.isGet_mag());
        assertEquals(55f, app.get_mag_calibration_progress(), 0);
        // reset_heartbeat clears the heartbeat flag, so the flag only shows whether a heartbeat
        // has come since the last reset.
        app.reset_heartbeat();
        assertFalse(app.isGet_heartbeat());
    }

    @Test
    public void framesSplitAcrossCallsDecodeAndBadChecksumsAreDropped() {
        byte[] bad = frame(111, le(16).putLong(0, 999));
        // Flipping bits in the last byte spoils the checksum, so the whole frame is dropped and
        // get_version stays false.
        bad[bad.length - 1] ^= 0x55;
        byte[] good = frame(111, le(16).putLong(0, 136));
        receive(bad);
        assertFalse(app.get_version);
        // Only five bytes of the good frame arrive first; the decoder must keep them until the
        // rest comes in the next call.
        app.onReceiveData(Arrays.copyOfRange(good, 0, 5));
        assertFalse(app.get_version);
        app.onReceiveData(Arrays.copyOfRange(good, 5, good.length));
        assertTrue(app.get_version);
        assertEquals(136, app.mconVer1);
    }

    @Test
    public void missionItemsOutsideTheCountAreLeftOutOfTheRoute() {
        // Four items arrive in all, one before the count of 2 and three after it; all four are
        // counted, but only two end up in the route.
        receive(frame(39, missionItem(0, 31.5f, 121.4f)),
                frame(44, le(4).putShort(0, (short) 2)),
                frame(39, missionItem(0, 31.5f, 121.4f)),
                frame(39, missionItem(1, 31.6f, 121.5f)),
                frame(39, missionItem(2, 31.7f, 121.6f)),
                frame(46, le(2).putShort(0, (short) 1)),
                frame(47, le(3).put(2, (byte) 1)));
        assertEquals(2, app.mcon_route_points.size());
        assertEquals(4, app.item_num_receive);
        // WGS-84 -> BD-09 moves a point near Shanghai by some hundreds of metres to the north-east.
        assertEquals(31.5 + 0.004, app.mcon_route_points.get(0).latitude, 0.003);
        assertEquals(121.4 + 0.011, app.mcon_route_points.get(0).longitude, 0.003);
        // The current-item packet sets itemReach to its sequence, 1; an acknowledgement whose byte
        // 2 is 1 leaves get_mission_ack false, while one with 0 sets it.
        assertEquals(1, app.itemReach);
        assertFalse(app.get_mission_ack);
        receive(frame(47, le(3)));
        assertTrue(app.get_mission_ack);
    }

    @Test
    public void parameterRepliesAreRoundedAndChannelSpansWiden() {
        // param2 is the value: 0.123456 is stored as 0.1235, rounded to four decimals, and
        // 115200.04 as 115200; param1 4.9999 still selects the parameter held in
        // pitch_speed_p_value.
        receive(frame(76, commandLong(180, 4.9999f, 0.123456f)),
                frame(76, commandLong(180, 48, 115200.04f)),
                frame(65, channels(1200, 1800)),
                frame(65, channels(1800, 1200)));
        assertEquals(0.1235f, app.pitch_speed_p_value, 0);
        assertEquals(115200f, app.bandrate2_value, 0);
        assertEquals(1200, app.ch1_min);
        assertEquals(1800, app.ch1_max);
        assertEquals(1200, app.ch2_min);
        assertEquals(1800, app.ch2_max);
        assertEquals(1200, app.chan2);
    }

    private void receive(byte[]... frames) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            all.writeBytes(f);
        }
        app.onReceiveData(all.toByteArray());
    }

    private static byte[] frame(int msgId, ByteBuffer payload) {
        // System and component id are both 1; encodePacket adds the framing and the checksum.
        return new MavLinkPacket(1, 1, msgId, payload.array()).encodePacket();
    }

    private static ByteBuffer le(int len) {
        return ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer commandLong(int command, float param1, float param2) {
        // param1 sits at offset 0, param2 at 4 and the command number at 28 in a 33-byte payload;
        // all other fields stay zero.
        return le(33).putFloat(0, param1).putFloat(4, param2).putShort(28, (short) command);
    }

    private static ByteBuffer missionItem(int seq, float lat, float lon) {
        // Latitude and longitude go in as floats at offsets 16 and 20, and the sequence number at
        // 28.
        return le(37).putFloat(16, lat).putFloat(20, lon).putShort(28, (short) seq);
    }

    private static ByteBuffer channels(int chan1, int chan2) {
        // The two values after chan2 are fixed at 1500.
        return le(42).putShort(4, (short) chan1).putShort(6, (short) chan2).putShort(8, (short) 1500).putShort(10, (short) 1500);
    }
}
