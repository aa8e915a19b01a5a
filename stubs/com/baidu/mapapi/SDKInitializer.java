/*
 * Stand-in for the Baidu map SDK's initializer (the SDK is not served): it keeps the privacy
 * consent that the app gives.
 */
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {
    private static boolean agreePrivacy;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    /** Like the SDK, refuses to start before the user agreed to the privacy terms. */
    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new BaiduMapSDKException("privacy not agreed");
        }
    }

    /** The stand-in draws no map, so it has no use for the coordinate type. */
    public static void setCoordType(CoordType type) {
    }
}
