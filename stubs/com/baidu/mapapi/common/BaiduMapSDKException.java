/* Stand-in for the Baidu map SDK's exception (the SDK is not served). */
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {
    public BaiduMapSDKException(String message) {
        super(message);
    }
}
