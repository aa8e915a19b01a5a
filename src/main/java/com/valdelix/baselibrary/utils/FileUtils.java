/*
 * Builds unique, time-stamped photo and video paths, and hands saved files to the media scanner so
 * they show up in the media store. The String overload of scanFile uses the application instance
 * as its context.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Media file names and the media store.
 */
public class FileUtils {

    public static void scanFile(Context context, File file) {
        // The scan runs asynchronously and this returns before the file is indexed; null MIME
        // types let the scanner judge by extension, and no callback is given.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    public static void scanFile(String path) {
        scanFile(BaseApplication.getInstance(), new File(path));
    }

    /**
     * A new recording's path in dir, named after the time: VID_20240131_235959_123.mp4.
     */
    public static String newVideoPath(String dir) {
        return newPath(dir, "VID_", ".mp4");
    }

    /**
     * A new photo's path in dir: IMG_20240131_235959_123.jpg.
     */
    public static String newPhotoPath(String dir) {
        return newPath(dir, "IMG_", ".jpg");
    }

    private static String newPath(String dir, String prefix, String suffix) {
        new File(dir).mkdirs();
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + suffix);
        // Two calls in the same millisecond would produce the same name, so a counter is appended:
        // the second path becomes the name plus _1 and the suffix, the third _2.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + suffix);
        }
        return file.getPath();
    }

    public static boolean deleteFile(String path) {
        // A null path returns false instead of throwing.
        return path != null && new File(path).delete();
    }
}
