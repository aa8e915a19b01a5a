/*
 * Encodes one NV21 frame as a JPEG at full quality on its own thread, then has the file scanned
 * and passes the path to an optional listener. The frame array is kept by reference, so callers
 * must not reuse it until run ends.
 */
package com.valdelix.baselibrary.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.valdelix.baselibrary.listeners.OnHandleListener;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one NV21 frame as a JPEG on its own thread.
 */
public class ImageSaver extends Thread {
    private final byte[] data;
    private final int width, height;
    private final String path;
    private final OnHandleListener listener;

    public ImageSaver(byte[] data, int width, int height, String path, OnHandleListener listener) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The crop covers the whole frame, and data must hold width × height × 3 / 2 bytes: a
            // 640×480 frame needs 460800.
            new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 100, out);
        } catch (IOException e) {
            LogUtils.e(e);
            // On a write failure the scan and the listener are both skipped.
            return;
        }
        FileUtils.scanFile(path);
        if (listener != null) listener.onHandled(path);
    }
}
