/*
 * Lets the user drag six parts (motor, LED and speaker, in two sets whose ids end in 1) on a
 * full-screen layout, and snaps each drop into place with short animations. button1 and button2
 * each reveal one set, and on their first click they record each part's layout bounds as its home.
 * The touch listener moves a part by the finger's raw steps while it is dragged. On release, a
 * drop on the left half of the screen animates the part back to its home. A drop on the right half
 * sends it to a column near 68% of the screen width, hides the other two parts of its set and
 * disables that set's button; the DOWN, MOVE and UP cases share fields, so they rely on arriving
 * in that order for one view at a time.
 */
package com.alsarex.main;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Registers itself as the touch listener of all six parts, so one onTouch handles every drag and
 * tells the parts apart by view id.
 */
public class CodingView extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Screen size in pixels, read once in onCreate; screenWidth sets both the half-screen drop
     * threshold and the right-hand target column.
     */
    public DisplayMetrics display;
    public int screenWidth, screenHeight;
    public int startX, startY;

    /**
     * Raw screen coordinates of the last touch event, set on DOWN and after every MOVE, so each
     * MOVE delta is only the step since the previous event.
     */
    public int lastX, lastY;
    public int dx, dy;
    /**
     * Becomes true after the first drop on the right half and is never cleared in this instance;
     * while true, button1 and button2 show their own set without hiding the other set.
     */
    public Boolean dragflag = false;
    /**
     * Layout bounds of the part being dragged, as placed by the last MOVE (or as found on DOWN for
     * a plain tap); UP derives the part's current centre from them.
     */
    public int left, top, right, bottom;
    public ImageView coding_back;
    public Button reset, start, button1, button2;
    public TextView coding_motor , coding_led, coding_speaker, coding_motor1, coding_led1, coding_speaker1;

    public int startLeft, startTop, startRight, startBottom;
    /**
     * Home bounds of coding_motor, coding_led and coding_speaker, recorded by button1, with the
     * suffix digit picking the part; startTop1 and startBottom1 also give the row that every
     * first-set part is sent to on a right-half drop.
     */
    public int startLeft1, startTop1, startRight1, startBottom1;
    public int startLeft2, startTop2, startRight2, startBottom2;
    public int startLeft3, startTop3, startRight3, startBottom3;

    /**
     * Home bounds of coding_motor1, coding_led1 and coding_speaker1, recorded by button2; while
     * startRight11 is zero they have not been recorded yet.
     */
    public int startLeft11, startTop11, startRight11, startBottom11;
    public int startLeft21, startTop21, startRight21, startBottom21;
    public int startLeft31, startTop31, startRight31, startBottom31;
    /**
     * The latest pair of animators; each UP assigns new ones to these fields.
     */
    public ObjectAnimator animX, animY;

    /**
     * Sound pool for the key click, released in onDestroy; music1 is the sample id returned by
     * load and passed to play.
     */
    public SoundPool sp;
    public int music1;

    /**
     * Runs onCreate again on this same instance, which inflates the layout again and rebinds all
     * listeners, while fields such as dragflag and the recorded home bounds keep their current
     * values.
     */
    public void refresh(){

        onCreate(null);

    }

    /**
     * Builds the screen in order: full-screen window, layout, screen size, sound, view lookups,
     * then every listener. The parts are hidden until button1 or button2 shows a set.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_coding_view);


        display = new DisplayMetrics();
        // Fills display with the default display's size; widthPixels is later compared with raw X
        // values on UP.
        getWindowManager().getDefaultDisplay().getMetrics(display);

        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;


        // Allows up to 10 sounds to play at once on the music stream.
        sp = new SoundPool(10, android.media.AudioManager.STREAM_MUSIC, 5);
        // load returns a sample id at once and decodes in the background, so a click right after
        // start-up may play nothing.
        music1 = sp.load(CodingView.this, R.raw.key_sound1, 1);

        coding_back = (ImageView) findViewById(R.id.coding_back);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        coding_motor = (TextView) findViewById(R.id.coding_motor);
        coding_led = (TextView) findViewById(R.id.coding_led);
        coding_speaker = (TextView) findViewById(R.id.coding_speaker);
        coding_motor1 = (TextView) findViewById(R.id.coding_motor1);
        coding_led1 = (TextView) findViewById(R.id.coding_led1);
        coding_speaker1 = (TextView) findViewById(R.id.coding_speaker1);
        reset = (Button) findViewById(R.id.button_reset);
        start = (Button) findViewById(R.id.button_start);


        coding_motor.setVisibility(coding_motor.INVISIBLE);       //뷰를 보이지 않게 함 (공간을 차지하고 있음)
        coding_led.setVisibility(coding_led.INVISIBLE);
        coding_speaker.setVisibility(coding_speaker.INVISIBLE);
        coding_motor1.setVisibility(coding_motor1.INVISIBLE);
        coding_led1.setVisibility(coding_led1.INVISIBLE);
        coding_speaker1.setVisibility(coding_speaker1.INVISIBLE);

        coding_motor.setOnTouchListener(this);

        coding_led.setOnTouchListener(this);

        coding_speaker.setOnTouchListener(this);

        coding_motor1.setOnTouchListener(this);

        coding_led1.setOnTouchListener(this);

        coding_speaker1.setOnTouchListener(this);

        startX = (int) coding_motor.getX();
        startY = (int) coding_motor.getY();


        // Plays the key sound and opens MainView on top; this activity is not finished, so back
        // navigation can return to it.
        coding_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sp.play(music1, 1, 1, 0, 0, (float) 1.0);
                Intent intent;
                intent = new Intent(CodingView.this, MainView.class);
                startActivity(intent);

            }
        });

        // Shows the first set. Before any right-half drop it also hides the second set, so only
        // one set is on screen; after one, the other set is left as it is.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dragflag) {
                    coding_motor.setVisibility(coding_motor.VISIBLE);
                    coding_led.setVisibility(coding_led.VISIBLE);
                    coding_speaker.setVisibility(coding_speaker.VISIBLE);
                }
                else {
                    coding_motor.setVisibility(coding_motor.VISIBLE);
                    coding_led.setVisibility(coding_led.VISIBLE);
                    coding_speaker.setVisibility(coding_speaker.VISIBLE);
                    coding_motor1.setVisibility(coding_motor1.INVISIBLE);
                    coding_led1.setVisibility(coding_led1.INVISIBLE);
                    coding_speaker1.setVisibility(coding_speaker1.INVISIBLE);
                }
                // Start positions are captured on the first click only, after the views are made
                // visible; a part that was dragged and returned keeps its dropped layout bounds, so
                // a later click must not record them. INVISIBLE views still take part in layout,
                // so their bounds are already real here.
                if (startRight1 == 0) {
                startLeft1 = coding_motor.getLeft();
                startRight1 = coding_motor.getRight();
                startTop1 = coding_motor.getTop();
                startBottom1 = coding_motor.getBottom();

                startLeft2 = coding_led.getLeft();
                startRight2 = coding_led.getRight();
                startTop2 = coding_led.getTop();
                startBottom2 = coding_led.getBottom();

                startLeft3 = coding_speaker.getLeft();
                startRight3 = coding_speaker.getRight();
                startTop3 = coding_speaker.getTop();
                startBottom3 = coding_speaker.getBottom();
                }
            }
        });





        // Mirror of button1 for the second set.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dragflag) {
                    coding_motor1.setVisibility(coding_motor1.VISIBLE);
                    coding_led1.setVisibility(coding_led1.VISIBLE);
                    coding_speaker1.setVisibility(coding_speaker1.VISIBLE);
                }
                else {
                    coding_motor1.setVisibility(coding_motor1.VISIBLE);
                    coding_led1.setVisibility(coding_led1.VISIBLE);
                    coding_speaker1.setVisibility(coding_speaker1.VISIBLE);
                    coding_motor.setVisibility(coding_motor.INVISIBLE);
                    coding_led.setVisibility(coding_led.INVISIBLE);
                    coding_speaker.setVisibility(coding_speaker.INVISIBLE);
                }
                // Same first-click guard as button1: the second set's home bounds are recorded
                // once, while startRight11 is still 0.
                if (startRight11 == 0) {
                startLeft11 = coding_motor1.getLeft();
                startRight11 = coding_motor1.getRight();
                startTop11 = coding_motor1.getTop();
                startBottom11 = coding_motor1.getBottom();

                startLeft21 = coding_led1.getLeft();
                startRight21 = coding_led1.getRight();
                startTop21 = coding_led1.getTop();
                startBottom21 = coding_led1.getBottom();

                startLeft31 = coding_speaker1.getLeft();
                startRight31 = coding_speaker1.getRight();
                startTop31 = coding_speaker1.getTop();
                startBottom31 = coding_speaker1.getBottom();
                }
            }
        });





        // Restarts with the same intent: finish ends this instance and startActivity builds a new
        // one, so all fields, dragflag included, start over and both buttons are enabled again.
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                Intent intent = getIntent();
                startActivity(intent);
            }
        });

        start.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

            }
        });

    }

    /**
     * Frees the sound pool's resources when the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sp.release();
    }

    /**
     * Drag handler shared by the six parts: DOWN records where the view and the finger are, MOVE
     * shifts the view's layout by the finger's step, and UP picks the drop side and starts the
     * snap animations.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event){
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN://터치가 시작되면 뷰의 위치와 터치 좌표를 기록한다.
                startLeft = view.getLeft();
                startRight = view.getRight();
                startTop = view.getTop();
                startBottom = view.getBottom();
                // A tap with no MOVE reaches UP with these, so they start at the view's place.
                left = view.getLeft();
                top = view.getTop();
                right = view.getRight();
                bottom = view.getBottom();


                // Raw coordinates are screen-based, so moving the view under the finger does not
                // shift the reference point the way view-local getX and getY would.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                Log.d("animatorStartLeftRight1", "position" + startLeft1 + ", " + startRight1);
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: lastX 300 and a raw X of 312 give dx 12, so the view moves 12 px right.
                dx = (int) event.getRawX() - lastX;
                dy = (int) event.getRawY() - lastY;

                // These fields keep the bounds from the last MOVE and are read again on UP.
                left = view.getLeft() + dx;
                top = view.getTop() + dy;
                right = view.getRight() + dx;
                bottom = view.getBottom() + dy;

                Log.d("animatordx1", "position"+dx +", "+dy);

                // layout sets the bounds directly; they hold until the parent next lays out its
                // children.
                view.layout(left, top, right, bottom);

                Log.d("animator1", "position"+left+ ", "+top+", "+right+", "+bottom);

                // Saved after the move so the next MOVE measures from this event, not from DOWN.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP://손가락에서 텍스트를 떼어내면 터치가 끝난다.
                // Dropped on the left half: animate back to the start position
                if((int)event.getRawX()<=(screenWidth*0.5)) {
                    Log.d("animatordx2", "position" + dx + ", " + dy);
                    Log.d("animator2", "position"+view.getLeft()+ ", "+top+", "+right+", "+bottom);
                    Log.d("animatorStartLeftRight2", "position" + startLeft1 + ", " + startRight1);

                    if (view.getId() == R.id.coding_motor) {
                        // translationX is the home centre minus the current layout centre.
                        // Example: home left 100 and right 300 (centre 200), dropped at left 400
                        // and right 600 (centre 500), give -(500 - 200) = -300, so the part slides
                        // 300 px left. Both centres use integer division.
                        animX = ObjectAnimator.ofFloat(coding_motor, "translationX", -((left + right) / 2 - (startLeft1 + startRight1) / 2));       //X축 방향 이동
                        animX.setDuration(500);
                        animX.start();
                        // Same rule on the vertical axis with the home top and bottom; both
                        // animations run together for 500 ms.
                        animY = ObjectAnimator.ofFloat(coding_motor, "translationY", -((top + bottom) / 2 - (startTop1 + startBottom1) / 2));
                        animY.setDuration(500);
                        animY.start();
                    } else if (view.getId() == R.id.coding_led) {
                        animX = ObjectAnimator.ofFloat(coding_led, "translationX", -((left + right) / 2 - (startLeft2 + startRight2) / 2));
                        animX.setDuration(500);
                        animX.start();
                        animY = ObjectAnimator.ofFloat(coding_led, "translationY", -((top + bottom) / 2 - (startTop2 + startBottom2) / 2));
                        animY.setDuration(500);
                        animY.start();
                    } else if (view.getId() == R.id.coding_speaker) {
                        animX = ObjectAnimator.ofFloat(coding_speaker, "translationX", -((left + right) / 2 - (startLeft3 + startRight3) / 2));
                        animX.setDuration(500);
                        animX.start();
                        animY = ObjectAnimator.ofFloat(coding_speaker, "translationY", -((top + bottom) / 2 - (startTop3 + startBottom3) / 2));
                        animY.setDuration(500);
                        animY.start();
                    } else if (view.getId() == R.id.coding_motor1) {
                        // Second-set parts return to their own home bounds, recorded by button2.
                        animX = ObjectAnimator.ofFloat(coding_motor1, "translationX", -((left + right) / 2 - (startLeft11 + startRight11) / 2));
                        animX.setDuration(500);
                        animX.start();
                        animY = ObjectAnimator.ofFloat(coding_motor1, "translationY", -((top + bottom) / 2 - (startTop11 + startBottom11) / 2));
                        animY.setDuration(500);
                        animY.start();
                    }  else if (view.getId() == R.id.coding_led1) {
                        animX = ObjectAnimator.ofFloat(coding_led1, "translationX", -((left + right) / 2 - (startLeft21 + startRight21) / 2));
                        animX.setDuration(500);
                        animX.start();
                        animY = ObjectAnimator.ofFloat(coding_led1, "translationY", -((top + bottom) / 2 - (startTop21 + startBottom21) / 2));
                        animY.setDuration(500);
                        animY.start();
                    } else if (view.getId() == R.id.coding_speaker1) {
                        animX = ObjectAnimator.ofFloat(coding_speaker1, "translationX", -((left + right) / 2 - (startLeft31 + startRight31) / 2));
                        animX.setDuration(500);
                        animX.start();
                        animY = ObjectAnimator.ofFloat(coding_speaker1, "translationY", -((top + bottom) / 2 - (startTop31 + startBottom31) / 2));
                        animY.setDuration(500);
                        animY.start();
                    }
                }
                else {

                    // Set before the id checks, so any right-half drop changes how both buttons
                    // behave from then on.
                    dragflag = true;

                    if (view.getId() == R.id.coding_motor) {      //모터를 옮기면 대기열로
                        // The target X is the centre of a box whose left edge sits at 68% of the
                        // screen: (0.68w + 0.68w + width) / 2. Example: a 1000 px screen and a 200
                        // px part give centre 780; dropped with centre 500, translationX is 280.
                        animX = ObjectAnimator.ofFloat(coding_motor, "translationX", ((float) (screenWidth * 0.68 + (screenWidth * 0.68) + view.getWidth()) / 2) - (left + right) / 2);
                        animX.setDuration(500);
                        animX.start();
                        // Vertically the part goes to the row of coding_motor's home centre,
                        // whichever first-set part was dropped.
                        animY = ObjectAnimator.ofFloat(coding_motor, "translationY", (startTop1 + startBottom1) / 2 - (top + bottom) / 2);
                        animY.setDuration(500);
                        animY.start();

                        // The other two parts of this set are hidden and button1 is disabled, so
                        // button1 cannot show this set again in this instance.
                        coding_led.setVisibility(coding_led.INVISIBLE);
                        coding_speaker.setVisibility(coding_speaker.INVISIBLE);
                        button1.setEnabled(false);

                    } else if (view.getId() == R.id.coding_led) {                //led를 옮기면 대기열로
                        animX = ObjectAnimator.ofFloat(coding_led, "translationX", ((float) (screenWidth * 0.68 + (screenWidth * 0.68) + view.getWidth()) / 2) - (left + right) / 2);
                        animX.setDuration(500);
                        animX.start();
                        animY = ObjectAnimator.ofFloat(coding_led, "translationY", (startTop1 + startBottom1) / 2 - (top + bottom) / 2);
                        animY.setDuration(500);
                        animY.start();

                        coding_motor.setVisibility(coding_motor.INVISIBLE);
                        coding_speaker.setVisibility(coding_speaker.INVISIBLE);
                        button1.setEnabled(false);

                    } else if (view.getId() == R.id.coding_speaker) {              //스피커를 옮기면 대기열로
                        animX = ObjectAnimator.ofFloat(coding_speaker, "translationX", ((float) (screenWidth * 0.68 + (screenWidth * 0.68) + view.getWidth()) / 2) - (left + right) / 2);
                        animX.setDuration(500);
                        animX.start();
                        animY = ObjectAnimator.ofFloat(coding_speaker, "translationY", (startTop1 + startBottom1) / 2 - (top + bottom) / 2);
                        animY.setDuration(500);
                        animY.start();

                        coding_motor.setVisibility(coding_motor.INVISIBLE);
                        coding_led.setVisibility(coding_led.INVISIBLE);
                        button1.setEnabled(false);

                    } else if (view.getId() == R.id.coding_motor1) {      //모터를 옮기면 대기열로
                        animX = ObjectAnimator.ofFloat(coding_motor1, "translationX", ((float) (screenWidth * 0.68 + (screenWidth * 0.68) + view.getWidth()) / 2) - (left + right) / 2);
                        animX.setDuration(500);
                        animX.start();
                        // Second-set parts land one part height lower: coding_motor1's home centre
                        // plus the dragged view's height. Example: a home centre of 400 and a 100
                        // px tall part give a target centre of 500.
                        animY = ObjectAnimator.ofFloat(coding_motor1, "translationY", (startTop11 + startBottom11) / 2 - (top + bottom) / 2 + view.getHeight());
                        animY.setDuration(500);
                        animY.start();

                        coding_led1.setVisibility(coding_led1.INVISIBLE);
                        coding_speaker1.setVisibility(coding_speaker1.INVISIBLE);
                        // button2 is disabled here, as button1 is for the first set.
                        button2.setEnabled(false);

                    } else if (view.getId() == R.id.coding_led1) {                //led를 옮기면 대기열로
                        animX = ObjectAnimator.ofFloat(coding_led1, "translationX", ((float) (screenWidth * 0.68 + (screenWidth * 0.68) + view.getWidth()) / 2) - (left + right) / 2);
                        animX.setDuration(500);
                        animX.start();
                        animY = ObjectAnimator.ofFloat(coding_led1, "translationY", (startTop11 + startBottom11) / 2 - (top + bottom) / 2 + view.getHeight());
                        animY.setDuration(500);
                        animY.start();

                        coding_motor1.setVisibility(coding_motor1.INVISIBLE);
                        coding_speaker1.setVisibility(coding_speaker1.INVISIBLE);
                        button2.setEnabled(false);

                    } else if (view.getId() == R.id.coding_speaker1) {              //스피커를 옮기면 대기열로
                        animX = ObjectAnimator.ofFloat(coding_speaker1, "translationX", ((float) (screenWidth * 0.68 + (screenWidth * 0.68) + view.getWidth()) / 2) - (left + right) / 2);
                        animX.setDuration(500);
                        animX.start();
                        animY = ObjectAnimator.ofFloat(coding_speaker1, "translationY", (startTop11 + startBottom11) / 2 - (top + bottom) / 2 + view.getHeight());
                        animY.setDuration(500);
                        animY.start();

                        coding_motor1.setVisibility(coding_motor1.INVISIBLE);
                        coding_led1.setVisibility(coding_led1.INVISIBLE);
                        button2.setEnabled(false);

                    }
                }

                break;

        }
        // Returning true consumes every event, including DOWN, which Android needs in order to
        // keep sending this view the MOVE and UP events of the gesture.
        return true;
    }
}
