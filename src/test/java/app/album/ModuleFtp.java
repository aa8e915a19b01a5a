/*
 * Builds an in-memory Unix file system, starts the fake FTP server on a port the OS picks, and
 * sets ConfigureInfo's host and port to it before any job runs. As a Handler on the main looper,
 * it keeps a copy of each message in messages. await pumps that looper until a given code appears,
 * and objs filters the recorded messages by code. Tests change files directly to alter what the
 * server serves.
 */
package app.album;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valdelix.baselibrary.model.ConfigureInfo;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera module's FTP server for tests (MockFtpServer on 127.0.0.1, pointed at by
 * ConfigureInfo) holding a picture/ and a video/ album, and a main-thread Handler that records
 * what the jobs report.
 */
public class ModuleFtp extends Handler {
    /**
     * Shared with the server, so permission changes made in a test apply to the next request.
     */
    public final UnixFakeFileSystem files = new UnixFakeFileSystem();
    public final FakeFtpServer server = new FakeFtpServer();
    public final List<Message> messages = new ArrayList<>();

    public ModuleFtp() throws InterruptedException {
        super(Looper.getMainLooper());
        files.add(new DirectoryEntry("/picture"));
        files.add(new FileEntry("/picture/a.jpg", "picture a"));
        files.add(new FileEntry("/picture/a.thm", "thumb a"));
        files.add(new FileEntry("/picture/b.jpg", "picture b"));
        files.add(new FileEntry("/picture/b.thm", "thumb b"));
        files.add(new FileEntry("/picture/c.jpg", "picture c"));
        files.add(new FileEntry("/picture/photo_file_information.ini",
                "name=a.jpg;resolving_power=1920x1080;date=2024-05-01 10:00;format=jpg;\n"
                        + "name=b.jpg;resolving_power=1280x720;date=2024-05-02 11:00;format=jpg;\n"));
        files.add(new DirectoryEntry("/video"));
        files.add(new FileEntry("/video/v1.mp4", "video one"));
        files.add(new FileEntry("/video/v1.thm", "thumb v1"));
        files.add(new FileEntry("/video/v2.mp4", "video two, still recording"));
        files.add(new FileEntry("/video/v2.mp4.idx", "index"));
        files.add(new FileEntry("/video/v3.mp4", "video three"));
        files.add(new FileEntry("/video/video_file_information.ini",
                "name=v1.mp4;resolving_power=1280x720;date=2024-05-03 12:00;duration=12;format=mp4;\n"));
        // User ftp, needing no password, with home at /, so the album paths resolve from the root.
        UserAccount user = new UserAccount("ftp", "", "/");
        user.setPasswordRequiredForLogin(false);
        server.addUserAccount(user);
        server.setFileSystem(files);
        // Port 0 asks for a free port, and the real one is read back after start.
        server.setServerControlPort(0);
        server.start();
        while (!server.isStarted()) Thread.sleep(10);
        ConfigureInfo.FTP_HOST = "127.0.0.1";
        ConfigureInfo.FTP_PORT = server.getServerControlPort();
    }

    @Override
    public void handleMessage(Message msg) {
        // The copy is needed because the looper recycles the original after dispatch, which clears
        // its fields.
        messages.add(Message.obtain(msg));
    }

    /** Runs the main looper until a message with this code has come, and returns every obj of that code so far. */
    public List<Object> await(int what) throws InterruptedException {
        // Up to 1000 rounds of idling plus a 10 ms sleep, roughly 10 s, before failing; the sleep
        // gives background threads time to post.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!objs(what).isEmpty()) return objs(what);
            Thread.sleep(10);
        }
        fail("no message " + what + " in " + messages.size() + " messages");
        // Never reached, since fail throws AssertionError.
        return null;
    }

    /**
     * Objects in arrival order, with null for any message sent without one.
     */
    public List<Object> objs(int what) {
        List<Object> objs = new ArrayList<>();
        for (Message msg : messages) {
            if (msg.what == what) objs.add(msg.obj);
        }
        return objs;
    }
}
