/*
 * Turns horizontal fling gestures into left or right swipe callbacks. A GestureDetector, fed
 * either by touchListener or by handleTouch, passes each fling to FlingListener. FlingListener
 * checks the fling's distance and speed and reports its direction to the current SwipeListener.
 * handleTouch also turns an event the detector consumed into a cancel, so any code that gets the
 * event afterwards sees it as cancelled.
 */
package com.gardatra.base;

import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class SwipeGestureHandler {
    private static final int MAX_FLING_Y = 250;
    private static final int MIN_FLING_VELOCITY = 200;
    private static final int MIN_FLING_X = 120;
    private GestureDetector gestureDetector;
    private SwipeListener swipeListener = null;
    OnTouchListener touchListener;

    class FlingListener extends SimpleOnGestureListener {
        FlingListener() {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            try {
                // A fling that drifts more than 250 px vertically is never a swipe.
                if (Math.abs(e1.getY() - e2.getY()) > 250.0f) {
                    return false;
                }
                // For example, a fling from x 400 to x 250 at a velocityX of -900 moves 150 px
                // left, which passes both limits and calls onSwipe(false). The same fling to the
                // right calls onSwipe(true).
                if (e1.getX() - e2.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                    if (SwipeGestureHandler.this.swipeListener != null) {
                        SwipeGestureHandler.this.swipeListener.onSwipe(false);
                    }
                    handled = true;
                } else if (e2.getX() - e1.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                    if (SwipeGestureHandler.this.swipeListener != null) {
                        SwipeGestureHandler.this.swipeListener.onSwipe(true);
                    }
                    handled = true;
                }
            } catch (Exception e) {
            }
            // Any exception, such as a null start event, falls through here and returns false.
            return handled;
        }
    }

    public interface SwipeListener {
        void onSwipe(boolean isRight);
    }

    public SwipeGestureHandler() {
        this.touchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Passes every touch to the detector and reports the event as consumed only when
                // the detector handled it.
                return SwipeGestureHandler.this.gestureDetector.onTouchEvent(event);
            }
        };
        this.gestureDetector = new GestureDetector(new FlingListener());
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    public SwipeListener getSwipeListener() {
        return this.swipeListener;
    }

    // Cancels the event (ACTION_CANCEL) when it completed a fling.
    public void handleTouch(MotionEvent event) {
        if (this.gestureDetector.onTouchEvent(event)) {
            event.setAction(3);
        }
    }
}
