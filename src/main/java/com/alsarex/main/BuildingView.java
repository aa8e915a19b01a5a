/*
 * Shows a fullscreen page introducing drone parts. A wheel picker lists nine part names, and each
 * choice replaces the description below the picture and sets its alignment. The picker's index is
 * mirrored in currentValue, and showPictureText maps that index to its text. Short sounds from a
 * SoundPool play on each picker change and on the back button, which opens MainView; the pool is
 * released in onDestroy.
 */
package com.alsarex.main;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BuildingView extends AppCompatActivity {


    public SoundPool sp;
    public int music1;
    public int numberpicker_music;

    public NumberPicker np;
    public ImageView imageView;
    public TextView textView;
    public DisplayMetrics display;
    /**
     * Index into the nine part names, 0 to 8; the initial 4 selects the controller, matching the
     * text set in onCreate.
     */
    private int currentValue = 4; //当前显示的数值


    /**
     * Cases 0 to 8 follow the order of displayData in onCreate; any other value leaves the text
     * and alignment unchanged.
     */
    private void showPictureText(){  //根据当前值设置介绍文本

        switch (currentValue){
            case 0:
                textView.setText("螺旋桨旋转的时候会对空气产生推力，因为力的反作用，空气又会对无人机产生推力，使得无人机运动。其材质一般为塑料。");
                // The longer texts are left-aligned, the shorter ones centred.
                textView.setGravity(Gravity.LEFT);
                break;
            case 1:
                textView.setText("电机为螺旋桨提供旋转的动力。");
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 2:
                textView.setText("机臂撑起了无人机的结构，是无人机的骨骼。");
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 3:
                textView.setText("机身对无人机进行装饰，是无人机的皮肤。");
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 4:
                textView.setText("控制器对无人机进行控制， 是无人机的大脑。");
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 5:
                textView.setText("电池为各部件的工作提供动力，是无人机的能量来源。");
                textView.setGravity(Gravity.LEFT);
                break;
            case 6:
                textView.setText("驱动器为电机的工作保驾护航。");
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 7:
                textView.setText("舵机用于机器转向，不同于电机。");
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 8:
                textView.setText("保护螺旋桨及其保护操作者的安全，防止被旋转的螺旋桨打伤。");
                textView.setGravity(Gravity.LEFT);
                break;
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView (R.layout.activity_building_view);

        //获取屏幕的一些信息
        display=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        //获取屏幕的一些信息


        //音频
        sp = new SoundPool(10,AudioManager.STREAM_MUSIC,5);
        numberpicker_music = sp.load(BuildingView.this, R.raw.numberpicker_sound, 1);
        music1 = sp.load(BuildingView.this, R.raw.key_sound1, 1);
        //音频

        ImageView back;
        back = findViewById(R.id.building_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left and right volume 1, priority 0, loop 0 (play once) and rate 1 (normal
                // speed).
                sp.play(music1, 1, 1, 0, 0, 1);
                // A new MainView is started and this activity is not finished here.
                Intent it = new Intent (BuildingView.this, MainView.class);
                startActivity (it);
            }
        });



        /**NumberPicker组件**/

        np = findViewById(R.id.numberpicker_building);
        imageView = findViewById(R.id.imageView_controller);  //图片
        textView = findViewById(R.id.textView_controller);  //文本

        // Sizes use integer division from the screen width: for 1080 px, 1080 / 5 = 216, so the
        // width is 216 * 2 = 432 and the height is 216 * 10 / 8 = 270.
        ViewGroup.LayoutParams par = imageView.getLayoutParams();
        par.width = display.widthPixels / 5 * 2;
        par.height = display.widthPixels / 5 * 10 / 8;
        imageView.setLayoutParams(par);

        /**设置图片组件控件*/
        ViewGroup.LayoutParams par_text = textView.getLayoutParams();
        // Text width is the image width plus 40 px, e.g. 432 + 40 = 472 on a 1080 px screen.
        par_text.width = display.widthPixels / 5 * 2 + 40;
        // The height follows the text.
        par_text.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(par_text);
        // Repeats the case 4 text, because showPictureText only runs after the first change of
        // value.
        textView.setText("控制器对无人机进行控制， 是无人机的大脑。");
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        /**设置图文介绍的控件参数*/

        final String[] displayData = new String[]{"螺旋桨","电机","机臂","机身","控制器","电池","驱动器","舵机","保护罩"};
        // The nine names cover the range 0 to 8 set below, one label per index.
        np.setDisplayedValues(displayData);
        np.setMinValue(0);
        np.setMaxValue(8);
        np.setValue(currentValue); //设置选中的值
        np.setTextSize(58); //设置字体大小


        //使NumberPicker不能手动输入
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //设置成true时就可以跑马灯显示数值了
        np.setWrapSelectorWheel(false);

        //当值改变的时候进行监听
        np.setSelectionDividerHeight(0);  //使选中的View中间无线条
        // newVal always lies between 0 and 8, so every change hits one case of showPictureText
        // after the click sound plays.
        np.setOnValueChangedListener((picker, oldVal, newVal) -> {
            sp.play(numberpicker_music,1f,1f,0,0,1);
            currentValue = newVal; //改变当前显示的值
            showPictureText(); //进行判断



        });



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pool and its loaded sounds; sp must not be played after this.
        sp.release();
    }

}
