package com.alsarex.main;

/**
 * Formats bytes for the receive logs.
 */
public class ObjectUtils {
    /**
     * Two lower-case hex digits per byte, with no separator; null gives null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
