package com.alsarex.main;

import com.valdelix.baselibrary.utils.ByteUtils;

/**
 * Formats bytes for the receive logs.
 */
public class ObjectUtils {
    /**
     * Two lower-case hex digits per byte, with no separator; null gives null.
     */
    public static String bytesToHexString(byte[] bytes) {
        return ByteUtils.bytesToHexString(bytes);
    }
}
