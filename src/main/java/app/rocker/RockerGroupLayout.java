/*
 * Holds a RockerView at a home position set by gravity and margins. With touch enabled, a press
 * moves the rocker so it is centred on the finger, and moves are translated into its coordinates
 * relative to that press. A release sends the rocker back home. Every raw event goes to the
 * listener first, and the other methods pass settings and readings to the rocker.
 */
package app.rocker;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 摇杆控件
 */

public class RockerGroupLayout extends FrameLayout {

    /**
     * Receives each raw touch on this layout before it is handled, whether or not touchEnabled is
     * set.
     */
    public OnRockerGroupTouchListener listener;

    /**
     * Holds a rocker of rockerSize pixels, at home in the centre until gravity and margins are set
     * and applyLayout is called.
     */
    public RockerGroupLayout(Context context, int rockerSize, int knobSize) {
        super(context);
        rockerWidth = rockerHeight = rockerSize;
        centerX = centerY = rockerSize / 2;
        gravity = Gravity.CENTER;
        rocker = new RockerView(context, knobSize);
        addView(rocker);
        applyLayout();
    }

    public void setOnRockerGroupTouchListener(OnRockerGroupTouchListener listener) {
        this.listener = listener;
    }

    public RockerView rocker;
    public int touchDownX;
    public int touchDownY;
    public int rockerWidth;
    public int rockerHeight;
    public int centerX;
    public int centerY;

    public boolean touchEnabled;

    /**
     * Read only by applyLayout, when it builds the rocker's layout params.
     */
    public int gravity;
    public int topMargin;
    public int bottomMargin;
    public int leftMargin;
    public int rightMargin;

    public static interface OnRockerGroupTouchListener {
        public void onTouch(View v, MotionEvent event);
    }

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
        if (listener != null) {
            listener.onTouch(this, event);
        }
        if (touchEnabled) {
            // getAction is compared unmasked, so secondary-pointer actions match no case and are
            // only consumed by the true return.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    // These params have no gravity, so the margins place the rocker centred on the
                    // finger. Size 200 pressed at (300, 400) gives margins (200, 300).
                    FrameLayout.LayoutParams params = new LayoutParams(rockerWidth, rockerHeight);
                    params.leftMargin = touchDownX - params.width / 2;
                    params.topMargin = touchDownY - params.height / 2;
                    rocker.setLayoutParams(params);
                    // A synthetic press at the rocker's centre starts the drag there; RockerView
                    // handles it only in manual mode.
                    rocker.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, centerX, centerY, 0));
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The synthetic release zeroes the knob's x. Its y is zeroed only if the
                    // rocker's centred flag is set, since no setCentre call happens here.
                    rocker.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis()
                            , System.currentTimeMillis()
                            , MotionEvent.ACTION_UP, 0, 0, 0));
                    FrameLayout.LayoutParams params2 = new LayoutParams(rockerWidth, rockerHeight);
                    params2.gravity = Gravity.CENTER;
                    rocker.setLayoutParams(
                            params2
                    );
                    // applyLayout replaces the centred params just set with the home gravity and
                    // margins.
                    applyLayout();
                    setRockerVisible(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Finger travel since the press, shifted onto the rocker centre: a press at
                    // (300, 400), a move to (340, 380) and size 200 send (140, 80).
                    float xTemp = touchDownX - event.getX();
                    float yTemp = touchDownY - event.getY();
                    rocker.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, centerX - xTemp, centerY - yTemp, 0));
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Final, so a subclass cannot change what the constructor calls. The size always comes from
     * rockerWidth and rockerHeight, which RockerView reads as its pixel size.
     */
    public final void applyLayout() {
        FrameLayout.LayoutParams params = new LayoutParams(rockerWidth, rockerHeight);
        params.gravity = gravity;
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;
        rocker.setLayoutParams(params);
    }

    public void setCentre(boolean isCentre) {
        rocker.setCentre(isCentre);
    }

    public void setManual(boolean isManual) {
        rocker.setManual(isManual);
    }

    public void setMaxX(int maxX) {
        rocker.setMaxX(maxX);
    }

    public void setMaxY(int maxY) {
        rocker.setMaxY(maxY);
    }

    public void setXV(int xv) {
        rocker.setXV(xv);
    }

    public void setYV(int yv) {
        rocker.setYV(yv);
    }

    public void setTouch(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

}
