// Stand-in for the camera module SDK's callback types (com.fh.lib, native, not served).
package com.fh.lib;

public class Define {
    public interface CbDataInterface {
        void cb_data(int msgType, byte[] msgData, int msgLen);
    }

    public interface YUVDataCallBackInterface {
        void update(int width, int height);

        /** One I420 frame of the size given last. */
        void update(byte[] yuv);
    }

    public interface StreamDataCallBackInterface {
        void StreamDataCallBack(int frameType, int frameNo, FrameHead frameHead, byte[] streamData, int len);
    }

    public static class FrameHead {
    }
}
