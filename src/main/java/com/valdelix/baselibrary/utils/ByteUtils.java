package com.valdelix.baselibrary.utils;

public class ByteUtils {

    public static boolean isCharSequenceEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
