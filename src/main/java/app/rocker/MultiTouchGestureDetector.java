package app.rocker;

/**
 * The type of BasePlayActivity's touch-zoom detector field; nothing sets or calls it.
 */
public class MultiTouchGestureDetector {
}
