package com.valdelix.baselibrary.utils;

import static com.alsarex.main.CameraModuleTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alsarex.main.MainApplication;
import com.valdelix.baselibrary.base.BaseApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.album.ModuleFtp;
import standin.CameraModuleStandIn;

/** Firmware upgrade, device info and FtpUtils against the module's FTP server and its stand-in's data link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleCommandsTest.App.class)
public class ModuleCommandsTest {
    /** The app, recording what goes to the module's data link through sendData. */
    public static class App extends MainApplication {
        /**
         * Only sends with isControlOrCamera true are kept; tests index it from 0, so it must start
         * empty in each test.
         */
        final List<byte[]> sent = new ArrayList<>();

        @Override
        public void sendData(boolean isControlOrCamera, byte[] dataBytes) {
            if (isControlOrCamera) sent.add(dataBytes);
            super.sendData(isControlOrCamera, dataBytes);
        }
    }

    static CameraModuleStandIn module;

    @BeforeClass
    public static void startModule() throws Exception {
        module = new CameraModuleStandIn(7070, 7080, 7090, 0, CameraModuleStandIn.generatedPhoto());
        module.start();
    }

    @AfterClass
    public static void stopModule() {
        module.stop();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ModuleFtp ftp;
    private App app;

    @Before
    public void startServer() throws Exception {
        ftp = new ModuleFtp();
        app = (App) RuntimeEnvironment.getApplication();
        until(BaseApplication::isDeviceConnected);
    }

    @After
    public void stopServer() {
        FtpUtils.disconnect();
        ftp.server.stop();
        app.onTerminate();
    }

    @Test
    public void uploadsFirmwareAndStartsTheUpgrade() throws Exception {
        byte[] firmware = new byte[5000];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7);
        File file = tmp.newFile("fw.bin");
        Files.write(file.toPath(), firmware);
        WifiDeviceUpgradeUtils upgrade = new WifiDeviceUpgradeUtils(ftp);
        upgrade.uploadFirmware(file.getPath());
        ftp.await(WifiDeviceUpgradeUtils.UPLOAD_COMPLETE);
        // The expected figures are 1024, 2048, 3072, 4096 and 5000 bytes as truncated percentages
        // of 5000: 1024/5000 is 20.48, giving 20, and 3072/5000 is 61.44, giving 61.
        assertEquals(Arrays.asList(20, 40, 61, 81, 100), ftp.objs(WifiDeviceUpgradeUtils.UPLOAD_PROGRESS));
        assertEquals(5000, ((FileEntry) ftp.files.getEntry("/fw.bin")).getSize());
        // The finished upload is expected to leave the FTP client disconnected.
        assertFalse(FtpUtils.isConnected());

        int sum = 0;
        // Bytes add in signed, e.g. i=19 gives (byte)133, which is -123; casting the total to byte
        // keeps its low eight bits, the same as the unsigned sum modulo 256.
        for (byte b : firmware) sum += b;
        module.firmware = file.toPath(); // the module holds what was uploaded
        WifiDeviceUpgradeUtils.getInstance().startUpgrade();
        // The upgrade command is expected as the first data-link send, its last byte being that
        // checksum.
        assertArrayEquals(new byte[]{(byte) 0xff, 0x53, 0x54, 0x19, 0x01, (byte) sum}, app.sent.get(0));
        ftp.await(WifiDeviceUpgradeUtils.UPGRADE_START);
        module.firmware = tmp.newFile("other.bin").toPath();
        // The new file is given its one byte before the next startUpgrade, which is expected to
        // post UPGRADE_CHECK_ERROR and no second UPGRADE_START.
        Files.write(module.firmware, new byte[]{1});
        WifiDeviceUpgradeUtils.getInstance().startUpgrade();
        ftp.await(WifiDeviceUpgradeUtils.UPGRADE_CHECK_ERROR);
        assertEquals(1, ftp.objs(WifiDeviceUpgradeUtils.UPGRADE_START).size());

        ftp.server.stop();
        upgrade.uploadFirmware(file.getPath());
        // With the server stopped, a new upload is expected to post UPLOAD_FAIL.
        ftp.await(WifiDeviceUpgradeUtils.UPLOAD_FAIL);
    }

    @Test
    public void asksForDeviceInfoAndVersion() throws Exception {
        // data is static and survives between tests, so it is cleared for the wait below to see
        // only this test's reply.
        WifiDeviceInfoUtils.data = null;
        WifiDeviceInfoUtils.getInfo();
        WifiDeviceInfoUtils.getVersion();
        // getInfo sends a five-byte frame and getVersion a single byte, in call order.
        assertArrayEquals(new byte[]{(byte) 0xff, 0x53, 0x54, 0x18, 0x01}, app.sent.get(0));
        assertArrayEquals(new byte[]{0x28}, app.sent.get(1));
        // The reply arrives asynchronously, so the test polls until data is set.
        until(() -> WifiDeviceInfoUtils.getData() != null);
        byte[] info = WifiDeviceInfoUtils.getData();
        assertArrayEquals(new byte[]{(byte) 0xff, 0x53, 0x54, 0x18}, Arrays.copyOf(info, 4));
        assertEquals(module.info, new String(info, 4, info.length - 4, StandardCharsets.UTF_8));
    }

    @Test
    public void listsDownloadsAndDeletesOnTheModule() throws Exception {
        // The test expects downloads in the public DCIM directory; mkdirs makes sure it exists
        // first.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        assertTrue(FtpUtils.connect());
        FtpUtils.printPictureNames();
        FtpUtils.downloadFileWithProgress("a.jpg", ftp);
        File a = (File) ftp.await(FtpUtils.DOWNLOAD_COMPLETE_WHAT).get(0);
        assertEquals(new File(dcim, "a.jpg"), a);
        assertEquals("picture a", new String(Files.readAllBytes(a.toPath())));
        assertEquals(100, ftp.objs(FtpUtils.PROGRESS_WHAT).get(0));
        FtpUtils.downloadFileWithProgress("x.jpg", ftp);
        ftp.await(FtpUtils.DOWNLOAD_FAILED_WHAT);

        FtpUtils.downloadVideoThumbnails();
        assertEquals("thumb v1", new String(Files.readAllBytes(new File(dcim, "v1.jpg").toPath())));

        List<Boolean> results = new ArrayList<>();
        FtpUtils.deleteRemoteFile("v3.mp4", results::add);
        FtpUtils.deleteRemoteFile("v3.mp4", results::add);
        // The second delete of the same file is expected to fail; the callbacks are run by idling
        // the main looper, which must happen before asserting true, false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), results);
        assertFalse(ftp.files.exists("/video/v3.mp4"));
    }

    @Test
    public void uploadsFilesAndGivesUpOnAFailedTransfer() throws Exception {
        File page = tmp.newFile("p.txt");
        Files.write(page.toPath(), "page".getBytes());
        assertTrue(FtpUtils.uploadFile(page, "picture"));
        assertEquals("page", new String(((FileEntry) ftp.files.getEntry("/picture/p.txt")).createInputStream().readAllBytes()));
        File album = tmp.newFolder("album");
        Files.write(new File(album, "q.txt").toPath(), "page q".getBytes());
        // An empty remote directory places the folder itself at the root, so album/q.txt arrives
        // as /album/q.txt.
        assertTrue(FtpUtils.uploadFile(album, ""));
        assertEquals("page q", new String(((FileEntry) ftp.files.getEntry("/album/q.txt")).createInputStream().readAllBytes()));
        File mission = tmp.newFolder("mission");
        new File(mission, "a_sub").mkdir();
        new File(mission, "b_sub").mkdir();
        String[] names = {"wp1.txt", "a_sub/s.txt", "b_sub/t.txt"};
        for (String name : names) Files.write(new File(mission, name).toPath(), name.getBytes());
        // Subfolders are uploaded too, keeping their relative paths under /mission.
        assertTrue(FtpUtils.uploadFile(mission, ""));
        for (String name : names) assertTrue(name, ftp.files.isFile("/mission/" + name));
        File logs = tmp.newFolder("logs");
        Files.write(new File(logs, "l.txt").toPath(), "log".getBytes());
        FtpUtils.disconnect();
        // After an explicit disconnect, uploadFile is expected to connect by itself; the folder
        // goes under /picture as /picture/logs.
        assertTrue(FtpUtils.uploadFile(logs, "picture"));
        assertTrue(ftp.files.isFile("/picture/logs/l.txt"));
        // A path that does not exist yields false.
        assertFalse(FtpUtils.uploadFile(new File(tmp.getRoot(), "missing.bin"), ""));
        File mixed = tmp.newFolder("mixed");
        for (String name : new String[]{"a.txt", "b.txt"}) Files.write(new File(mixed, name).toPath(), name.getBytes());
        // listFiles order is unspecified, so the clash is set on whichever file it lists first.
        String taken = mixed.listFiles()[0].getName(); // the folder's first file fails: a remote folder has its name
        ftp.files.add(new DirectoryEntry("/mixed/" + taken));
        assertFalse(FtpUtils.uploadFile(mixed, ""));
        // The folder's upload is expected to fail overall while the file without a clash still
        // arrives.
        assertTrue(ftp.files.isFile("/mixed/" + (taken.equals("a.txt") ? "b.txt" : "a.txt")));
    }
}
