// Stand-in for the camera module SDK's play settings (com.fh.lib, native, not served): the fields the app reads and writes.
// The module's kind comes from the settings fhsdk.device, fhsdk.udpDevType and fhsdk.decodeType.
package com.fh.lib;

public class PlayInfo {
    /** Module kind: 10 and 11 send JPEG frames; 0 is a module that cannot record. */
    public static int udpDevType = Integer.getInteger("fhsdk.udpDevType", 1);
    /** 4 when the app decodes H.264 itself (MediaCodec); otherwise the SDK decodes. */
    public static int decodeType = Integer.getInteger("fhsdk.decodeType", 0);
    /** 0 when video must be requested from the module. */
    public static int transMode;
    public static int doubleCameraType;
    public static int streamMode;
    public static int frameCacheNum;
    public static int frameWidth;
    public static int frameHeight;
    public static boolean mirror;
    public static int deviceId;
    /** A DeviceType's name, e.g. HZ_5G_1080_1; none when empty. */
    public static DeviceType deviceType = System.getProperty("fhsdk.device", "").isEmpty() ? null : DeviceType.valueOf(System.getProperty("fhsdk.device"));
    public static String firmwareVer = "";
    /** The module's address; a setting, loopback here. */
    public static String targetIpAddr = "127.0.0.1";

    public enum DeviceType {
        VGA2, VGA2_872ET_320_320, VGA2_872AT_640_640, UDP_1080, UDP_4K, HZ_5G_1080_1, I_1080
    }

    public enum DeviceId {
        _872_720(872720), _872_DOUBLE_CAMERA(872002);

        private final int id;

        DeviceId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static boolean is5G() {
        return deviceType == DeviceType.HZ_5G_1080_1;
    }
}
