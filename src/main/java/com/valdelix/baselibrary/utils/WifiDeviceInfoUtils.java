/*
 * Sends two fixed request commands to the device through BaseApplication.sendData and exposes a
 * static data buffer that this class reads but never fills.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

public class WifiDeviceInfoUtils {

    public static byte[] data;

    /**
     * 获取相机信息
     */
    public static void getInfo(){
        byte[] msg={(byte)0xff,0x53,0x54,0x18,0x01};

        BaseApplication.getInstance().sendData(true,msg);
    }



    /**
     * 获取版本信息
     */
    public static void getVersion(){
        byte[] msg={0x28};

        BaseApplication.getInstance().sendData(true,msg);
    }

    public static byte[] getData() {
        return data;
    }
}
