/*
 * Draws the image and then strokes part of a clockwise rounded-rectangle outline along its edge,
 * with a length equal to the progress percentage of the perimeter. Each setter changes one piece
 * of paint or shape state and invalidates, so onDraw rebuilds the path from the current values.
 */
package com.valdelix.baselibrary.widgets.squareprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a progress line drawn clockwise along its square edge.
 */
public class SquareProgressBar extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private float cornerRadius;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The line's width in dp.
     */
    public void setWidth(int width) {
        // Converted from dp with the display density, so 4 gives 12 px at density 3.
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * Rounds the corners by radius px, or squares them.
     */
    public void setProgressStyle(boolean rounded, int radius) {
        cornerRadius = rounded ? radius : 0;
        invalidate();
    }

    /**
     * 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole line inside the view: a 12 px stroke on a
        // 200 px view traces the rectangle from 6 to 194.
        float inset = paint.getStrokeWidth() / 2;
        Path edge = new Path();
        edge.addRoundRect(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), cornerRadius, cornerRadius, Path.Direction.CW);
        // forceClosed counts the closing side, so the length is the full perimeter.
        PathMeasure measure = new PathMeasure(edge, true);
        Path done = new Path();
        // Progress 25 takes a quarter of the perimeter, measured from the start of the path that
        // addRoundRect builds.
        measure.getSegment(0, measure.getLength() * progress / 100f, done, true);
        canvas.drawPath(done, paint);
    }
}
