/*
 * Draws a joystick: a base bitmap centred in the view and a knob bitmap displaced by offset, a
 * vector from the centre held within radius pixels. In manual mode, touches move the knob, clamped
 * to that circle. getXV and getYV map the offset linearly to 0..maxX and 0..maxY, and setXV/setYV
 * map back. onSizeChanged must run before drawing or reading values, since it sets the sizes,
 * radius, centre and bitmaps.
 */
package app.rocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.baselibrary.utils.BitmapUtils;
import com.valdelix.baselibrary.utils.LogUtils;

/**
 * 摇杆
 */

public class RockerView extends View {
    public Paint paint;
    public Bitmap backgroundBitmap;
    public Bitmap rockerBitmap;
    public int[] centerPoint;//摇杆中心点坐标
    /**
     * Knob displacement from the centre in pixels; x grows right and y grows up, the opposite of
     * screen y.
     */
    public int[] offset;
    public int knobSize;
    public int rockerSize;
    public boolean dragging;
    public int viewWidth;
    public int viewHeight;
    /**
     * Largest knob travel, half the rocker minus half the knob, so the knob stays on the base: 200
     * and 60 give 70.
     */
    public int radius;
    public int maxX;
    public int maxY;
    public boolean manual;
    public boolean centred;

    /**
     * The view's size comes from its layout params, in pixels, and knobSize is the knob's.
     */
    public RockerView(Context context, int knobSize) {
        super(context);
        this.knobSize = knobSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPoint = new int[2];
        offset = new int[2];
    }

