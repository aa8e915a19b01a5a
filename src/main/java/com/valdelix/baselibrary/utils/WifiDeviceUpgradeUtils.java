/*
 * Runs a device firmware upgrade in two steps that report through one Handler. First,
 * uploadFirmware stores the file path and uploads the file over FTP on a new thread. Then
 * startUpgrade sends a command that ends in a one-byte checksum of the same file. onStatusReceive
 * turns the device's reply into UPGRADE_START for status 1 and UPGRADE_CHECK_ERROR for any other
 * value. uploadFirmware must be called before startUpgrade, which reads the stored path.
 */
package com.valdelix.baselibrary.utils;

import android.os.Handler;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WifiDeviceUpgradeUtils {

    private static WifiDeviceUpgradeUtils instance;

    private String firmwareFilePath;
    private Handler callbackHandler;

    //region upgrade state


    public static final int UPLOAD_PROGRESS = 1001;
    public static final int UPLOAD_COMPLETE = 1005;
    public static final int UPLOAD_FAIL = 1010;
    public static final int UPGRADE_START = 1015;
    public static final int UPGRADE_CHECK_ERROR = 1020;

    //endregion

    public WifiDeviceUpgradeUtils(Handler handler){
        // Each construction replaces the static instance, so getInstance returns the most recently
        // built object, or null before the first one exists.
        instance = this;
        this.callbackHandler = handler;
    }

    public static WifiDeviceUpgradeUtils getInstance() {
        return instance;
    }


    /**
     * 收到升级回应反馈
     */

    public void onStatusReceive(byte status){
        if(status == 1){
            //升级
            if(callbackHandler == null) return;
            callbackHandler.sendEmptyMessage(UPGRADE_START);

        }else{
            //校验失败
            if(callbackHandler == null) return;
            callbackHandler.sendEmptyMessage(UPGRADE_CHECK_ERROR);
        }
    }

    /**
     * 启动升级
     */
    public void startUpgrade(){
        byte[] start=new byte[6];
        start[0]=(byte)0xff;
        start[1]=0x53;
        start[2]=0x54;
        start[3]=0x19;
        start[4]=0x01;
        File f=new File(firmwareFilePath);

        int checkNum=0;

        try {
           FileInputStream fis=new FileInputStream(f);
           byte[] input=new byte[1];
           // 逐字节累加校验和
           while(fis.read(input)!=-1){
               // Bytes are signed, but two's complement keeps the low byte the same as the
               // unsigned sum: 0xF0 and 0x20 give -16+32=16, and 240+32=272 also masks to 0x10.
               checkNum+=input[0];
           }
           fis.close();
        } catch (IOException e) {
            // If the file cannot be opened or read, the partial sum, or 0, is still sent as the
            // checksum.
            e.printStackTrace();
        }
        checkNum&=0xff;
        start[5]=(byte)checkNum;

        BaseApplication.getInstance().sendData(true,start);
    }

    /**
     * 升级固件
     */
    public void uploadFirmware(String firmwareFilePath){
        this.firmwareFilePath = firmwareFilePath;
        Thread thread=new Thread(new FirmwareUploadTask());
        thread.start();
    }

    public class FirmwareUploadTask implements Runnable{

        private FirmwareUploadTask(){}

        @Override
        public void run() {
            FtpUtils.uploadFileWithProgress(new File(firmwareFilePath),callbackHandler);
        }
    }
}
