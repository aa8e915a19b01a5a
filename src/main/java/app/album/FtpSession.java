/*
 * Keeps one FTPClient tied to one remote folder. connect() opens the control connection to the
 * configured host and port, logs in, switches to passive binary transfers and enters remoteDir.
 * disconnect() logs out and closes the connection. Callers must check connect() before using
 * listFiles() or getClient(), since both act on whatever state the client reached.
 */
package app.album;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;

public class FtpSession {
    /**
     * Shared with callers through getClient(), so transfers they start use this same control
     * connection and working directory.
     */
    public final FTPClient client;
    public final String remoteDir;

    public FtpSession(String remoteDir) {
        this.remoteDir = remoteDir;
        client = new FTPClient();
    }

    /**
     * Returns false when either reply check fails, the change into remoteDir fails or any
     * IOException is thrown. Otherwise it returns the result of login, which is also logged below.
     */
    public boolean connect() {
        boolean isSuccess;
        try {
            int reply;
            // Set before connect() so the control channel uses UTF-8 from its first reply, which
            // matters for non-ASCII file names.
            client.setControlEncoding("UTF-8");// 设置utf-8
            // Given in milliseconds; an unreachable host makes connect() throw, and the catch
            // turns that into false.
            client.setConnectTimeout(1500);
            client.connect(ConfigureInfo.FTP_HOST, ConfigureInfo.FTP_PORT);
            // 检查连接的返回码
            reply = client.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)){
                client.disconnect();
                throw new IOException("connect fail: " + reply);
            }
            // 以用户名ftp、空密码登录服务器
            isSuccess = client.login("ftp", "");
            reply = client.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)){
                client.disconnect();
                throw new IOException("connect fail: " + reply);
            }
            // Passive mode and binary type are set after login; binary type keeps image bytes
            // unchanged in transit.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            LogUtils.print("login");
            //进入文件夹中
            isSuccess = client.changeWorkingDirectory(remoteDir) && isSuccess;
            LogUtils.i("FTP connect",isSuccess);
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void disconnect(){
        LogUtils.i("FTP disconnect",client.isConnected());
        // Both steps run only when isConnected() is true. disconnect() sits in finally, so it still
        // runs if logout() throws.
        if (client.isConnected()) {
            try {
                client.logout();
                LogUtils.print("logout");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    client.disconnect();
                    LogUtils.print("disconnect");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public FTPClient getClient() {
        return client;
    }

    /**
     * Lists the current working directory, which is remoteDir after a successful connect(). An
     * IOException gives null rather than an empty array, so callers check for both.
     */
    public FTPFile[] listFiles(){
        try {
            return client.listFiles();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
