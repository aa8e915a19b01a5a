/*
 * Draws a square joystick: a fixed outer disc and a knob of two circles that follows the finger,
 * and turns the knob's offset from the centre into roll_ratio and pitch_ratio within -1 to 1.
 * onMeasure sets the size, centre and radii that all the other methods read. A press only counts
 * near the centre, and each later move goes to handleEvent. handleEvent places the knob itself
 * inside the travel circle, or hands off to updateInnerCircelCenter to pin it to the rim. Release
 * or cancel calls restorePosition to centre the knob and zero the outputs.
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

public class RockerView2 extends View
{

    private Paint outerCirclePaint;  //画笔

    private Paint middleCirclePaint; //画笔

    private Paint innerCirclePaint; //画笔

    private int outerCircleRadius;  //外切画笔半径

    private int middleCircleRadius;  //中心切画笔半径

    private int innerCircleRadius; //内切画笔半径

    /**
     * Knob centre, shared by the middle and inner circles; it equals the view centre while idle.
     */
    private double innerCenterX; //内切画笔的X坐标

    private double innerCenterY;  //内切画笔的Y坐标

    private float viewCenterX;  //控件的中心X

    private float viewCenterY;  //控件的中心Y

    /**
     * Press point: moves measure finger travel from here, so the knob starts where it lies instead
     * of jumping under the finger.
     */
    public float    x_event;  //用户触屏时记录使用人手指的初始位置

    public float    y_event;

    private int   size;      //绘制的轮盘图像尺寸

    public double  roll_ratio; //姿态输出横轴数值

    public double  pitch_ratio; //姿态输出纵轴数值

    public boolean  roll_touch=false; // 手指按下时横向是否落在控制圈内

    public boolean  pitch_touch=false;


    public float  x_roll;  //实时数据 作为横轴姿态输出

    public float  y_pitch; // 实时数据作为纵轴姿态输出

    public float  x_start;      //记录用户触屏时的初始位置
    public float  y_start;      //记录用户触屏时的初始位置

    public Vibrator vibrator;  //震动引用，触摸到控制圈时震动提示

    public double wx_distance;
    public double wy_distance;

    public RockerView2(Context context)
    {
        super(context);
        init();
    }

    public RockerView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * 此方法初始化的时候调用
     */
    private void init()
    {
        outerCirclePaint = new Paint();
        outerCirclePaint.setColor(getResources().getColor(R.color.rocker_background));
        outerCirclePaint.setAntiAlias(true); //抗锯齿
        //创建一个模糊效果的对象
        outerCirclePaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER));

        middleCirclePaint = new Paint();
        middleCirclePaint.setColor(getResources().getColor(R.color.rocker_middle));
        // setAlpha must follow setColor, which also sets alpha; 130 of 255 draws the knob about
        // half transparent.
        middleCirclePaint.setAlpha(130);
        middleCirclePaint.setAntiAlias(true);


        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(getResources().getColor(R.color.rocker_round));
        innerCirclePaint.setAlpha(130);
        innerCirclePaint.setAntiAlias(true);

        // Used on a press to buzz for 50 ms when the knob is hit.
        vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

    }

    /**
     * 绘制时调用
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The outer disc is drawn first so both knob circles paint over it.
        canvas.drawCircle(viewCenterX, viewCenterY, outerCircleRadius, outerCirclePaint);
        canvas.drawCircle((float)innerCenterX, (float)innerCenterY, middleCircleRadius, middleCirclePaint);
        canvas.drawCircle((float)innerCenterX, (float)innerCenterY, innerCircleRadius, innerCirclePaint);

    }

    /**
     * 测量View的时候调用
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width is used; the height is forced to match so the view is square.
        size = getMeasuredWidth();
        //注意这里是完成measure的操作，务必依次添加此两句代码

        setMeasuredDimension(size, size);

        innerCenterX = size/2;
        innerCenterY = size/2;
        viewCenterX = size/2;
        viewCenterY = size/2;


        /*

        圆环尺寸设置，这样的设计尺寸可以比较精确的测量用户是否点中机体输出区域
          */
        outerCircleRadius = size/2;  // 大圆环尺寸

        // For a 900-pixel view: outer 450, middle 100, inner 75, so the knob centre may travel 350
        // before it reaches the rim.
        innerCircleRadius = size/12; // 白点尺寸

        middleCircleRadius = size/9; //灰点尺寸

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                 x_event = event.getX();
                 y_event = event.getY();



                // 判断手指按下的位置是否落在控制圈内
                 x_start = (float)(event.getX()-viewCenterX);
                 y_start = (float)(event.getY()-viewCenterY);

                // The press must land in a square of half-side middleCircleRadius around the view
                // centre, not in a circle. The flags stay set until the next press.
                roll_touch = x_start<=middleCircleRadius&&x_start>=middleCircleRadius*(-1);
                pitch_touch = y_start<=middleCircleRadius&&y_start>=middleCircleRadius*(-1);
                Log.d("today04281", "today04281:"+ y_event+ ",————222:"+event.getX());
                Log.d("today04282", "today04282:"+ size);
                if(roll_touch&&pitch_touch)
                {
                    vibrator.vibrate(50);
                    Log.d("today1111", "today0428:"+ roll_touch + ",0502:"+viewCenterX);
                }

                break;
            case MotionEvent.ACTION_MOVE:

                // x_roll and y_pitch are finger travel since the press; y grows downward on
                // screen, so dragging down makes pitch positive.
                if(roll_touch&&pitch_touch)
                  {
                      x_roll = (float)(event.getX()-x_event);  //记录用户触屏时的实时位置
                      y_pitch = (float)(event.getY()-y_event);
                    //    触屏的时候同方向移动手指，避免画面卡顿跳变
                      handleEvent(event);
                  }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                //恢复原位，相对视图原点
                restorePosition();
                break;
        }
        // 处理 捕获触屏事件之后，要return true~ 结束消息
        return true;
    }



    /**
     * 该方法是处理View的操作事件的，滑动事件就在这个方法中处理
     */
   private void handleEvent(MotionEvent event){

        //点到中心的距离
        double rockerPointDistance = Math.sqrt( Math.pow(size/2 +x_roll - viewCenterX, 2) + Math.pow(size/2 +y_pitch-viewCenterY, 2));
        //允许触动区域在单个轴上的极限值
        double limitRadius = Math.sqrt(Math.pow(outerCircleRadius - middleCircleRadius, 2) / 2.0);


        // viewCenterX equals size/2, so the distance above is the length of (x_roll, y_pitch).
        // Inside the travel circle the knob follows the finger, with each axis clamped to
        // limitRadius, the half-side of the square inscribed in that circle (350 gives about
        // 247.5), so a ratio reaches 1 only at that limit.
        if(rockerPointDistance <= (outerCircleRadius - middleCircleRadius) )
         {
              // 设置控制圈中心的位置极限，防止控制圈图像变形
              if(x_roll>limitRadius)
              {
                  x_roll = (float)limitRadius;
              }
              if(x_roll<-1.0*limitRadius)
              {
                  x_roll = (float)limitRadius*(-1);
              }

              if(y_pitch>limitRadius)
              {
                  y_pitch = (float)limitRadius;
              }
              if(y_pitch<-1.0*limitRadius)
              {
                  y_pitch = (float)limitRadius*(-1);
              }


            // Dragging 300 to the right on a 900 view clamps to 247.5, giving roll_ratio 1.
            innerCenterX = size/2 +x_roll;
            innerCenterY =size/2 +y_pitch;
             Log.d("viewcenter0457", "x:"+x_roll+", y:"+y_pitch);

             Log.d("viewcenter0458", "x:"+ x_roll/limitRadius);
              // Example: x_roll 49.5 with limitRadius 99 gives 0.5.
              roll_ratio =  x_roll/limitRadius;  // 转化为输出机体姿态角度范围
              pitch_ratio =  y_pitch/limitRadius;
             Log.d("viewcenter0458", "x:"+ roll_ratio+",y:"+pitch_ratio);
             invalidate();
         }
        else
        {
            //计算控制圈中心点位置
            updateInnerCircelCenter(event);
             Log.d("viewcenter0457", "x:"+x_roll+", y:"+y_pitch);
        }

    }


    /**
     * 重置控制圈的位置
     */
    private void restorePosition()
    {
        //恢复原位
        innerCenterX = viewCenterX;//要恢复的X坐标
        innerCenterY = viewCenterY;//要恢复的Y坐标
        x_roll = 0;
        y_pitch=0;
        //重画
        invalidate();
         Log.d("viewcenter0457", "x:"+x_roll+", y:"+y_pitch);
        Log.d("viewcenter0458", "x:"+ x_roll/(outerCircleRadius - middleCircleRadius));
        // The outputs drop to zero on release or cancel, not only the drawing.
        roll_ratio =  0.0;  // 转化为输出机体姿态角度范围
        pitch_ratio = 0.0;
    }




    /**
     * 更新小球中心位置
     */

    private void updateInnerCircelCenter(MotionEvent event)
    {

        //点到中心的距离
        double rockerPointDistance = Math.sqrt( Math.pow(size/2 +x_roll-viewCenterX, 2) + Math.pow(size/2 +y_pitch-viewCenterY, 2));
        //允许触动区域在单个轴上的极限值
        double limitRadius = Math.sqrt(Math.pow(outerCircleRadius - middleCircleRadius, 2) / 2.0);

        // Beyond the rim the travel keeps its direction but is scaled to length hypotenuse; this
        // method is only reached when rockerPointDistance exceeds hypotenuse, so the division is
        // by a nonzero value. With hypotenuse 350, travel (400, 300) of length 500 becomes (280,
        // 210).
        float hypotenuse = outerCircleRadius - middleCircleRadius;
        wx_distance = (size/2 +x_roll-viewCenterX)*hypotenuse/rockerPointDistance;
         wy_distance = (size/2 +y_pitch-viewCenterY)*hypotenuse/rockerPointDistance;

      // The same per-axis clamp as in handleEvent turns (280, 210) into (247.5, 210): roll_ratio
      // 1, pitch_ratio about 0.85.
      if(wx_distance>limitRadius)
            {
                wx_distance= (float)limitRadius;
            }
      if(wx_distance<-1.0*limitRadius)
            {
                wx_distance= (float)limitRadius*(-1);
            }

      if(wy_distance > limitRadius)
            {
                wy_distance = (float)limitRadius;
            }

      if(wy_distance < -1.0*limitRadius)
            {
                wy_distance = (float)limitRadius*(-1);
            }

      innerCenterX = wx_distance + viewCenterX;
      innerCenterY = wy_distance + viewCenterY;

      Log.d("viewcenter0458", "x:"+ wx_distance / limitRadius);
      roll_ratio =  (float)wx_distance/ limitRadius;  // 转化为输出机体姿态角度范围
      pitch_ratio =  (float)wy_distance/ limitRadius;
      Log.d("viewcenter045888", "x:"+ roll_ratio+",y:"+pitch_ratio);

      //重画
        invalidate();
    }




}
