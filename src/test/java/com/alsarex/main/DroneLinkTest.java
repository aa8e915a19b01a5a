/*
 * Runs MainView and SettingActivity against a flight-controller peer listening on loopback. The
 * tests check connect and disconnect, what the app sends on the link, and how replies land in
 * MainApplication's fields. Each test starts a fresh peer and activity in setUp and tears both
 * down afterwards. connect opens the address dialog and confirms it; await polls a condition while
 * idling the main looper, since link work runs on other threads and reaches the UI through posted
 * tasks. The peer records every packet it receives, and ids turns that record into message ids, so
 * tests can check what was sent and in which order.
 */
package com.alsarex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valdelix.baselibrary.base.BaseApplication;

import drone.mavlink.MavLinkPacket;
import drone.mavlink.msg.CommandLong;
import drone.mavlink.msg.Heartbeat;
import drone.mavlink.msg.SetMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.CameraModuleStandIn;
import standin.FlightControllerStandIn;

/** J3-J7, J10: MainView and SettingActivity against the flight-controller stand-in on 127.0.0.1:333. */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
    private FlightControllerStandIn drone;
    private MainApplication app;
    private ActivityController<MainView> controller;
    private MainView view;

    @Before
    public void setUp() throws Exception {
        // The peer starts before the activity is built, so it is already listening when the first
        // connect runs.
        drone = new FlightControllerStandIn(FlightControllerStandIn.defaults());
        drone.start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainView.class).setup();
        view = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the peer stops, so the link is torn down from the app
        // side first.
        controller.destroy();
        drone.stop();
    }

    @Test
    public void connectShowsVersionSendsHeartbeatAndDisconnects() {
        connect("127.0.0.1");
        await(() -> "Mcontroller连接成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.linkBool);
        // A successful connect also vibrates for 80 ms.
        assertEquals(80, shadowOf(view.vibrator).getMilliseconds());
        // J5: one GCS heartbeat goes to the drone.
        await(() -> ids().contains(0));
        // The first recorded packet is parsed as the app's heartbeat.
        Heartbeat gcs = new Heartbeat(drone.received().get(0));
        assertEquals(6, gcs.type);
        assertEquals(8, gcs.autopilot);
        assertEquals(64, gcs.statusFlags);
        // J6: version and serial from telemetry; the panel opens and closes.
        await(() -> "V1.3.6-7".equals(view.mcon_num.getText().toString()));
        // The serial is shown zero-padded to twelve digits.
        assertEquals("000000012345", view.mcon_sn.getText().toString());
        view.version_button.performClick();
        assertEquals(View.VISIBLE, view.version_view.getVisibility());
        // While the version panel is open the connect button is disabled; closing the panel
        // enables it again.
        assertFalse(view.uav_4_x.isEnabled());
        view.versionclose_button.performClick();
        assertEquals(View.INVISIBLE, view.version_view.getVisibility());
        assertTrue(view.uav_4_x.isEnabled());
        // J8 over TCP: battery voltage in V to two decimals, satellites and fix from hdg.
        assertEquals(11.88f, app.batteryVoltage, 0);
        assertEquals(12, app.gpi_satellite);
        assertEquals(3, app.fixflag);
        // J4: confirm, the link closes.
        view.uav_8_h.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(app.linkBool);
        assertEquals("Mcontroller控制器已断开连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void robotConfigSendsSetModeThenParamRequestAndOpensMainActivity() {
        connect("127.0.0.1");
        await(() -> app.linkBool && app.isGet_heartbeat());
        view.findViewById(R.id.button_control).performClick();
        // The click opens MainActivity at once; the packets follow on the link.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        await(() -> ids().contains(21));
        List<Integer> ids = ids();
        // The mode change, id 11, must reach the peer before the parameter request, id 21.
        assertTrue(ids.indexOf(11) < ids.indexOf(21));
        // The SetMode is parsed from the packet at the position of id 11 in the record.
        assertEquals(0x01000000L, new SetMode(drone.received().get(ids.indexOf(11))).customMode);
        // The drone answers with one COMMAND_LONG 180 per parameter.
        await(() -> app.get_leftrev && app.get_bandrate1 && app.get_horiSpeed && app.get_rollSpeed && app.get_zwRoll);
        assertEquals(0.5f, app.edit_zw_roll_value, 0);
        assertEquals(0.004f, app.roll_speed_d_value, 0);
        assertEquals(10f, app.hori_speed_filtd_value, 0);
        assertEquals(115200f, app.bandrate1_value, 0);
    }

    @Test
    public void confirmedHorizontalCalibrationReachesTheDroneAndIsAcknowledged() {
        connect("127.0.0.1");
        await(() -> app.linkBool && app.isGet_heartbeat());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.btn_hori.performClick();
        // The calibration only goes out after the confirmation dialog's positive button is
        // pressed.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ids().contains(76));
        CommandLong sent = new CommandLong(drone.received().get(ids().indexOf(76)));
        // Command 241 with param1 set to 1 is what the horizontal calibration button sends.
        assertEquals(241, sent.command);
        assertEquals(1f, sent.param1, 0);
        // Both the acknowledgement flag and the accelerometer flag must be set, and the stored
        // value is expected to be 100.
        await(() -> app.get_ack && app.get_accel);
        assertEquals(100f, app.accel_value, 0);
    }

    @Test
    public void connectMistakesAreHandled() throws Exception {
        // Input made only of spaces is refused with a toast before any connection is tried.
        connect("  ");
        assertEquals("请输入Mlink-esp id或ip!", ShadowToast.getTextOfLatestToast());
        // Nothing listens: the connect fails, the dialog closes and the link stays down.
        drone.stop();
        connect("127.0.0.1");
        await(() -> "Mcontroller连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.linkBool);
        // The connect dialog is dismissed even when the connect fails.
        assertFalse(view.myDialog.isShowing());
        // A peer that accepts but sends no heartbeat: the link is closed again.
        ShadowToast.reset();
        // This socket accepts connections through its backlog but never answers, so the app sees
        // an open connection with no heartbeat and must close it.
        try (ServerSocket silent = new ServerSocket(333, 1, InetAddress.getByName("127.0.0.1"))) {
            connect("127.0.0.1");
            await(() -> "Mcontroller连接失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(app.linkBool);
        }
    }

    @Test
    public void linkClosedByTheDroneIsClosed() {
        connect("127.0.0.1");
        await(() -> app.linkBool && app.isGet_heartbeat());
        // Stopping the peer drops the connection from the far side; the app must notice and clear
        // linkBool.
        drone.stop();
        await(() -> !app.linkBool);
    }

    @Test
    public void disconnectOverTheCameraModuleExitsTheApp() throws Exception {
        // The camera module listens on three ports; the last two arguments are zero and an empty
        // array.
        CameraModuleStandIn module = new CameraModuleStandIn(7070, 7080, 7090, 0, new byte[0]);
        module.start();
        try {
            // Five seconds of looper time lets the app's connection attempts to the module run
            // until one succeeds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the link retries
            await(BaseApplication::isDeviceConnected);
            // A heartbeat from system 1, component 1 with a nine-byte payload of zeros is fed
            // straight into the receive path, as if the module had relayed it.
            app.onReceiveData(new MavLinkPacket(1, 1, 0, new byte[9]).encodePacket()); // the drone's heartbeat
            view.uav_8_h.performClick();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(BaseApplication.isDeviceConnected());
            assertTrue(view.isFinishing());
            // Disconnecting over the module ends the process as well as the activity.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            module.stop();
        }
    }

    private void connect(String address) {
        // uav_4_x opens the dialog whose positive button starts the connect to the typed address.
        view.uav_4_x.performClick();
        view.inputServer.setText(address);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<Integer> ids() {
        return drone.received().stream().map(p -> p.msgId).collect(Collectors.toList());
    }

    private static AlertDialog latestDialog() {
        // The looper is idled first, so a dialog shown by a posted task exists before it is looked
        // up.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) {
        // Gives up after eight seconds of wall-clock time, checking every 50 ms.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after each sleep runs the callbacks that link threads have posted to the main
            // thread, which many of the conditions depend on.
            idle();
        }
    }
}
