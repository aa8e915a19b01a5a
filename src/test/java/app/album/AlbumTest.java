/*
 * Drives WifiDeviceAlbumUtils against the fake module server that ModuleFtp provides. Each test
 * starts a job with the server as its Handler, waits for a result code with await, and then checks
 * the message objects and the local or remote files. The fixture holds three pictures (two with
 * thumbnails and ini details) and three videos (one with an .idx beside it, one in the ini).
 * Messages are cleared between phases, because await and objs look at every message received so
 * far.
 */
package app.album;

import static com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;
import com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The camera module's album over FTP, through WifiDeviceAlbumUtils as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Gives each test a fresh folder for downloads and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ModuleFtp ftp;

    /**
     * A new server for each test on a free port; ModuleFtp also points ConfigureInfo at it.
     */
    @Before
    public void startServer() throws Exception {
        ftp = new ModuleFtp();
    }

    @After
    public void stopServer() {
        // The last test replaces ftp after stopping the first server, so the replacement is the
        // one stopped here.
        ftp.server.stop();
    }

    /**
     * Only the remote file name is set, as when a caller picks files from a listing.
     */
    private static WifiDeviceAlbumBean bean(String name) {
        WifiDeviceAlbumBean bean = new WifiDeviceAlbumBean();
        bean.setSourceFileName(name);
        return bean;
    }

    /**
     * Keyed by source name so the order of completion does not matter; a later bean with the same
     * name replaces an earlier one.
     */
    private Map<String, WifiDeviceAlbumBean> byName(List<Object> beans) {
        Map<String, WifiDeviceAlbumBean> map = new HashMap<>();
        for (Object bean : beans) map.put(((WifiDeviceAlbumBean) bean).getSourceFileName(), (WifiDeviceAlbumBean) bean);
        return map;
    }

    private static String read(String path) throws Exception {
        // Uses the default charset, which suits the ASCII contents of the fixture.
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void countsPicturesAndFinishedVideos() throws Exception {
        getAllPictureCount(ftp);
        assertEquals(Arrays.asList(3), ftp.await(GET_TOTAL_COUNT));
        // Without clearing, await would return the picture count again.
        ftp.messages.clear();
        // Two of the three videos are expected, because v2.mp4 has a v2.mp4.idx beside it in the
        // fixture.
        getAllVideoCount(ftp);
        assertEquals(Arrays.asList(2), ftp.await(GET_TOTAL_COUNT));
    }

    @Test
    public void listsThumbnailsAndDetails() throws Exception {
        String dir = tmp.newFolder().getPath();
        downloadAllPictureThmToDirectory(dir, ftp);
        // Once total-complete has come, the per-file messages before it are already recorded.
        ftp.await(DOWNLOAD_TOTAL_COMPLETE);
        Map<String, WifiDeviceAlbumBean> pictures = byName(ftp.objs(DOWNLOAD_ONE_COMPLETE));
        assertEquals(3, pictures.size());
        WifiDeviceAlbumBean a = pictures.get("a.jpg");
        // A thumbnail is expected under img_thm_ plus the source name, so a.thm becomes
        // img_thm_a.jpg.
        assertEquals(new File(dir, "img_thm_a.jpg").getAbsolutePath(), a.getLocalThumPath());
        assertEquals("thumb a", read(a.getLocalThumPath()));
        // 9 is the byte length of "picture a" on the server.
        assertEquals(9, a.getSourceFileSize());
        assertEquals("1920x1080", a.getResolvingPower());
        assertEquals("2024-05-01 10:00", a.getDate());
        assertEquals("jpg", a.getFormat());
        assertEquals("1280x720", pictures.get("b.jpg").getResolvingPower());
        // c.jpg has no .thm on the server, so it is reported without a local thumbnail.
        assertNull(pictures.get("c.jpg").getLocalThumPath());
        // At least one progress message is expected to reach 100.
        assertTrue(ftp.objs(DOWNLOAD_ONE_PROGRESS).contains(100));

        ftp.messages.clear();
        // Arguments 1 and 2 are expected to select two of the three pictures.
        downloadPictureThmToDirectory(tmp.newFolder().getPath(), 1, 2, ftp);
        ftp.await(DOWNLOAD_TOTAL_COMPLETE);
        assertEquals(2, ftp.objs(DOWNLOAD_ONE_COMPLETE).size());

        // A video ini the module refuses once is fetched again by the next listing.
        FileEntry ini = (FileEntry) ftp.files.getEntry("/video/video_file_information.ini");
        // Write and execute only, so the server refuses to send the ini.
        ini.setPermissionsFromString("-wx-wx-wx");
        ftp.messages.clear();
        downloadAllVideoThmToDirectory(dir, ftp);
        ftp.await(DOWNLOAD_TOTAL_COMPLETE);
        // Read access is restored before the second listing, whose messages alone fill the map
        // after the clear.
        ini.setPermissionsFromString("rwxrwxrwx");
        ftp.messages.clear();
        downloadAllVideoThmToDirectory(dir, ftp);
        ftp.await(DOWNLOAD_TOTAL_COMPLETE);
        Map<String, WifiDeviceAlbumBean> videos = byName(ftp.objs(DOWNLOAD_ONE_COMPLETE));
        // v2 is left out as still recording; v3 has no ini line and no thumbnail but is still
        // expected in the listing.
        assertEquals(Arrays.asList("v1.mp4", "v3.mp4"), videos.keySet().stream().sorted().toList());
        WifiDeviceAlbumBean v1 = videos.get("v1.mp4");
        assertEquals("thumb v1", read(new File(dir, "img_thm_v1.jpg").getPath()));
        assertEquals(new File(dir, "img_thm_v1.jpg").getAbsolutePath(), v1.getLocalThumPath());
        // 12 comes from duration=12 in the video ini, which shows the refetched ini was parsed.
        assertEquals(12, v1.getDuration());
        assertEquals("mp4", v1.getFormat());
    }

    @Test
    public void downloadsSourceFiles() throws Exception {
        String dir = tmp.newFolder().getPath();
        // x.jpg does not exist on the server and b.jpg is made unreadable, giving two different
        // kinds of failure.
        WifiDeviceAlbumBean a = bean("a.jpg"), gone = bean("x.jpg"), refused = bean("b.jpg");
        ((FileEntry) ftp.files.getEntry("/picture/b.jpg")).setPermissionsFromString("-wx-wx-wx");
        downloadPictureSourceFiles(Arrays.asList(a, gone, refused), dir, ftp);
        ftp.await(DOWNLOAD_TOTAL_COMPLETE);
        assertEquals(Arrays.asList(a), ftp.objs(DOWNLOAD_ONE_COMPLETE));
        // Failures are expected in input order.
        assertEquals(Arrays.asList(gone, refused), ftp.objs(DOWNLOAD_ONE_FAIL));
        assertEquals("picture a", read(a.getLocalSourceFilePath()));
        // The downloaded file keeps its remote name in the target folder.
        assertEquals(new File(dir, "a.jpg").getAbsolutePath(), a.getLocalSourceFilePath());

        ftp.messages.clear();
        WifiDeviceAlbumBean v3 = bean("v3.mp4");
        downloadVideoSourceFiles(Arrays.asList(v3), dir, ftp);
        ftp.await(DOWNLOAD_TOTAL_COMPLETE);
        assertEquals("video three", read(v3.getLocalSourceFilePath()));
        assertEquals(100, ftp.objs(DOWNLOAD_ONE_PROGRESS).get(0));
    }

    @Test
    public void deletesFilesWithTheirThumbnails() throws Exception {
        WifiDeviceAlbumBean a = bean("a.jpg"), gone = bean("x.jpg");
        // Deleting a.jpg is expected to remove a.thm too, while x.jpg fails because it does not
        // exist.
        deletePictureSourceFiles(Arrays.asList(a, gone), ftp);
        ftp.await(DELETE_TOTAL_COMPLETE);
        assertEquals(Arrays.asList(a), ftp.objs(DELETE_ONE_COMPLETE));
        assertEquals(Arrays.asList(gone), ftp.objs(DELETE_ONE_FAIL));
        assertFalse(ftp.files.exists("/picture/a.jpg") || ftp.files.exists("/picture/a.thm"));
        // b.jpg remains, so only the listed beans are deleted.
        assertTrue(ftp.files.exists("/picture/b.jpg"));

        ftp.messages.clear();
        deleteVideoSourceFiles(Arrays.asList(bean("v1.mp4")), ftp);
        ftp.await(DELETE_TOTAL_COMPLETE);
        assertEquals(1, ftp.objs(DELETE_ONE_COMPLETE).size());
        assertFalse(ftp.files.exists("/video/v1.mp4") || ftp.files.exists("/video/v1.thm"));
    }

    @Test
    public void reportsUnreachableModuleAndStopsOnTeardown() throws Exception {
        // With nothing listening on the port, the job is expected to report CONNECT_FAIL rather
        // than hang.
        ftp.server.stop();
        getAllVideoCount(ftp);
        ftp.await(CONNECT_FAIL);

        // A new server on a new port, with the configuration pointed at it again.
        ftp = new ModuleFtp();
        String dir = tmp.newFolder().getPath();
        WifiDeviceAlbumBean v2 = bean("v2.mp4");
        downloadVideoSourceFiles(Arrays.asList(v2), dir, ftp);
        // Teardown comes right after the download starts; the test then expects a TEARDOWN
        // message, no local path on the bean and no file written.
        WifiDeviceAlbumUtils.teardown();
        ftp.await(TEARDOWN);
        assertNull(v2.getLocalSourceFilePath());
        assertFalse(new File(dir, "v2.mp4").exists());
    }
}
