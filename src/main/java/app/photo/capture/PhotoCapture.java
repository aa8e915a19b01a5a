/*
 * Captures the frame in the current GL framebuffer as a photo and writes it as a JPEG, optionally
 * scaled to PixelSizeResolver's size and stamped with a text watermark. saveFrame reads RGBA
 * pixels with glReadPixels and turns them upright. In LOCAL mode it then writes the file itself.
 * In LOCAL_REMOTE mode it hands the bitmap to an ImageDownloader task, whose results arrive at
 * filterListener. All configuration is static shared state (callback, listener, saveMode,
 * filterType, watermark, scaleEnabled) that must be set before saveFrame runs. Every notification
 * is posted to the main looper, so listeners run on the main thread.
 */
package app.photo.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;

import app.capture.PixelSizeResolver;
import app.filter.options.FilterType;
import app.gl.draw.FilterFactory;
import app.gl.surface.EglCore;
import app.gl.surface.WindowSurface;
import app.gpu.filter.BaseGlFilter;
import app.gpu.texture.BitmapFilter;
import app.stream.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PhotoCapture {
    /**
     * Receives the task path's progress, start and completion notifications; while it is null
     * those notifications are skipped.
     */
    public static CaptureCallback callback;

    public interface CaptureCallback {
        void onStartAnim(Bitmap bitmap);

        void onComplete();

        void onProgress(int progress);
    }


    public static OnPhotographListener getListener() {
        return listener;
    }

    /**
     * In LOCAL mode it is told of success after the file is written and scanned; in LOCAL_REMOTE
     * mode it is told as soon as the task is handed off.
     */
    public static OnPhotographListener listener;

    public static void setCallback(CaptureCallback callback) {
        PhotoCapture.callback = callback;
    }

    public static CaptureCallback getCallback() {
        return callback;
    }

    /**
     * Only LOCAL and LOCAL_REMOTE produce output; any other value, including null, makes saveFrame
     * do nothing.
     */
    public static MediaSave saveMode;

    public static void setListener(OnPhotographListener listener) {
        PhotoCapture.listener = listener;
    }

    public static void setSaveMode(MediaSave saveMode) {
        PhotoCapture.saveMode = saveMode;
    }

    /**
     * Selects the GPU filter that applyGlFilter builds through FilterFactory.
     */
    public static FilterType filterType = FilterType.SOURCE;

    public static void setWatermark(Watermark watermark) {
        PhotoCapture.watermark = watermark;
    }

    /**
     * When null or its text is empty, no watermark is drawn; drawWatermarkText reads it directly,
     * so it must be set before that method is called.
     */
    public static Watermark watermark;


    /**
     * Must run on the thread whose GL context owns the framebuffer; width and height give both the
     * area read from the lower-left corner and the output size.
     */
    public static void saveFrame(File file, int width, int height) {


        if (saveMode == MediaSave.LOCAL_REMOTE) {
            String filename = file.getPath();

            // Four bytes per RGBA pixel, e.g. 1080 x 1920 needs 8,294,400 bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            GLES30.glReadPixels(0, 0, width, height,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buf);
            GlUtils.checkError("glReadPixels");
            buf.rewind();

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buf);

            // rotating by 180 and mirroring flips the read pixels vertically
            bmp = rotateBitmap(bmp, 180);

            bmp = mirrorHorizontally(bmp);

            // The file is not written here; filterListener writes it when the task reports back.
            startFilterTask(bmp, filename, width, height);


        } else if (saveMode == MediaSave.LOCAL) {
            String filename = file.getPath();


            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            GLES30.glReadPixels(0, 0, width, height,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buf);
            GlUtils.checkError("glReadPixels");
            buf.rewind();

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buf);

            bmp = rotateBitmap(bmp, 180);

            bmp = mirrorHorizontally(bmp);

            Bitmap nBitmap;
            if (scaleEnabled) {
                // When scaleEnabled is true, the saved size comes from PixelSizeResolver;
                // otherwise the GL read size is kept.
                nBitmap = BitmapUtils.scaleBitmap(bmp, PixelSizeResolver.width, PixelSizeResolver.height);
            } else {
                nBitmap = bmp;
            }

            try {
                // When a watermark is drawn, the input bitmap is recycled and a new one is
                // returned, so nBitmap must be reassigned.
                nBitmap = applyWatermark(nBitmap);
                FileOutputStream fos = new FileOutputStream(filename);
                // Always JPEG at quality 100, whatever extension the file name has.
                nBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                nBitmap.recycle();


            } catch (IOException e) {
                e.printStackTrace();
                // Nothing was saved: no scan and no success.
                return;
            }

            // Reached only after a successful write, because the catch above returns.
            FileUtils.scanFile(filename);
            // Posting to the main looper makes the listener run on the main thread whatever thread
            // saved the frame.
            final Handler mHandler = new Handler(Looper.getMainLooper());
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onSuccess();
                    }
                });
            }
        }
    }


    /**
     * Read by the LOCAL path and by filterListener.onSuccess; onFailure ignores it.
     */
    public static boolean scaleEnabled;

    /**
     * One shared instance serves every task; each method forwards to CaptureCallback through the
     * main looper.
     */
    public static ImageDownloader.ImageCallback filterListener = new ImageDownloader.ImageCallback() {


        @Override
        public void onStart(final Bitmap bitmap) {
            final Handler mHandler = new Handler(Looper.getMainLooper());
            if (getCallback() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onStartAnim(bitmap);
                    }
                });
            }
        }

        @Override
        public void onSuccess(byte[] dataBytes, String path) {
            // The task delivers encoded image bytes, which are decoded back to a bitmap before
            // filtering and scaling.
            Bitmap bitmap = BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.length);
            // When set, the decoded image is re-rendered through the GPU filter chosen by
            // filterType.
            if (ConfigureInfo.ORIGINAL_FILTER) {
                bitmap = applyGlFilter(bitmap, path);
            }

            Bitmap nBitmap;

            if (isScaleEnabled()) {
                nBitmap = BitmapUtils.scaleBitmap(bitmap, PixelSizeResolver.width, PixelSizeResolver.height);

            } else {
                nBitmap = bitmap;
            }


            // Unlike the LOCAL path, a failed write here is only logged; scanning and onComplete
            // still follow.
            try {
                nBitmap = applyWatermark(nBitmap);
                FileOutputStream fos = new FileOutputStream(path);
                nBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                nBitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.scanFile(path);
            final Handler mHandler = new Handler(Looper.getMainLooper());
            if (getCallback() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onComplete();
                    }
                });
            }
        }

        @Override
        public void onFailure(Bitmap bitmap, String path, ImageDownloader.Dimensions dimensions) {
            // Unlike onSuccess, this path always scales to the resolver size, whatever
            // scaleEnabled says. It also reports progress 100 before onComplete.
            bitmap = BitmapUtils.scaleBitmap(bitmap, PixelSizeResolver.width, PixelSizeResolver.height);
            try {
                bitmap = applyWatermark(bitmap);
                FileOutputStream fos = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.scanFile(path);

            final Handler mHandler = new Handler(Looper.getMainLooper());
            if (getCallback() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onProgress(100);
                        getCallback().onComplete();
                    }
                });
            }
        }

        @Override
        public void onProgress(final int progress) {
            final Handler mHandler = new Handler(Looper.getMainLooper());
            if (getCallback() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onProgress(progress);
                    }
                });
            }
        }

    };

    /**
     * Returns 1 once the task is started and 0 if setup or start throws; the listener's success is
     * posted before start, so it fires even if the task later fails.
     */
    public static int startFilterTask(Bitmap bitmap, String filePath, int w, int h) {
        try {
            ImageDownloader task = new ImageDownloader();
            task.setPath(filePath);
            // The streaming flag comes from ConfigureInfo.ORIGINAL_IMAGE.
            task.setStreaming(ConfigureInfo.ORIGINAL_IMAGE);
            ImageDownloader.Dimensions dimensions = new ImageDownloader.Dimensions(w, h);
            task.setSize(dimensions);
            task.setCallback(filterListener);
            task.setBitmap(bitmap);
            final Handler mHandler = new Handler(Looper.getMainLooper());
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onSuccess();
                    }
                });
            }
            task.start();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Returns null for a null or zero-sized bitmap or for null text; size and the watermark margin
     * are dp values converted to pixels.
     */
    public static Bitmap drawWatermarkText(Bitmap src, String text, int size, int color, boolean recycle) {
        if (isEmptyBitmap(src)) {
            return null;
        }
        if (null == text) {
            return null;
        }
        int margin = ScreenUtils.dp2px(BaseApplication.getInstance(), watermark.getMargin());
        int textSize = ScreenUtils.dp2px(BaseApplication.getInstance(), size);

        // Drawing goes onto this copy, so src itself is never painted on; src is recycled
        // afterwards only when recycle is true.
        Bitmap w_bmp = src.copy(src.getConfig(), true);// 依赖源图片建立可以修改新图片

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(w_bmp);
        paint.setColor(color);
        paint.setTextSize(textSize);

        float textX = 0;
        float textY = 0;

        Rect bounds = new Rect();
        // The text bounds measure the string's width and its extent above the baseline (bounds.top
        // is negative), which place it at the corners.
        paint.getTextBounds(text, 0, text.length(), bounds);

        // textY is the baseline passed to drawText; at the top it lies below the margin by the
        // text's height above its baseline (-bounds.top). For right placements x = width - text
        // width - margin, e.g. 1920 - 200 - 30 = 1690.
        if (Watermark.Direction.LEFT_TOP == watermark.getDirection()) {
            textX = margin;
            textY = margin - bounds.top;
        } else if (Watermark.Direction.LEFT_BOTTOM == watermark.getDirection()) {
            textX = margin;
            // At the bottom the baseline sits the margin's height above the edge, so descenders
            // reach into the margin.
            textY = src.getHeight() - margin;

        } else if (Watermark.Direction.RIGHT_TOP == watermark.getDirection()) {

            textX = src.getWidth() - bounds.width() - margin;
            textY = margin - bounds.top;

        } else {
            textX = src.getWidth() - bounds.width() - margin;
            textY = src.getHeight() - margin;
        }

        canvas.drawText(text, textX, textY, paint);

        if (recycle && !src.isRecycled()) src.recycle();
        return w_bmp;
    }

    public static boolean isEmptyBitmap(Bitmap bitmap) {
        // A null bitmap counts as empty, as does a zero width or height.
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }


    /**
     * Returns a new bitmap without smoothing; a 180 degree turn keeps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationAngleDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Scaling x by -1 and then shifting by the width maps column x to width - x, e.g. with width
     * 100 column 10 lands at 90; after a 180 degree turn this leaves only a vertical flip, which
     * makes glReadPixels' bottom-up rows read top-down.
     */
    public static Bitmap mirrorHorizontally(Bitmap originalBitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(originalBitmap.getWidth(), 0);
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
    }


    public static void setScaleEnabled(boolean scaleEnabled) {
        PhotoCapture.scaleEnabled = scaleEnabled;
    }

    public static boolean isScaleEnabled() {
        return scaleEnabled;
    }

    /**
     * Returns the input untouched when there is nothing to draw; otherwise the input is recycled
     * and the stamped copy is returned.
     */
    public static Bitmap applyWatermark(Bitmap bitmap) {
        if (watermark == null) {
            return bitmap;
        }
        if (TextUtils.isEmpty(watermark.getText())) {
            return bitmap;
        }
        return drawWatermarkText(bitmap, watermark.getText(), watermark.getSize(), watermark.getColor(), true);
    }

    /**
     * Builds its own EGL context and a surface the size of the bitmap, renders the bitmap through
     * BitmapFilter and the filterType filter, reads the result back, and then tears everything
     * down; the input bitmap is not recycled.
     */
    public static Bitmap applyGlFilter(Bitmap bitmap,String outPath){
        if (bitmap == null) return null;

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        EglCore eglCore = new EglCore();
        WindowSurface windowSurface = new WindowSurface(eglCore, width, height);
        // The context must be current before any texture upload or framebuffer setup.
        windowSurface.makeCurrent();

        BitmapFilter filter = new BitmapFilter();
        filter.updateBitmap(bitmap, width, height);

        BaseGlFilter gpuFilter = FilterFactory.create(filterType);
        // The image texture is loaded from BitmapFilter's buffer, so updateBitmap must come first.
        int imageTex = GlUtils.loadTexture(filter.getBuffer());

        filter.onSizeChanged(width, height);
        filter.initFrameBuffer(width, height);
        filter.onDisplaySizeChanged(width, height);

        gpuFilter.onSizeChanged(width, height);
        gpuFilter.onDisplaySizeChanged(width,height);

        windowSurface.makeCurrent();

        // BitmapFilter renders the image texture into its framebuffer and returns the resulting
        // texture, which becomes the GPU filter's input.
        int viewTex = filter.renderTexture(imageTex);

        gpuFilter.setInputTexture(viewTex);

        Bitmap outImage = windowSurface.readPixels();

        // The filters are released while their context still exists, before the surface and
        // context are released.
        filter.release();
        gpuFilter.release();

        windowSurface.releaseSurface();
        eglCore.release();

        return outImage;
    }
}
