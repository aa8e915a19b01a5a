/*
 * Runs FTP jobs against the device's video folder as Runnables meant for a worker thread, each
 * reporting back through an Android Handler with WifiDeviceAlbumUtils message codes. Every task
 * opens its own session by constructing VideoAlbumTasks, which passes "video" to FtpSession, then
 * connects, takes one directory listing and works only from that snapshot. One task deletes listed
 * videos with their .thm files, one counts videos, one builds a page of video entries with
 * downloaded thumbnails and details from an ini file, and one downloads whole videos. Both
 * download tasks write only inside folderPath, checked by isInFolder, and stop early when
 * WifiDeviceAlbumUtils.isNeedTeardown is set.
 */
package app.album;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.Util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is one FTP session; every nested task builds a fresh one per run and disconnects
 * it before returning.
 */
public class VideoAlbumTasks extends FtpSession {

    public VideoAlbumTasks() {
        super("video");
    }

    /**
     * Returns true when the canonical form of file sits anywhere below the canonical folderPath,
     * walking up its parent chain one level at a time. Canonicalizing both sides resolves "." and
     * ".." first, so for folderPath /a/b the file /a/b/c/x.jpg passes via /a/b/c then /a/b, while
     * /a/b/../x.jpg becomes /a/x.jpg and fails. The file itself need not exist; if
     * canonicalization throws, the result is false.
     */
    private static boolean isInFolder(String folderPath, File file) {
        try {
            // Resolving folderPath plus "." yields the folder itself in canonical form, the value
            // each ancestor is compared against.
            File base = new File(folderPath, ".").getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(base)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes each item's video from the device and, when that succeeds, its .thm thumbnail,
     * posting one result per item and then DELETE_TOTAL_COMPLETE.
     */
    public static class ThumbCheckTask implements Runnable {

        /**
         * Entries to delete; each needs a source file name, since it is read for every item while
         * the listing is non-empty.
         */
        public List<WifiDeviceAlbumBean> items;
        public Handler handler;

        public ThumbCheckTask(
                List<WifiDeviceAlbumBean> items,
                Handler handler
        ) {
            this.items = items;
            this.handler = handler;
        }

        @Override
        public void run() {
            FtpSession ftp = new VideoAlbumTasks();
            if (ftp.connect()) {
                FTPClient ftpClient = ftp.getClient();
                FTPFile[] files = ftp.listFiles();
                for (WifiDeviceAlbumBean remote : items) {
                    // With an empty or missing listing every item is skipped silently: no per-item
                    // message is sent, only the final DELETE_TOTAL_COMPLETE.
                    if (files != null && files.length > 0) {
                        String videoName = remote.getSourceFileName();
                        // replace swaps every ".mp4" in the name, so "a.mp4" gives "a.thm".
                        String thumbName = remote.getSourceFileName().replace(".mp4", ".thm");

                        try {
                            // Only the video delete decides success; the thumbnail delete's result
                            // is ignored, and an exception from either call is reported as
                            // DELETE_ONE_FAIL.
                            if (ftpClient.deleteFile(videoName)) {
                                ftpClient.deleteFile(thumbName);
                                Message message = new Message();
                                message.what = WifiDeviceAlbumUtils.DELETE_ONE_COMPLETE;
                                message.obj = remote;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = WifiDeviceAlbumUtils.DELETE_ONE_FAIL;
                                message.obj = remote;
                                handler.sendMessage(message);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = WifiDeviceAlbumUtils.DELETE_ONE_FAIL;
                            message.obj = remote;
                            handler.sendMessage(message);
                        }
                    }
                }
                // Sent after the loop whatever the per-item outcomes were.
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.DELETE_TOTAL_COMPLETE);

            } else {
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.CONNECT_FAIL);
            }
            ftp.disconnect();
        }
    }

    /**
     * Counts the .mp4 entries in the listing, leaving out any whose name plus ".idx" is also
     * listed, and posts the number as GET_TOTAL_COUNT.
     */
    public static class CountVideosTask implements Runnable {

        public Handler handler;

        public CountVideosTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            FtpSession ftp = new VideoAlbumTasks();
            if (ftp.connect()) {
                FTPFile[] files = ftp.listFiles();
                // Stays 0 when the listing is empty or missing, and 0 is still posted as a normal
                // count.
                int count = 0;
                if (files != null && files.length > 0) {

                    for (FTPFile file : files) {
                        String name = file.getName();
                        if (name.endsWith(".mp4")) {
                            // Counted first and taken back if an index entry turns up: for a.mp4,
                            // a.mp4.idx and b.mp4 the result is 1. Each video scans the whole
                            // listing, so the work grows with the square of its length.
                            count++;

                            // 有对应 .idx 文件的视频不计入
                            String idxName = name + ".idx";
                            for (FTPFile idxFile : files) {
                                if (idxName.equals(idxFile.getName())) {
                                    count--;
                                    break;
                                }
                            }
                        }
                    }

                }
                Message message = new Message();
                // The count is boxed to an Integer in obj; the receiver reads it from there.
                message.obj = count;
                message.what = WifiDeviceAlbumUtils.GET_TOTAL_COUNT;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.CONNECT_FAIL);
            }
            ftp.disconnect();
        }
    }

    /**
     * Builds the video list from the listing, cuts the requested page from it, and for each video
     * on the page downloads its .thm thumbnail into folderPath and fills in details from the
     * device's ini file, posting the entry as DOWNLOAD_ONE_COMPLETE.
     */
    public static class LoadThumbTask implements Runnable {

        public Handler handler;
        /**
         * Local folder for both the ini copy and the thumbnails; it must already exist for the
         * writes to succeed.
         */
        public String folderPath;
        public int startIndex;
        public int endIndex;

        public LoadThumbTask(
                String folderPath,
                int startIndex,
                int endIndex,
                Handler handler
        ) {
            this.folderPath = folderPath;
            this.handler = handler;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        @Override
        public void run() {
            FtpSession ftp = new VideoAlbumTasks();
            if (ftp.connect()) {
                FTPClient ftpClient = ftp.getClient();
                FTPFile[] files = ftp.listFiles();
                // With an empty or missing listing no entry is posted, only
                // DOWNLOAD_TOTAL_COMPLETE.
                if (files != null && files.length > 0) {

                    // The ini is fetched only when no local copy exists, so a file already in
                    // folderPath is reused across runs. A failed transfer keeps no copy.
                    File info = new File(folderPath, "video_file_information.ini");
                    if (!info.exists()) {
                        for (FTPFile file : files) {
                            if ("video_file_information.ini".equals(file.getName())) {
                                boolean fetched = false;
                                try (FileOutputStream fos = new FileOutputStream(info)) {
                                    // fetched stays false when retrieveFile throws, and
                                    // try-with-resources closes the stream before the delete below
                                    // runs.
                                    fetched = ftpClient.retrieveFile(file.getName(), fos);
                                    fos.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (!fetched) {
                                    info.delete();
                                }
                            }
                        }
                    }

                    List<WifiDeviceAlbumBean> videos = new ArrayList<>();
                    // Walking the listing backwards stores videos in reverse listing order, and
                    // the page indexes below refer to that order.
                    for (int i = files.length - 1; i >= 0; i--) {
                        FTPFile file = files[i];
                        String name = file.getName();
                        WifiDeviceAlbumBean bean;
                        // Only names ending in .mp4 become entries; their size comes from the
                        // listing.
                        if (name.endsWith(".mp4")) {
                            bean = new WifiDeviceAlbumBean();
                            bean.setSourceFileName(name);
                            bean.setSourceFileSize(file.getSize());
                            videos.add(bean);

                            String idxName = name + ".idx";
                            for (FTPFile idxFile : files) {
                                if (idxName.equals(idxFile.getName())) {
                                    // A video with a companion name plus ".idx" entry is dropped
                                    // again, the same rule CountVideosTask applies, so
                                    // videos.size() equals the count that task reports for the
                                    // same listing.
                                    videos.remove(bean);
                                    break;
                                }
                            }
                        }
                    }

                    List<WifiDeviceAlbumBean> page = new ArrayList<>();
                    // Both indexes are inclusive and clipped to videos.size(). For example, 10..19
                    // over 15 videos gives items 10..14. If either index is -1, every video is
                    // taken.
                    if (startIndex != -1 && endIndex != -1) {
                        for (
                                int i = startIndex;
                                i <= endIndex && i < videos.size();
                                i++
                        ) {
                            page.add(videos.get(i));
                        }
                    } else {
                        page.addAll(videos);
                    }

                    for (WifiDeviceAlbumBean remote : page) {
                        // Checked before each entry: on teardown the session is closed here and
                        // TEARDOWN replaces DOWNLOAD_TOTAL_COMPLETE, because the return skips both
                        // the final message and the closing disconnect.
                        if (WifiDeviceAlbumUtils.isNeedTeardown) {
                            ftp.disconnect();
                            handler.sendEmptyMessage(WifiDeviceAlbumUtils.TEARDOWN);
                            return;
                        }

                        String videoName = remote.getSourceFileName();
                        String thumbName = remote.getSourceFileName().replace(".mp4", ".thm");

                        // For "a.mp4" the local thumbnail is img_thm_a.jpg inside folderPath.
                        String localThumbName = "img_thm_" + remote.getSourceFileName().replace(".mp4", ".jpg");
                        File localThumbFile = new File(folderPath, localThumbName);

                        // The thumbnail is fetched only if the listing holds the matching .thm
                        // name and the local path stays inside folderPath; otherwise
                        // setLocalThumPath is not called, but the entry is still reported.
                        FTPFile thumbFile = null;
                        for (FTPFile deviceFile : files) {
                            if (thumbName.equals(deviceFile.getName())) {
                                thumbFile = deviceFile;
                                break;
                            }
                        }
                        if (thumbFile != null && isInFolder(folderPath, localThumbFile)) {
                            FileOutputStream fos = null;
                            InputStream is = null;
                            try {
                                // Passive mode has the client open the data connection to the
                                // server, and turning off remote verification lets that connection
                                // come from a host other than the control connection's.
                                ftpClient.enterLocalPassiveMode();
                                ftpClient.setRemoteVerificationEnabled(false);

                                fos = new FileOutputStream(localThumbFile);

                                is = ftpClient.retrieveFileStream(thumbFile.getName());
                                byte[] buffer = new byte[1024];
                                long current = 0L;
                                long total = thumbFile.getSize();
                                int len;

                                while ((len = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);

                                    current += len;
                                    // Percent of the listed size received so far, truncated: 512
                                    // of 2048 bytes gives 25. One message goes out per buffer read
                                    // of up to 1024 bytes.
                                    int progress = (int) ((current / (double) total) * 100);
                                    Message message = new Message();
                                    message.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_PROGRESS;
                                    message.obj = progress;
                                    handler.sendMessage(message);
                                }

                                fos.flush();
                                fos.close();
                                is.close();

                                // Commons Net needs this after a stream transfer to read the
                                // closing reply and free the session for the next command in this
                                // loop.
                                ftpClient.completePendingCommand();

                                // Set only after completePendingCommand() returns, so any exception above leaves the
                                // path unset.
                                remote.setLocalThumPath(localThumbFile.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Closing quietly lets the loop continue with the details lookup
                                // and the next entry.
                                Util.closeQuietly(fos);
                                Util.closeQuietly(is);
                            }
                        }

                        // The ini is read afresh for every entry. If no local copy exists the
                        // reader throws, the error is caught, and the entry goes out without
                        // details.
                        try (BufferedReader br = new BufferedReader(new FileReader(info))) {
                            String line;
                            while
                            (((line = br.readLine()) != null)) {
                                // The first line containing the video name anywhere is taken as
                                // its record.
                                if (line.contains(videoName)) {
                                    // Each value runs from just after its key to the next ";", and
                                    // 16 is the length of "resolving_power=". For a line such as
                                    // "a.mp4;resolving_power=1920x1080;date=X;duration=12;format=Y;"
                                    // this yields 1920x1080, X, 12 and Y.
                                    int pre_resolution = line.indexOf("resolving_power=") + 16;
                                    String resolution = line.substring(pre_resolution, line.indexOf(";", pre_resolution));
                                    int pre_date = line.indexOf("date=") + "date=".length();
                                    String date = line.substring(pre_date, line.indexOf(";", pre_date));
                                    int pre_duration = line.indexOf("duration=") + "duration=".length();
                                    String duration = line.substring(pre_duration, line.indexOf(";", pre_duration));
                                    int pre_format = line.indexOf("format=") + "format=".length();
                                    String format = line.substring(pre_format, line.indexOf(";", pre_format));

                                    remote.setResolvingPower(resolution);
                                    remote.setDate(date);
                                    remote.setFormat(format);
                                    // The three string setters run first, so a duration that fails
                                    // to parse still leaves them set; the exception is caught
                                    // below.
                                    if (!TextUtils.isEmpty(duration)) {
                                        remote.setDuration(Integer.parseInt(duration));
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Sent for every page entry, whether or not the thumbnail or details were
                        // found.
                        Message message = new Message();
                        message.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_COMPLETE;
                        message.obj = remote;
                        handler.sendMessage(message);
                    }
                }
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.DOWNLOAD_TOTAL_COMPLETE);

            } else {
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.CONNECT_FAIL);
            }
            ftp.disconnect();
        }
    }

    /**
     * Downloads each item's full video into folderPath under its device name, posting progress per
     * buffer and one success or failure message per item, then DOWNLOAD_TOTAL_COMPLETE.
     */
    public static class DownloadTask implements Runnable {
        public List<WifiDeviceAlbumBean> items;
        public String folderPath;
        public Handler handler;

        public DownloadTask(
                List<WifiDeviceAlbumBean> items,
                String folderPath,
                Handler handler
        ) {
            this.items = items;
            this.folderPath = folderPath;
            this.handler = handler;
        }

        @Override
        public void run() {
            FtpSession ftp = new VideoAlbumTasks();
            if (ftp.connect()) {
                FTPClient ftpClient = ftp.getClient();
                FTPFile[] files = ftp.listFiles();
                for (WifiDeviceAlbumBean remote : items) {
                    if (files != null && files.length > 0) {
                        FTPFile file = null;
                        for (FTPFile deviceFile : files) {
                            // Exact name match against the listing; an item absent from it fails
                            // without any transfer.
                            if (remote.getSourceFileName().equals(deviceFile.getName())) {
                                file = deviceFile;
                                break;
                            }
                        }
                        // A source name with path parts such as "../" could resolve outside
                        // folderPath; isInFolder rejects it before any local file is created.
                        File localFile = new File(folderPath, remote.getSourceFileName());
                        if (file != null && isInFolder(folderPath, localFile)) {
                            FileOutputStream fos = null;
                            InputStream is = null;
                            try {
                                ftpClient.enterLocalPassiveMode();

                                ftpClient.setRemoteVerificationEnabled(false);

                                long start = System.currentTimeMillis();

                                // Opening the output creates or truncates the local file, which is
                                // why each failure below deletes it.
                                fos = new FileOutputStream(localFile);
                                is = ftpClient.retrieveFileStream(file.getName());
                                // A file the device refuses to send gives no stream.
                                if (is == null) {
                                    throw new IOException(ftpClient.getReplyString());
                                }
                                byte[] buffer = new byte[1024];
                                long current = 0L;
                                long total = file.getSize();
                                int len;

                                while ((len = is.read(buffer)) != -1) {
                                    // Checked once per buffer so a teardown interrupts even a long
                                    // transfer; the partial file is removed and no
                                    // DOWNLOAD_TOTAL_COMPLETE follows.
                                    if (WifiDeviceAlbumUtils.isNeedTeardown) {
                                        localFile.delete();

                                        fos.close();
                                        is.close();
                                        ftp.disconnect();

                                        handler.sendEmptyMessage(WifiDeviceAlbumUtils.TEARDOWN);
                                        return;
                                    }

                                    fos.write(buffer, 0, len);
                                    current += len;

                                    // total is the listed size; progress truncates, so 1000 of
                                    // 3000 bytes gives 33.
                                    int progress = (int) ((current / (double) total) * 100);
                                    Message message = new Message();
                                    message.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_PROGRESS;
                                    message.obj = progress;
                                    handler.sendMessage(message);
                                }

                                fos.flush();
                                fos.close();
                                is.close();

                                // Needed after a stream transfer before the session can start the
                                // next item's transfer in this loop.
                                ftpClient.completePendingCommand();

                                // Logs elapsed milliseconds and the size of the saved file.
                                LogUtils.print("下载完成：", System.currentTimeMillis() - start, localFile.length());
                                // Only a completed transfer records the local path.
                                remote.setLocalSourceFilePath(localFile.getAbsolutePath());

                                Message message = new Message();
                                message.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_COMPLETE;
                                message.obj = remote;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Util.closeQuietly(fos);
                                Util.closeQuietly(is);
                                // Any I/O failure, including a refused transfer, removes the
                                // partial file so no truncated video stays behind.
                                localFile.delete();
                                Message message = new Message();
                                message.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_FAIL;
                                message.obj = remote;
                                handler.sendMessage(message);
                            }
                        } else {
                            // Reached when the name is not listed or the local path falls outside
                            // folderPath.
                            Message message = new Message();
                            message.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_FAIL;
                            message.obj = remote;
                            handler.sendMessage(message);
                        }
                    } else {
                        // A missing or empty listing fails every item one by one.
                        Message message = new Message();
                        message.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_FAIL;
                        message.obj = remote;
                        handler.sendMessage(message);
                    }
                }
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.DOWNLOAD_TOTAL_COMPLETE);

            } else {
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.CONNECT_FAIL);
            }
            ftp.disconnect();
        }

    }
}
