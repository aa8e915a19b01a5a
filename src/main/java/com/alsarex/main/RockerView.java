/*
 * Draws an on-screen joystick of three circles and turns a drag that starts near its centre into
 * yaw_ratio and throttle_ratio, each between -1 and 1. onMeasure sizes the circles from the view
 * width. On ACTION_DOWN the view decides whether the touch grabbed the knob; on ACTION_MOVE the
 * drag offset goes to handleEvent, which clamps it, applies a horizontal dead zone, moves the knob
 * and calls invalidate so onDraw repaints. Drags beyond the travel circle are projected back onto
 * it by updateInnerCircelCenter, release resets everything in restorePosition, and every touch
 * event copies both ratios into mainApplication when it is set.
 */
package com.alsarex.main;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RockerView extends View {
    public Paint outerCirclePaint;      //外圆画笔
    public Paint middleCirclePaint;     //中间盘画笔
    public Paint innerCirclePaint;      //里面小圆画笔

    /**
     * Side of the square view in pixels, taken from the measured width; all radii and the size/8
     * dead zone derive from it.
     */
    private int size;                   //当前空间大小

    //三个圆的半径
    private int outerCircleRadius;
    private int middleCircleRadius;
    private int innerCircleRadius;

    /**
     * Touch position at ACTION_DOWN; drag offsets are measured from here, not from the view
     * centre.
     */
    public float  x_event;
    public float  y_event;
    /**
     * Drag offset from the down point in pixels; handleEvent clamps it and zeroes x_yaw inside the
     * dead zone.
     */
    public float  x_yaw;
    public float  y_throttle;

    /**
     * Down point relative to the view centre, used only to decide whether the touch grabbed the
     * knob.
     */
    public float  x_start;
    public float  y_start;

    /**
     * Both flags must be true for ACTION_MOVE to move the knob, which requires the down point to
     * lie in a square of half-side middleCircleRadius around the centre.
     */
    public boolean  yaw_touch = false;
    public boolean  throttle_touch = false;

    //小圆实时圆心坐标
    private double innerCenterX;
    private double innerCenterY;

    //摇杆静止（中央）时的坐标
    private float viewCenterX;
    private float viewCenterY;

    /**
     * Knob offset after a drag beyond the travel circle has been scaled back onto it and clamped
     * per axis.
     */
    public double wx_distance;
    public double wy_distance;

    public double yaw_ratio;

    public double throttle_ratio;

    public Vibrator vibrator;

    /**
     * Set from outside; while null, the ratios stay only in this view.
     */
    public MainApplication mainApplication;

    public RockerView(Context context) {
        super(context);
        init();
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        //外圆画笔
        outerCirclePaint = new Paint();
        outerCirclePaint.setColor(getResources().getColor(R.color.rocker_background));
        outerCirclePaint.setAntiAlias(true);//抗锯齿
        // Blur radius 50 with INNER softens the outer disc's edge inward.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER);
        outerCirclePaint.setMaskFilter(blurMaskFilter);
        //中间盘画笔
        middleCirclePaint = new Paint();
        middleCirclePaint.setColor(getResources().getColor(R.color.rocker_middle));
        // Alpha 130 of 255 leaves the knob partly see-through.
        middleCirclePaint.setAlpha(130);
        middleCirclePaint.setAntiAlias(true);//抗锯齿
        //里面小圆画笔
        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(getResources().getColor(R.color.rocker_round));
        innerCirclePaint.setAlpha(130);
        innerCirclePaint.setAntiAlias(true);//抗锯齿

        // Used for a 50 ms pulse when the knob is grabbed and 12 ms pulses while it is off-centre
        // horizontally.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 摇杆恢复中央位置
     */
    private void restorePosition() {
        innerCenterX = viewCenterX;
        innerCenterY = viewCenterY;
        x_yaw = 0;
        y_throttle = 0;
        invalidate();
        Log.d("viewcenter0457", "x:" + x_yaw + ", y:" + y_throttle);
        Log.d("viewcenter0458", "x:" + x_yaw / (outerCircleRadius - middleCircleRadius));
        // Zeroed here so that onTouchEvent then writes zeros to mainApplication on release.
        yaw_ratio = 0;
        throttle_ratio = 0;
    }

    /**
     * 更新摇杆位置
     */
    private void updateInnerCircelCenter(MotionEvent e) {
        //触摸点到中心点的距离
        double distance = Math.sqrt(Math.pow(this.size/2 + this.x_yaw - viewCenterX, 2) + Math.pow(this.size/2 + this.y_throttle - viewCenterY, 2));
        double distance_max = Math.sqrt((Math.pow(outerCircleRadius - middleCircleRadius,2))/2);
        int r = outerCircleRadius - middleCircleRadius;
        // Scales the drag onto the circle of radius r. At size 720, r = 280 and distance_max ≈
        // 198; a drag of (300, 400) has distance 500, giving wx = 168 and wy = 224, which is
        // clamped to 198, so yaw_ratio ≈ (168 - 90) / 108 ≈ 0.72 and throttle_ratio = 1.
        wx_distance = (this.size/2 + this.x_yaw - viewCenterX) * r / distance;
        wy_distance = (this.size/2 + this.y_throttle - viewCenterY) * r / distance;
        // Clamping each axis to r/√2 keeps the knob inside the square inscribed in the travel
        // circle.
        if(wx_distance > distance_max){
            wx_distance = (float) distance_max;
        }
        if((wx_distance < -1 * distance_max)){
            wx_distance = -1*(float) distance_max;
        }
        if(wy_distance > distance_max){
            wy_distance = (float) distance_max;
        }
        if((wy_distance < -1 * distance_max)){
            wy_distance = -1*(float) distance_max;
        }
        if (Math.abs(wx_distance)< this.size/8){
            wx_distance=0;
            yaw_ratio=0;
        }else{
            if(wx_distance > this.size/8){
                yaw_ratio = (float) (wx_distance - this.size/8)/(distance_max-this.size/8);
            }else{
                if((wx_distance < this.size/8 * (-1) )){
                    yaw_ratio = (float) (wx_distance + this.size/8)/(distance_max-this.size/8);
                }
            }
        }
        // Vibrates 12 ms on each move event while the horizontal offset is outside the dead zone.
        if(wx_distance > 0){
            vibrator.vibrate(12);
        }else{
            if(wx_distance < 0){
                vibrator.vibrate(12);
            }
        }
        //控制小圆的位置在大圆范围内
        innerCenterX = wx_distance + viewCenterX;
        innerCenterY = wy_distance + viewCenterY;
        Log.d("viewcenter0458", "x:" + wx_distance / distance_max);
        // Throttle has no dead zone; screen y grows downward, so dragging down gives a positive
        // value.
        throttle_ratio = (float) wy_distance / distance_max;
        Log.d("viewcenter045888", "x:" + yaw_ratio + ",y:" + throttle_ratio);
        invalidate();
    }

    /**
     * 绘制到画布上
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制一个View内切四边形的大圆
        canvas.drawCircle(viewCenterX, viewCenterY, outerCircleRadius, outerCirclePaint);
        //绘制中间盘
        canvas.drawCircle((float) innerCenterX, (float) innerCenterY, middleCircleRadius, middleCirclePaint);
        //绘制里面小圆
        canvas.drawCircle((float) innerCenterX, (float) innerCenterY, innerCircleRadius, innerCirclePaint);
    }

    /**
     * 切换布局更改摇杆中心位置
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is forced to the width so the view is always square, and the knob is
        // re-centred on every measure pass.
        size = getMeasuredWidth();
        setMeasuredDimension(size, size);

        //设置三个圆固定的中心点位置
        innerCenterX = size / 2;
        innerCenterY = size / 2;

        //摇杆中央时的坐标
        viewCenterX = size / 2;
        viewCenterY = size / 2;

        // At size 720: outer 360, middle 80, inner 60, so the knob centre can travel r = 280 px.
        outerCircleRadius = size / 2;
        innerCircleRadius = size / 12;
        middleCircleRadius = size / 9;
    }

    /**
     * 触摸摇杆回调监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x_event = event.getX();
                y_event = event.getY();
                x_start = event.getX() - viewCenterX;
                y_start = event.getY() - viewCenterY;
                // The grab test is per axis, so it accepts a square around the centre rather than
                // a circle.
                if (x_start <= middleCircleRadius && x_start >= middleCircleRadius * (-1)){
                    yaw_touch = true;
                }else{
                    yaw_touch = false;
                }
                if (y_start <= middleCircleRadius && y_start >= middleCircleRadius * (-1)){
                    throttle_touch = true;
                }else{
                    throttle_touch = false;
                }
                Log.d("today04281", "today04281:" + event.getY() + "," + "————222:" + event.getX());
                Log.d("today04282", "today04282:" + size);
                // A 50 ms pulse confirms the grab.
                if (yaw_touch&&throttle_touch){
                    vibrator.vibrate(50);
                    Log.d("today1111", "today0428:" + yaw_touch + "," + "0502:" + viewCenterX);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that did not grab the knob is ignored, so the ratios stay as they
                // were, zero after any release.
                if (yaw_touch&&throttle_touch) {
                    x_yaw = event.getX() - x_event;
                    y_throttle = event.getY() - y_event;
                    handleEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                restorePosition();
                break;
        }
        // MainActivity hands the joystick to the app, which keeps the ratios for the controller.
        if (mainApplication != null) {
            mainApplication.yaw_ratio = (float) yaw_ratio;
            mainApplication.throttle_ratio = (float) throttle_ratio;
        }
        // Returning true consumes ACTION_DOWN, which is what keeps MOVE and UP events coming to
        // this view.
        return true;
    }
    private void handleEvent(MotionEvent e){
        //触摸点到中心点的距离
        double distance = Math.sqrt(Math.pow(this.size/2 + this.x_yaw - viewCenterX, 2) + Math.pow(this.size/2 + this.y_throttle - viewCenterY, 2));
        double distance_max = Math.sqrt((Math.pow(outerCircleRadius - middleCircleRadius,2))/2);
        // Within the travel circle the raw drag is used directly; beyond it,
        // updateInnerCircelCenter first projects the drag onto the circle.
        if (distance <= (outerCircleRadius - middleCircleRadius)) {
            if(x_yaw > distance_max){
                x_yaw = (float) distance_max;
            }
            if((x_yaw < -1 * distance_max)){
                x_yaw = -1*(float) distance_max;
            }
            if(y_throttle > distance_max){
                y_throttle = (float) distance_max;
            }
            if((y_throttle < -1 * distance_max)){
                y_throttle = -1*(float) distance_max;
            }
            // Dead zone of size/8. At size 720 that is 90 px: x_yaw = 150 gives (150 - 90) / (198
            // - 90) ≈ 0.56, and x_yaw at the clamp of 198 gives 1.
            if (Math.abs(x_yaw)< this.size/8){
                x_yaw=0;
                yaw_ratio=0;
            }else{
                if(x_yaw > this.size/8){
                    yaw_ratio = (x_yaw - this.size/8)/(distance_max-this.size/8);
                }else{
                    if((x_yaw < this.size/8 * (-1) )){
                        yaw_ratio = (x_yaw + this.size/8)/(distance_max-this.size/8);
                    }
                }
            }
            if(x_yaw > 0){
                vibrator.vibrate(12);
            }else{
                if(x_yaw < 0){
                    vibrator.vibrate(12);
                }
            }

            //控制小圆的位置在大圆范围内
            innerCenterX = this.size/2 + x_yaw;
            innerCenterY = this.size/2 + y_throttle;
            Log.d("viewcenter0457", "x:" + x_yaw + ", y:" + y_throttle);
            Log.d("viewcenter0458", "x:" + x_yaw / distance_max);
            throttle_ratio = y_throttle / distance_max;
            Log.d("viewcenter0458", "x:" + yaw_ratio + "," + "y:" + throttle_ratio);
            invalidate();
        } else {
            updateInnerCircelCenter(e);
            Log.d("viewcenter0457", "x:" + x_yaw + ", y:" + y_throttle);
        }
    }
}
