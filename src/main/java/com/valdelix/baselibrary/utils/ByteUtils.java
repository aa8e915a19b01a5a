package com.valdelix.baselibrary.utils;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Byte and emptiness helpers. Multi-byte numbers go big-endian (network order), which the
 * module's photo service uses for its frame length too.
 */
public class ByteUtils {

    public static boolean isCharSequenceEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * The first four bytes as one big-endian number; lengths of 2^31 and more come out negative.
     */
    public static int bytesToUnsignedInt(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }

    /**
     * The text's bytes as the module receives them in a request.
     */
    public static byte[] stringToHexBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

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
