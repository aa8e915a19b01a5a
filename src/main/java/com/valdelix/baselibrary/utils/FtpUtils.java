/*
 * Transfers files to and from an FTP server at ConfigureInfo's host and port over one static
 * FTPClient, logging in as user "ftp". connect() opens the connection and logs in. The upload
 * methods call it themselves when the client is not connected and then call themselves again; the
 * download and listing methods expect an open connection and a suitable working directory.
 * currentDir is this class's own record of the remote working directory, and listRemoteFiles
 * compares against it to decide whether to change directory. Downloads are written to the public
 * DCIM directory and report through a Handler; the network work runs on the calling thread, with
 * no locking around the shared client.
 */
package com.valdelix.baselibrary.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtils {

    /**
     * Message codes sent by downloadFileWithProgress. Uploads report with WifiDeviceUpgradeUtils'
     * codes instead: UPLOAD_PROGRESS, UPLOAD_COMPLETE and UPLOAD_FAIL.
     */
    public static final int PROGRESS_WHAT = 9002;
    public static final int DOWNLOAD_COMPLETE_WHAT = 9003;
    public static final int DOWNLOAD_FAILED_WHAT = 9004;

    private static final String PATH_SEPARATOR = "/";

    private static final String FTP_USER = "ftp";
    private static String ftpPassword;

    /**
     * The one connection every method uses. A call that disconnects it, as uploadFileWithProgress
     * does at its end, leaves the other methods without a connection until connect() runs again.
     */
    private static FTPClient FTP_CLIENT = new FTPClient();

    /**
     * Forms in use: "" after connect() and uploadFileWithProgress, an absolute path such as "/x"
     * or "/x/img" during uploadFile, and a bare name such as "picture" or "video" after
     * listRemoteFiles.
     */
    private static String currentDir = "";

    /**
     * Lists the "picture" directory, which also moves the working directory there, and walks the
     * names from last to first, logging each one that is not an image; "DOWNLOAD_COMPLETE" is
     * logged once when the listing is non-empty.
     */
    public static void checkPictures(final Handler handler) {
        FTPFile[] deviceFiles = listRemoteFiles("picture");
        if (deviceFiles != null && deviceFiles.length > 0) {
            //倒序遍历
            for (int i = deviceFiles.length-1; i >= 0; i--) {
                String fileName = deviceFiles[i].getName();
                // The suffix test is case-sensitive, so "A.JPG" counts as not a picture.
                if (!(fileName.endsWith(".jpg")
                        || fileName.endsWith(".png")
                        || fileName.endsWith(".bmp"))) {
                    LogUtils.print("不是照片 跳过", fileName);
                    continue;
                }
            }

            LogUtils.i("DOWNLOAD_COMPLETE");
        }
    }

    /**
     * 上传文件到根目录，并通过handler发送进度和结果
     *
     * @param file 要上传的文件
     * @param handler 接收进度(1001)、成功(1005)、失败(1010)消息
     */
    public static void uploadFileWithProgress(final File file, final Handler handler) {
        // When not connected, it connects and calls itself once more, or sends UPLOAD_FAIL if
        // connecting fails. When connected, the finally block disconnects and then sends exactly
        // one of UPLOAD_COMPLETE or UPLOAD_FAIL, so a later call starts with a new connection.
        boolean success = false;
        if (isConnected()) {
            try {
                //切到根目录
                currentDir = "";
                FTP_CLIENT.setFileType(FTP.BINARY_FILE_TYPE);
                FTP_CLIENT.enterLocalPassiveMode();
                FTP_CLIENT.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
                // With an empty file, totalRead / 0.0 is NaN, which casts to 0, so progress stays
                // 0 and no progress message is sent.
                long fileLength = file.length();
                InputStream inputStream = new FileInputStream(file) {
                    private int totalRead = 0;
                    private int lastProgress = 0;

                    // storeFile reads with read(byte[]), which a JVM's FileInputStream does not
                    // pass on to read(byte[], int, int).
                    @Override
                    public int read(byte[] b) throws IOException {
                        return read(b, 0, b.length);
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int read = super.read(b, off, len);
                        if (read > 0) totalRead += read;
                        // Percent of bytes read so far. For example, 512 of 2048 gives 25. A
                        // message goes out only when this integer percent changes from the last
                        // call.
                        int progress = (int) ((totalRead / (double) fileLength) * 100);
                        // Reading a 4096-byte file in 1024-byte blocks sends 25, 50, 75 and 100;
                        // the final -1 read leaves 100 unchanged and sends nothing.
                        if (lastProgress != progress) {
                            Message msg = new Message();
                            msg.what = WifiDeviceUpgradeUtils.UPLOAD_PROGRESS;
                            msg.obj = progress;
                            handler.sendMessage(msg);
                        }
                        lastProgress = progress;
                        return read;
                    }
                };
                // Closing in finally releases the local file even when storeFile throws.
                try {
                    success = FTP_CLIENT.storeFile(file.getName(), inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                disconnect();
                if(success) {
                    handler.sendEmptyMessage(WifiDeviceUpgradeUtils.UPLOAD_COMPLETE);
                } else {
                    handler.sendEmptyMessage(WifiDeviceUpgradeUtils.UPLOAD_FAIL);
                }
            }

        } else {
            if (connect()) {
                uploadFileWithProgress(file, handler);
                return;
            }
            handler.sendEmptyMessage(WifiDeviceUpgradeUtils.UPLOAD_FAIL);
        }
    }

    /**
     * 将服务器上的文件下载到本地DCIM目录
     */
    public static void downloadFile(String fileName) {
        // Looks for an exact name match in the listing of the client's current directory and saves
        // only the first match. With no match, or on an IOException, nothing is saved and nothing
        // is reported beyond the printed stack trace.
        FTP_CLIENT.enterLocalPassiveMode();
        FTP_CLIENT.setRemoteVerificationEnabled(false);
        try {
            FTPFile[] deviceFiles = FTP_CLIENT.listFiles();
            LogUtils.print("---download--", currentDir, deviceFiles.length);
            for (FTPFile f : deviceFiles) {
                if (!fileName.equals(f.getName())) {
                    continue;
                }
                LogUtils.i(f.toString(), f.getSize());
                // replace swaps every "thm", so "thm01.thm" becomes "jpg01.jpg"; the remote file
                // is still fetched by its own name.
                String localName = f.getName().replace("thm", "jpg");
                // An empty name, ".", "..", or a name with a separator would point outside DCIM or
                // at no file, so it ends the search without a download.
                if (!isPlainFileName(localName)) {
                    LogUtils.print("invalid file name", localName);
                    break;
                }
                File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File file = new File(dcimDir, localName);
                LogUtils.print("saveFile.exists()", file.exists(), file.length());
                // Any earlier local copy is deleted, so the new file is written from scratch.
                if (file.exists()) {
                    file.delete();
                }
                long begin = System.currentTimeMillis();
                FileOutputStream out = new FileOutputStream(file);
                InputStream input = FTP_CLIENT.retrieveFileStream(f.getName());
                byte[] b = new byte[1024];
                int len = 0;
                while ((len = input.read(b)) != -1) {
                    out.write(b, 0, len);
                }
                out.flush();
                out.close();
                input.close();
                LogUtils.print("下载完成：", System.currentTimeMillis() - begin, file.length());
                // After the stream from retrieveFileStream is closed, completePendingCommand reads
                // the server's end-of-transfer reply; the next command on this client needs that
                // step done first.
                FTP_CLIENT.completePendingCommand();
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lookup and DCIM save as downloadFile but keeps the remote name. A
     * PROGRESS_WHAT message goes out after every 1024-byte block, then DOWNLOAD_COMPLETE_WHAT
     * carries the saved File. DOWNLOAD_FAILED_WHAT is sent when no name matches, when the name is
     * rejected, or on any exception, which also deletes a partly written file.
     */
    public static void downloadFileWithProgress(String fileName, Handler handler) {
        File file = null;
        try {
            FTP_CLIENT.enterLocalPassiveMode();
            FTP_CLIENT.setRemoteVerificationEnabled(false);
            FTPFile[] deviceFiles = FTP_CLIENT.listFiles();

            LogUtils.print("---download--", currentDir, deviceFiles.length);
            for (FTPFile f : deviceFiles) {
                if (!fileName.equals(f.getName())) continue;

                LogUtils.i(f.toString(), f.getSize());
                if (!isPlainFileName(f.getName())) {
                    LogUtils.print("invalid file name", f.getName());
                    break;
                }
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), f.getName());
                LogUtils.print("saveFile.exists()", file.exists(), file.length());
                if (file.exists()) file.delete();
                long begin = System.currentTimeMillis();
                FileOutputStream out = new FileOutputStream(file);
                InputStream input = FTP_CLIENT.retrieveFileStream(f.getName());
                byte[] b = new byte[1024];
                int len = 0;
                long total = f.getSize(); //文件总大小
                long curTotalRead = 0; //当前已经读取到的字节长度
                while ((len = input.read(b)) != -1) {
                    out.write(b, 0, len);
                    curTotalRead += len;
                    // Uses the size from the listing, so 3072 of 10240 bytes gives 30. A message
                    // goes out for every block, even when the percent is unchanged.
                    int progress = (int) ((curTotalRead / (double) total) * 100);
                    Message msg = new Message();
                    msg.what = PROGRESS_WHAT;
                    msg.obj = progress;
                    handler.sendMessage(msg);
                }
                out.flush();
                out.close();
                input.close();
                LogUtils.print("下载完成：", System.currentTimeMillis() - begin, file.length());
                Message msg = new Message();
                msg.what = DOWNLOAD_COMPLETE_WHAT;
                msg.obj = file;
                handler.sendMessage(msg);
                FTP_CLIENT.completePendingCommand();
                return;
            }

            // Reached when the loop found no matching name or broke on a rejected one.
            handler.sendEmptyMessage(DOWNLOAD_FAILED_WHAT);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.print("---Exception--");
            if (file != null && file.exists()) file.delete();
            handler.sendEmptyMessage(DOWNLOAD_FAILED_WHAT);
        }
    }

    /**
     * 执行请求后在主线程回调结果
     */
    public static void deleteRemoteFile(final String filename, final ResultCallback callback) {
        // Only the callback is posted to the main looper. The deletion itself runs on the
        // calling thread, an IOException is reported as false, and a null callback is ignored.
        Handler handler = new Handler(Looper.getMainLooper());
        boolean success = false;
        try {
            // The name is resolved against the client's current working directory.
            success = FTP_CLIENT.deleteFile(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final boolean finalSuccess = success;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onResult(finalSuccess);
            }
        });
    }

    /**
     * 链接FTP服务器
     *
     * @return 是否登录成功
     */
    public static boolean connect() {
        // A refused reply, a login failure or an IOException gives false; in the refused cases the
        // client is also disconnected. On success it sets passive mode and binary type for later
        // transfers and resets currentDir to "".
        boolean isLogin = false;
        try {
            // The control encoding has to be set before connecting to apply to the session.
            FTP_CLIENT.setControlEncoding("UTF-8");
            // The 1500 ms limit covers opening the socket.
            FTP_CLIENT.setConnectTimeout(1500);
            FTP_CLIENT.connect(ConfigureInfo.FTP_HOST, ConfigureInfo.FTP_PORT);  // FTP 服务器的IP地址和端口号
            int replyCode = FTP_CLIENT.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                FTP_CLIENT.disconnect();
                throw new IOException("connect fail: " + replyCode);
            }
            // The login result is what the method returns; the reply check after it still throws
            // on a non-positive code.
            isLogin = FTP_CLIENT.login(FTP_USER, ftpPassword);
            replyCode = FTP_CLIENT.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                FTP_CLIENT.disconnect();
                throw new IOException("connect fail: " + replyCode);
            }
            FTP_CLIENT.enterLocalPassiveMode();
            FTP_CLIENT.setFileType(FTP.BINARY_FILE_TYPE);

            LogUtils.print("login");
            currentDir = "";
        } catch (IOException e) {
            isLogin = false;
        }
        return isLogin;
    }

    private static boolean uploadDirectory(
            File folder
    ) throws IOException {
        // FTP paths use "/". For example, "/" plus folder "img" gives "/img", and a subfolder "sub"
        // then gives "/img/sub". The directory is entered before its files are uploaded, and left
        // for its parent again after them.
        String parentDir = currentDir;
        currentDir += currentDir.equals(PATH_SEPARATOR) ? folder.getName() : PATH_SEPARATOR + folder.getName();
        FTP_CLIENT.makeDirectory(currentDir);
        FTP_CLIENT.changeWorkingDirectory(currentDir);
        boolean success = true;
        for (File file : folder.listFiles()) {
            // Hidden entries are left out.
            if (file.isHidden()) continue;
            // One failed entry fails the folder; the rest are still uploaded.
            success &= file.isDirectory()
                    ? uploadDirectory(file)
                    : uploadSingleFile(file);
        }
        // Reached only without an exception. An IOException leaves currentDir and the working
        // directory in the child, and uploadFile's retry then sets currentDir again.
        currentDir = parentDir;
        FTP_CLIENT.changeWorkingDirectory(parentDir);
        return success;
    }

    /**
     * 上传文件(不创建本地目录)
     *
     * @param input 要上传的文件或目录
     * @param remotePath 上传到ftp的路径
     */
    public static boolean uploadFile(File input, String remotePath) {
        // One retry, so at most two upload attempts once connected.
        return uploadFile(input, remotePath, 1);
    }

    /**
     * A failed transfer reconnects and is retried at most retries more times.
     */
    private static boolean uploadFile(File input, String remotePath, int retries) {
        LogUtils.print("----upload----");
        boolean success = false;
        // When not connected, any half-open socket is closed, then connect() runs and the call
        // repeats with the same retry count; if connecting fails it returns false.
        if (isConnected()) {
            try {
                // The absolute path, set even when no entry named remotePath exists in the listing.
                currentDir = PATH_SEPARATOR + remotePath;
                FTP_CLIENT.setFileType(FTP.BINARY_FILE_TYPE);
                FTP_CLIENT.enterLocalPassiveMode();
                FTP_CLIENT.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
                // Enters remotePath only if the current directory's listing has an entry of
                // exactly that name; otherwise the upload goes into the current working directory.
                if (!TextUtils.isEmpty(remotePath)) {
                    //存在remotePath对应的目录则进入
                    FTPFile[] deviceFiles = FTP_CLIENT.listFiles();
                    for (FTPFile f : deviceFiles) {
                        if (!remotePath.equals(f.getName())) continue;
                        //进入
                        FTP_CLIENT.changeWorkingDirectory(f.getName());
                        break;
                    }
                }

                success = input.isDirectory()
                        ? uploadDirectory(input)
                        : uploadSingleFile(input);
            } catch (IOException e) {
                e.printStackTrace();
                disconnect();
                // Reconnection happens in the recursive call, which finds the client disconnected.
                if (retries > 0) return uploadFile(input, remotePath, retries - 1); //重试
            }
        } else {
            disconnect();
            if (connect()) {
                return uploadFile(input, remotePath, retries); //重试
            }
        }
        return success;
    }

    /**
     * 关闭FTP连接
     */
    public static void disconnect() {
        // disconnect runs in finally, so the socket closes even when logout fails.
        if (FTP_CLIENT.isConnected()) { // 如果保持连接，则关闭链接
            try {
                FTP_CLIENT.logout();
                LogUtils.print("logout");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    FTP_CLIENT.disconnect();
                    LogUtils.print("disconnect");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 上传单个文件
     *
     * @param file 文件
     * @return true上传成功, false上传失败
     * @throws IOException 上传过程中出现异常
     */
    private static boolean uploadSingleFile(File file) throws IOException {
        // The remote file takes the local file's name in the current working directory, and the
        // result is storeFile's success flag.
        InputStream input = new FileInputStream(file);
        try {
            return FTP_CLIENT.storeFile(file.getName(), input);
        } finally {
            input.close();
        }
    }

    /**
     * Accepts a single name such as "a.jpg" and rejects "../a.jpg", "dir/a.jpg", "." and "..", or
     * anything File would reduce to a different last part.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && new File(name).getName().equals(name);
    }

    private static FTPFile[] listRemoteFiles(String path) {
        try {
            // When path differs from currentDir and is "video" or "picture", the client first goes
            // up one level, so moving from "picture" to "video" switches between sibling
            // directories. currentDir takes path even when the change fails, and null is returned
            // on IOException.
            if (!path.equals(currentDir)) {
                if (path.equals("video") || path.equals("picture")) {
                    FTP_CLIENT.changeWorkingDirectory("../"); //回到上一级目录
                }
                boolean success = FTP_CLIENT.changeWorkingDirectory(path);
                LogUtils.i("changeWorkingDirectory", success);
            }
            currentDir = path;
            FTP_CLIENT.enterLocalPassiveMode();
            FTP_CLIENT.setRemoteVerificationEnabled(false);
            return FTP_CLIENT.listFiles();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void printPictureNames() {
        FTPFile[] deviceFiles = listRemoteFiles("picture");
        if (deviceFiles == null) {
            LogUtils.i("ftpFiles == null");
            return;
        }
        //倒序遍历
        for (int i = deviceFiles.length-1; i >= 0; i--) {
            LogUtils.print("ftpFileName", deviceFiles[i].getName());
        }
    }

    public static void downloadVideoThumbnails() {
        // Each name containing "thm" is fetched by downloadFile from the "video" directory just
        // entered, and saved in DCIM with "thm" replaced by "jpg".
        FTPFile[] deviceFiles = listRemoteFiles("video");
        if (deviceFiles == null) {
            LogUtils.i("ftpFiles == null");
            return;
        }
        //倒序遍历
        for (int i = deviceFiles.length-1; i >= 0; i--) {
            //video文件中过滤出thumbnails文件
            String thumbnailname = deviceFiles[i].getName();
            LogUtils.print("ftpFileName", thumbnailname);
            if (thumbnailname.contains("thm")) {
                downloadFile(thumbnailname);
            }
        }

    }

    public static boolean isConnected() {
        // Reports whether the socket is connected, not whether a login succeeded.
        return FTP_CLIENT.isConnected();
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
