package app.album;

import a.a.a.a.g.c_2;
import a.a.a.a.g.g;
import a.a.a.a.g.m;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;

/**
 * Each picture task creates its own session and calls disconnect() on it when done.
 */
public class FtpSession {
    public final c_2 client;
    public final String remoteDir;

    public FtpSession(String remoteDir) {
        this.remoteDir = remoteDir;
        client = new c_2();
    }

    /**
     * Returns false when either reply check fails or any IOException is thrown. Otherwise it
     * returns the result of K0, which is also logged below.
     */
    public boolean connect() {
        boolean isSuccess;
        try {
            int reply;
            client.X("UTF-8");// 设置utf-8
            client.c(1500);
            client.f("172.16.10.1", 8021);
            // 检查连接的返回码
            reply = client.x();
            if (!m.a(reply)){
                client.l();
                throw new IOException("connect fail: " + reply);
            }
            // 以用户名ftp、空密码登录服务器
            isSuccess = client.K0("ftp", "");
            reply = client.x();
            if (!m.a(reply)){
                client.l();
                throw new IOException("connect fail: " + reply);
            }
            client.C0();
            client.P0(2);
            LogUtils.print("login");
            //进入文件夹中
            client.i0(remoteDir);
            LogUtils.i("FTP connect",isSuccess);
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void disconnect(){
        LogUtils.i("FTP disconnect",client.r());
        // Both steps run only when r() is true. l() sits in finally, so it still runs if k0()
        // throws.
        if (client.r()) {
            try {
                client.k0();
                LogUtils.print("logout");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    client.l();
                    LogUtils.print("disconnect");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public c_2 getClient() {
        return client;
    }

    /**
     * Returns null on IOException. Callers treat null the same as an empty listing.
     */
    public g[] listFiles(){
        try {
            return client.h0();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
