package com.belretec.activity.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that reports left and right swipes (horizontal flings) on a view. Override the
 * callbacks of the directions of interest; the others do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum travel, in pixels, along the horizontal axis.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Minimum speed, in pixels per second, along the horizontal axis.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector _gestureDetector;

    public OnSwipeTouchListener(Context context) {
        _gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return _gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The gesture must be claimed at the down event, or the fling never arrives.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            boolean handled = false;
            final float diffX = e2.getX() - e1.getX();
            final float diffY = e2.getY() - e1.getY();
            // Only a mostly horizontal fling counts as a swipe.
            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                handled = true;
            }
            return handled;
        }
    }
}
