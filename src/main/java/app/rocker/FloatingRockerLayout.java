/*
 * Wraps a RockerView so the joystick appears wherever the finger lands. With touch enabled, a
 * press moves the rocker so it is centred on the finger, and moves are translated into the
 * rocker's coordinates relative to that press. A release puts the rocker back in the middle with
 * its knob re-centred. Every raw event goes to the listener first, and the remaining methods pass
 * settings and readings straight to the rocker.
 */
package app.rocker;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * <p>摇杆跟随按下位置的布局</p>
 */
public class FloatingRockerLayout extends FrameLayout {
    public boolean touchEnabled;
    /**
     * Holds a rocker of rockerSize pixels in the centre.
     */
    public FloatingRockerLayout(Context context, int rockerSize, int knobSize) {
        super(context);
        // Width and height both equal rockerSize, and centerX/centerY are its midpoint, where
        // synthetic presses land; for example, 200 gives 100.
        rockerWidth = rockerHeight = rockerSize;
        centerX = centerY = rockerSize / 2;
        rocker = new RockerView(context, knobSize);
        // RockerView reads its size from these layout params, so they carry the explicit pixel
        // size.
        addView(rocker, new LayoutParams(rockerWidth, rockerHeight, Gravity.CENTER));
    }

    public RockerGroupLayout.OnRockerGroupTouchListener listener;

    public void setOnRockerGroupTouchListener(RockerGroupLayout.OnRockerGroupTouchListener listener) {
        this.listener = listener;
    }

    public RockerView rocker;
    public int touchDownX;
    public int touchDownY;
    public int rockerWidth;
    public int rockerHeight;
    public int centerX;
    public int centerY;

    public void refreshRocker() {
        rocker.clampOffset();
    }

    public void setRockerVisible(boolean visible) {
        rocker.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public int getMaxX() {
        return rocker.getMaxX();
    }

    public int getMaxY() {
        return rocker.getMaxY();
    }

    public float getXV() {
        return rocker.getXV();
    }

    public float getYV() {
        return rocker.getYV();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener sees every event, even while touchEnabled is false.
        if (listener != null) {
            listener.onTouch(this, event);
        }
        if (touchEnabled) {
            // getAction is compared unmasked, so secondary-pointer actions match no case and are
            // just consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    // These params have no gravity, so the margins place the rocker's top-left
                    // corner. A press at (300, 400) with size 200 puts that corner at (200, 300).
                    FrameLayout.LayoutParams params = new LayoutParams(rockerWidth, rockerHeight);
                    params.leftMargin = touchDownX - params.width / 2;
                    params.topMargin = touchDownY - params.height / 2;
                    rocker.setLayoutParams(params);
                    // The press is handed on at the rocker's own centre, so the knob starts there;
                    // RockerView acts on it only in manual mode.
                    rocker.onTouchEvent(MotionEvent.obtain(
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            MotionEvent.ACTION_DOWN,
                            centerX, centerY, 0));
                    setRockerVisible(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    rocker.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis()
                            , System.currentTimeMillis()
                            , MotionEvent.ACTION_UP, 0, 0, 0));
                    FrameLayout.LayoutParams params2 = new LayoutParams(rockerWidth, rockerHeight);
                    params2.gravity = Gravity.CENTER;
                    rocker.setLayoutParams(
                            params2
                    );
                    // setCentre(true) zeroes both offset axes and leaves the rocker's centred flag
                    // on, so later releases zero its y axis too.
                    setCentre(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Finger travel since the press, shifted onto the rocker's centre: a press at
                    // (300, 400), a move to (340, 380) and size 200 give (140, 80).
                    float xTemp = touchDownX - event.getX();
                    float yTemp = touchDownY - event.getY();
                    rocker.onTouchEvent(MotionEvent.obtain(
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            MotionEvent.ACTION_MOVE,
                            centerX - xTemp, centerY - yTemp, 0
                    ));
                    return true;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setBackgroundId(int resourceId) {
        rocker.setBackgroundId(resourceId);
    }

    public void setTouch(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setCentre(boolean isCentre){
        rocker.setCentre(isCentre);
    }

    public void setManual(boolean isManual){
        rocker.setManual(isManual);
    }

    public void setMaxX(int maxX){
        rocker.setMaxX(maxX);
    }

    public void setMaxY(int maxY){
        rocker.setMaxY(maxY);
    }

    public void setXV(int xv){
        rocker.setXV(xv);
    }

    public void setYV(int yv){
        rocker.setYV(yv);
    }
}
