package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

public class WifiDeviceInfoUtils {

    public static byte[] data;

    /**
     * 获取相机信息
     */
    public static void getInfo(){
        // Each call sends a fresh array, with true as the first argument to sendData.
        byte[] checkInfo={(byte)0xff,0x53,0x54,0x18,0x01};
        byte[] msg=checkInfo;

        BaseApplication.getInstance().sendData(true,msg);
    }



    /**
     * 获取版本信息
     */
    public static void getVersion(){
        byte[] checkInfo={0x28};
        byte[] msg=checkInfo;

        BaseApplication.getInstance().sendData(true,msg);
    }

    /**
     * Returns the shared array itself, not a copy; null until something assigns data.
     */
    public static byte[] getData() {
        return data;
    }
}
