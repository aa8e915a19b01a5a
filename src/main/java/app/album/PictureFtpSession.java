/*
 * Runs the photo-album jobs against the device's picture folder, each one a Runnable that reports
 * its results to an Android Handler. Every task opens its own PictureFtpSession, reads the folder
 * listing once and works from that array. It then sends one message per item, followed by one
 * total message (or CONNECT_FAIL), and disconnects. ListTask builds album entries from .jpg names
 * with thumbnails and details from an info file, ThumbnailCheckTask deletes images with their
 * thumbnails, DownloadTask copies full images into local storage, and CountTask counts .jpg
 * entries.
 */
package app.album;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.Util;

import android.os.Handler;
import android.os.Message;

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

public class PictureFtpSession extends FtpSession {
    /**
     * Every task works in the remote folder "picture", which connect() enters.
     */
    public PictureFtpSession() {
        super("picture");
    }

    /**
     * Accepts only a single entry name, rejecting null, empty, "." and ".." and any name holding
     * '/' or the local separator. Both download paths check it before a remote name becomes a
     * local file name inside localDir, so the written file stays a direct child of that folder.
     */
    private static boolean isPlainName(String name) {
        return name != null && !name.isEmpty()
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * 获取远程图片列表及缩略图
     */
    public static class ListTask implements Runnable{
        public Handler handler;
        public String localDir;
        public int startIndex;
        public int endIndex;

        /**
         * localDir is the local folder for the info file and the
         * thumbnails. startIndex and endIndex are inclusive positions among .jpg names, counted
         * from the end of the listing. A -1 in either one lists every .jpg.
         */
        public ListTask(String targetFilePath,int startIndex,int endIndex,Handler handler){
            this.localDir = targetFilePath;
            this.handler = handler;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
        @Override
        public void run() {
            // A fresh session for each run, so tasks on different threads do not share one
            // FTPClient.
            FtpSession session = new PictureFtpSession();
            //连接FTP Server
            if(session.connect()){
                FTPClient client = session.getClient();
                //获取文件列表
                FTPFile[] listFiles = session.listFiles();
                // An empty or failed listing skips all per-entry work, but DOWNLOAD_TOTAL_COMPLETE
                // is still sent below.
                if (listFiles != null && listFiles.length > 0) {
                    //获取信息文件
                    File info = new File(localDir, "photo_file_information.ini");
                    // The info file is fetched only when no local copy exists, so an existing copy
                    // is reused as is. A failed transfer keeps no copy.
                    if (!info.exists()){
                        for (FTPFile deviceFile : listFiles) {
                            if ("photo_file_information.ini".equals(deviceFile.getName())) {
                                boolean fetched = false;
                                //创建输出流
                                try (FileOutputStream out = new FileOutputStream(info)) {
                                    //开始下载
                                    fetched = client.retrieveFile(deviceFile.getName(), out);
                                    out.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (!fetched) {
                                    info.delete();
                                }
                            }
                        }
                    }
                    //处理获取的文件列表
                    List<WifiDeviceAlbumBean> albumBeanList = new ArrayList<>();
                    //分页处理
                    if (startIndex != -1 && endIndex != -1) {
                        // count is the position among .jpg names only, walking from the last entry
                        // back, so other files take no slot. Example: a listing of a.jpg, a.thm,
                        // b.jpg, c.jpg with start 0 and end 1 keeps c.jpg (0) and b.jpg (1) and
                        // skips a.jpg (2). The loop still walks the whole array.
                        int count = 0;
                        for (int i = listFiles.length - 1; i >= 0; i--) {
                            FTPFile deviceFile = listFiles[i];
                            String fileName = deviceFile.getName();
                            //只要.jpg格式文件
                            if (fileName.endsWith(".jpg")){
                                if (count >= startIndex && count <= endIndex) {
                                    WifiDeviceAlbumBean albumBean = new WifiDeviceAlbumBean();
                                    albumBean.setSourceFileName(fileName);
                                    albumBean.setSourceFileSize(deviceFile.getSize());
                                    albumBeanList.add(albumBean);
                                }
                                count++;
                            }
                        }
                    } else {
                        // Same reverse walk with no bounds, so the entries run from the end of the
                        // listing to its start.
                        for (int i = listFiles.length - 1; i >= 0; i--) {
                            FTPFile deviceFile = listFiles[i];
                            String fileName = deviceFile.getName();
                            //只要.jpg格式文件
                            if (fileName.endsWith(".jpg")){
                                WifiDeviceAlbumBean albumBean = new WifiDeviceAlbumBean();
                                albumBean.setSourceFileName(fileName);
                                albumBean.setSourceFileSize(deviceFile.getSize());
                                albumBeanList.add(albumBean);
                            }
                        }
                    }
                    // Each entry is reported on its own, so a failed thumbnail or detail step
                    // still yields a message for that entry.
                    for (WifiDeviceAlbumBean albumBean : albumBeanList) {
                        // The teardown flag is checked once per entry, before its thumbnail. When
                        // it is set, the session is closed here and the return skips both
                        // DOWNLOAD_TOTAL_COMPLETE and the closing disconnect below.
                        if (WifiDeviceAlbumUtils.isNeedTeardown){
                            session.disconnect();
                            handler.sendEmptyMessage(WifiDeviceAlbumUtils.TEARDOWN);
                            return;
                        }
                        String imgName = albumBean.getSourceFileName();
                        //设备上的缩略图文件名
                        String thumbName = imgName.replace(".jpg", ".thm");
                        //本地缩略图文件名
                        String outFileName = "img_thm_" + imgName;
                        File localThumbFile = new File(localDir, outFileName);
                        //判断缩略图文件是否存在
                        FTPFile thumbFile = null;
                        // Thumbnail presence is checked against the listing taken at the start,
                        // not by a fresh query.
                        for (FTPFile deviceFile : listFiles) {
                            if (thumbName.equals(deviceFile.getName())) {
                                thumbFile = deviceFile;
                                break;
                            }
                        }
                        if (thumbFile != null && isPlainName(imgName)) {
                            // Declared outside the try so the catch can close whichever stream was
                            // opened; either may still be null there.
                            FileOutputStream out = null;
                            InputStream inputStream = null;
                            try {
                                // Passive mode is re-entered before each data transfer; turning
                                // remote verification off lets the data connection come from a
                                // host other than the control one.
                                client.enterLocalPassiveMode();
                                client.setRemoteVerificationEnabled(false);
                                out = new FileOutputStream(localThumbFile);
                                long total = 0;
                                inputStream = client.retrieveFileStream(thumbFile.getName());
                                byte[] bbuf = new byte[1024];
                                long target = thumbFile.getSize();
                                int length;
                                while ((length = inputStream.read(bbuf)) != -1) {
                                    out.write(bbuf, 0, length);
                                    total += length;
                                    // Percent of this one file, measured against the size from the
                                    // listing; for example, 512 of 2048 bytes gives 25.
                                    int progress = (int) ((double) total / target * 100.0);
                                    Message msg = new Message();
                                    msg.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_PROGRESS;
                                    msg.obj = progress;
                                    handler.sendMessage(msg);
                                }
                                out.flush();
                                out.close();
                                inputStream.close();
                                // retrieveFileStream leaves the transfer reply pending;
                                // completePendingCommand reads it so the next command on this
                                // control connection gets its own reply. The streams are closed
                                // first.
                                client.completePendingCommand();
                                // Set only when the whole copy finished without an exception;
                                // otherwise localThumPath stays unset and the entry is still
                                // reported.
                                albumBean.setLocalThumPath(localThumbFile.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.closeQuietly(out);
                                Util.closeQuietly(inputStream);
                            }
                        }

                        // 从信息文件中找出图片的详细信息
                        // If the info file is absent, FileReader throws; this is caught below
                        // and leaves the three fields unset.
                        try (BufferedReader reader = new BufferedReader(new FileReader(info))) {
                            String tempString;
                            while ((tempString = reader.readLine()) != null) {
                                // The first line containing the image name supplies the details,
                                // and the break ignores any later match.
                                if (tempString.contains(imgName)) {
                                    // 16, 5 and 7 are the lengths of "resolving_power=", "date="
                                    // and "format=", so each value starts right after its key and
                                    // runs to the next ';'. Example: in
                                    // "resolving_power=X;date=Y;format=Z;" the values are X, Y and
                                    // Z.
                                    int start = tempString.indexOf("resolving_power=") + 16;
                                    int end = tempString.indexOf(";",start);
                                    String resolvingPower = tempString.substring(start, end);
                                    int dateStart = tempString.indexOf("date=") + 5;
                                    int dateEnd = tempString.indexOf(";",dateStart);
                                    String date = tempString.substring(dateStart, dateEnd);
                                    int formatStart = tempString.indexOf("format=") + 7;
                                    int formatEnd = tempString.indexOf(";",formatStart);
                                    String format = tempString.substring(formatStart, formatEnd);
                                    // The three setters run only after all three substrings
                                    // succeed, so a throw from a missing ';' leaves all three
                                    // fields unset.
                                    albumBean.setResolvingPower(resolvingPower);
                                    albumBean.setDate(date);
                                    albumBean.setFormat(format);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent whether or not the thumbnail or details were found; it carries the
                        // same bean object the list built.
                        Message msg = new Message();
                        msg.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_COMPLETE;
                        msg.obj = albumBean;
                        handler.sendMessage(msg);
                    }
                }
                // Sent after the last entry, and also when the listing was null or empty.
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.DOWNLOAD_TOTAL_COMPLETE);
            }else {
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.CONNECT_FAIL);
            }
            //断开FTP Server
            session.disconnect();
        }
    }

    /**
     * 依次处理设备上的图片及其缩略图，并报告每张图片的结果
     */
    public static class ThumbnailCheckTask implements Runnable{
        /**
         * Entries whose source files are deleted from the device; only getSourceFileName is read
         * from each one.
         */
        public List<WifiDeviceAlbumBean> beans;
        public Handler handler;

        public ThumbnailCheckTask(List<WifiDeviceAlbumBean> beans,Handler handler){
            this.beans = beans;
            this.handler = handler;
        }
        @Override
        public void run() {
            FtpSession session = new PictureFtpSession();
            //连接FTP Server
            if(session.connect()){
                FTPClient client = session.getClient();
                //获取文件列表
                FTPFile[] listFiles = session.listFiles();
                for (WifiDeviceAlbumBean bean : beans) {
                    // The listing is only a gate here. When it is null or empty, no entry is tried
                    // and no per-entry message is sent, only DELETE_TOTAL_COMPLETE. Names are not
                    // looked up in it; the server's reply decides each delete.
                    if (listFiles != null && listFiles.length > 0) {
                        String imgName = bean.getSourceFileName();
                        // For example, IMG1.jpg gives IMG1.thm, which is deleted only after the
                        // image itself was deleted.
                        String thumbName = bean.getSourceFileName().replace(".jpg", ".thm");
                        try {
                            // Only the result for the image name picks the message. The deleteFile result
                            // for the .thm name does not affect it, and an IOException from either
                            // call reports 9030.
                            if (client.deleteFile(imgName)){
                                client.deleteFile(thumbName);
                                Message msg = new Message();
                                msg.what = WifiDeviceAlbumUtils.DELETE_ONE_COMPLETE;
                                msg.obj = bean;
                                handler.sendMessage(msg);
                            }else {
                                Message msg = new Message();
                                msg.what = WifiDeviceAlbumUtils.DELETE_ONE_FAIL;
                                msg.obj = bean;
                                handler.sendMessage(msg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = WifiDeviceAlbumUtils.DELETE_ONE_FAIL;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }
                }
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.DELETE_TOTAL_COMPLETE);
            }else {
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.CONNECT_FAIL);
            }
            //断开FTP Server
            session.disconnect();
        }
    }

    /**
     * 文件下载至手机
     */
    public static class DownloadTask implements Runnable{
        public Handler handler;
        public List<WifiDeviceAlbumBean> beans;
        public String localDir;

        public DownloadTask(List<WifiDeviceAlbumBean> beans,String localDir,Handler handler){
            this.beans = beans;
            this.localDir = localDir;
            this.handler = handler;
        }
        @Override
        public void run() {
            FtpSession session = new PictureFtpSession();
            //连接FTP Server
            if(session.connect()){
                FTPClient client = session.getClient();
                // The listing is read once. A bean is downloaded only if its name equals an
                // entry's name exactly.
                FTPFile[] listFiles = session.listFiles();
                for (WifiDeviceAlbumBean bean : beans) {
                    if (listFiles != null && listFiles.length > 0) {
                        FTPFile remoteFile = null;
                        for (FTPFile deviceFile : listFiles) {
                            if (bean.getSourceFileName().equals(deviceFile.getName())) {
                                remoteFile = deviceFile;
                                break;
                            }
                        }
                        // The local copy keeps the remote name directly inside localDir;
                        // FileOutputStream overwrites any existing file of that name.
                        File fileDown = new File(localDir,bean.getSourceFileName());
                        if (remoteFile != null && isPlainName(bean.getSourceFileName())) {
                            FileOutputStream out = null;
                            InputStream inputStream = null;
                            try {
                                client.enterLocalPassiveMode();
                                client.setRemoteVerificationEnabled(false);
                                long startTime = System.currentTimeMillis();
                                // The local file is created before the stream is requested, so a
                                // refused transfer still needs the delete in the catch.
                                out = new FileOutputStream(fileDown);
                                inputStream = client.retrieveFileStream(remoteFile.getName());
                                // A file the device refuses to send gives no stream.
                                if (inputStream == null) {
                                    throw new IOException(client.getReplyString());
                                }
                                byte[] bbuf = new byte[1024];
                                long total = 0;
                                int length;
                                long target = remoteFile.getSize();
                                while ((length = inputStream.read(bbuf)) != -1) {
                                    // Checked once per chunk of up to 1 KB. On teardown the
                                    // partial file is deleted and the session closed, and the
                                    // return skips the remaining beans and
                                    // DOWNLOAD_TOTAL_COMPLETE.
                                    if (WifiDeviceAlbumUtils.isNeedTeardown){
                                        fileDown.delete();
                                        out.close();
                                        inputStream.close();
                                        session.disconnect();
                                        handler.sendEmptyMessage(WifiDeviceAlbumUtils.TEARDOWN);
                                        return;
                                    }
                                    out.write(bbuf, 0, length);
                                    total += length;
                                    // The same per-file percent as in ListTask; progress messages
                                    // carry only this integer, not the bean.
                                    int progress = (int) ((double) total / target * 100.0);
                                    Message msg = new Message();
                                    msg.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_PROGRESS;
                                    msg.obj = progress;
                                    handler.sendMessage(msg);
                                }
                                out.flush();
                                //关闭文件流
                                out.close();
                                inputStream.close();
                                client.completePendingCommand();
                                LogUtils.print("下载完成：",System.currentTimeMillis() - startTime,fileDown.length());
                                // Set only after the full copy and completePendingCommand(). An IOException at any
                                // step reports 9020 instead.
                                bean.setLocalSourceFilePath(fileDown.getAbsolutePath());
                                Message msg = new Message();
                                msg.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_COMPLETE;
                                msg.obj = bean;
                                handler.sendMessage(msg);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Util.closeQuietly(out);
                                Util.closeQuietly(inputStream);
                                // Removes the partial or empty local file so that a failed bean
                                // leaves nothing at fileDown.
                                fileDown.delete();
                                Message msg = new Message();
                                msg.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_FAIL;
                                msg.obj = bean;
                                handler.sendMessage(msg);
                            }
                        }else {
                            // Reached when the name is missing from the listing or fails
                            // isPlainName; no local file was created in this case.
                            Message msg = new Message();
                            msg.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_FAIL;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }else {
                        // With a null or empty listing every bean gets its own failure message,
                        // unlike ThumbnailCheckTask, which sends nothing per entry.
                        Message msg = new Message();
                        msg.what = WifiDeviceAlbumUtils.DOWNLOAD_ONE_FAIL;
                        msg.obj = bean;
                        handler.sendMessage(msg);
                    }
                }
                // Sent once the loop over all beans ends.
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.DOWNLOAD_TOTAL_COMPLETE);
            }else {
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.CONNECT_FAIL);
            }
            //断开FTP Server
            session.disconnect();
        }
    }

    /**
     * 获取远程图片数量
     */
    public static class CountTask implements Runnable{
        public Handler handler;

        public CountTask(Handler handler){
            this.handler = handler;
        }

        @Override
        public void run() {
            FtpSession session = new PictureFtpSession();
            if(session.connect()){
                FTPFile[] listFiles = session.listFiles();
                // Only names ending in ".jpg" are counted, so thumbnails and the info file are
                // left out. An empty or failed listing yields 0 rather than CONNECT_FAIL.
                int count = 0;
                if (listFiles != null && listFiles.length > 0) {
                    for (FTPFile listFile : listFiles) {
                        //只获取sourceFile，不取缩略图
                        if (listFile.getName().endsWith(".jpg")) {
                            count++;
                        }
                    }
                }
                Message msg = new Message();
                // The count travels as a boxed Integer in obj, tagged GET_TOTAL_COUNT.
                msg.obj = count;
                msg.what = WifiDeviceAlbumUtils.GET_TOTAL_COUNT;
                handler.sendMessage(msg);
            }else {
                handler.sendEmptyMessage(WifiDeviceAlbumUtils.CONNECT_FAIL);
            }
            // Also runs after a failed connect; disconnect() acts only while the client reports it
            // is connected.
            session.disconnect();
        }
    }
}