    public void clampOffset() {
        // Pulls an offset outside the circle back onto it along the same direction: (90, 120) is
        // 150 from centre, so with radius 70 it becomes (42, 56). Redraws in every case.
        if (Math.pow(offset[0], 2) + Math.pow(offset[1], 2) > Math.pow(radius, 2)) {
            float distance = (float) Math.sqrt(Math.pow(offset[0], 2) + Math.pow(offset[1], 2));
            float xp = offset[0] / distance;
            float yp = offset[1] / distance;

            offset[0] = (int) (xp * radius);
            offset[1] = (int) (yp * radius);
        }
        invalidate();
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public float getXV() {
        if (rockerSize <= 0) {
            return 0;
        } else {
            // Integer arithmetic maps -radius..radius to 0..maxX, truncating before it returns:
            // maxX 200, radius 70 and offset 35 give 7000 / 2 / 70 + 100 = 150. The guard returns
            // 0 until onSizeChanged sets rockerSize.
            return (offset[0] * maxX / 2 / radius) + maxX / 2;
        }
    }

    public float getYV() {
        if (rockerSize <= 0) {
            return 0;
        } else {
            // Same mapping for y; since offset y grows upward, pushing the knob up raises the
            // value.
            return (offset[1] * maxY / 2 / radius) + maxY / 2;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Knob's top-left corner; screen y runs down, so the upward offset is subtracted. Needs
        // the bitmaps onSizeChanged makes.
        int knobLeft = centerPoint[0] - knobSize / 2 + offset[0];
        int knobTop = centerPoint[1] - knobSize / 2 - offset[1];
        canvas.drawBitmap(backgroundBitmap, centerPoint[0] - rockerSize / 2, centerPoint[1] - rockerSize / 2, null);
        canvas.drawBitmap(rockerBitmap, knobLeft, knobTop, null);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.d("--onSizeChanged--");
        // Size comes from the layout params, not w and h, so the params must hold explicit pixel
        // sizes, as both layouts here set.
        viewHeight = getLayoutParams().height;
        viewWidth = getLayoutParams().width;
        rockerSize = Math.min(viewWidth, viewHeight);
        radius = rockerSize / 2 - knobSize / 2;
        // With no bitmap yet, a default one is built with the paint colour; otherwise the present
        // one is rescaled to the view.
        if (backgroundBitmap == null) {
            paint.setColor(0x8FECECEC);
            backgroundBitmap = BitmapUtils.createBitmap(rockerSize, paint);
        } else {
            backgroundBitmap = BitmapUtils.scaleBitmap(backgroundBitmap, viewWidth, viewHeight);
        }

        if (rockerBitmap == null) {
            paint.setColor(0x8F3366FF);
            rockerBitmap = BitmapUtils.createBitmap(knobSize, paint);
        } else {
            rockerBitmap = BitmapUtils.scaleBitmap(rockerBitmap, knobSize, knobSize);
        }
        centerPoint[0] = viewWidth / 2;
        centerPoint[1] = viewHeight / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside manual mode, touches go to View's default handling and the knob does not move.
        if (manual) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag starts only if the press is within half the rocker size of the knob's
                    // current centre on each axis, a square test.
                    if (Math.abs(x - (centerPoint[0] + offset[0])) < rockerSize / 2
                            && Math.abs(y - (centerPoint[1] - offset[1])) < rockerSize / 2) {
                        dragging = true;
                        // The offset becomes the press relative to the centre, with y flipped, and
                        // is then clamped to the circle as clampOffset does.
                        offset[0] = x - centerPoint[0];
                        offset[1] = centerPoint[1] - y;
                        LogUtils.print((Math.pow(offset[0], 2) + Math.pow(offset[1], 2) > Math.pow(radius, 2)));
                        if (Math.pow(offset[0], 2) + Math.pow(offset[1], 2) > Math.pow(radius, 2)) {
                            float distance = (float) Math.sqrt(Math.pow(offset[0], 2) + Math.pow(offset[1], 2));
                            float xp = offset[0] / distance;
                            float yp = offset[1] / distance;

                            offset[0] = (int) (xp * radius);
                            offset[1] = (int) (yp * radius);
                        } else {
                            if (Math.abs(offset[0]) > radius) {
                                offset[0] = offset[0] > 0 ? radius : -radius;
                            }
                            if (Math.abs(offset[1]) > radius) {
                                offset[1] = offset[1] > 0 ? radius : -radius;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        offset[0] = x - centerPoint[0];
                        offset[1] = centerPoint[1] - y;
                        if (Math.pow(offset[0], 2) + Math.pow(offset[1], 2) > Math.pow(radius, 2)) {
                            float distance = (float) Math.sqrt(Math.pow(offset[0], 2) + Math.pow(offset[1], 2));
                            float xp = offset[0] / distance;
                            float yp = offset[1] / distance;

                            offset[0] = (int) (xp * radius);
                            offset[1] = (int) (yp * radius);
                        } else {
                            if (Math.abs(offset[0]) > radius) {
                                offset[0] = offset[0] > 0 ? radius : -radius;
                            }
                            if (Math.abs(offset[1]) > radius) {
                                offset[1] = offset[1] > 0 ? radius : -radius;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release, x always returns to 0, but y does so only when centred is set;
                    // (40, -30) becomes (0, -30) when it is not.
                    offset[0] = 0;
                    if (centred) {
                        offset[1] = 0;
                    }
                    dragging = false;
                    break;
            }
            invalidate();
            return true;
        }else {
            return super.onTouchEvent(event);
        }
    }

    public void setBackgroundId(int id) {
        backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), id);
        // A resource that does not decode to a bitmap falls back to the default base; a decoded
        // one is scaled to the view size.
        if (backgroundBitmap == null) {
            paint.setColor(0x8FECECEC);
            backgroundBitmap = BitmapUtils.createBitmap(rockerSize, paint);
        } else {
            backgroundBitmap = BitmapUtils.scaleBitmap(backgroundBitmap, viewWidth, viewHeight);
        }
        clampOffset();
    }

    public void setCentre(boolean isCentre) {
        this.centred = isCentre;
        // Turning it on also zeroes the knob and redraws; turning it off leaves the knob where it
        // is.
        if (isCentre) {
            offset[0] = 0;
            offset[1] = 0;
            clampOffset();
        }
    }

    public void setManual(boolean isManual) {
        this.manual = isManual;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setXV(int xv) {
        // Inverse of getXV, with no clamp or redraw, so call refreshRocker afterwards. maxX 200,
        // radius 100 and xv 150 give offset 50. A maxX below 2 makes middle 0 and divides by
        // zero.
        int middle = maxX / 2;
        offset[0] = ((xv - middle) * radius) / middle;
    }

    public void setYV(int yv) {
        // Inverse of getYV for the vertical axis, where values above middle put the knob up; it
        // too skips the clamp and the redraw.
        int middle = maxY / 2;
        offset[1] = ((yv - middle) * radius) / middle;
    }
}
