/*
 * Image view that turns horizontal drags and flings into swipe callbacks: GO_PRE (1) for a
 * rightward move, GO_NEXT (-1) for a leftward one. A GestureDetector receives every touch while
 * swiping is enabled. onDown clears gestureNotified for each new gesture. A drag then notifies
 * once from onScroll, and the fling that ends it is ignored.
 */
package com.gardatra.activity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SwipeImageView extends ImageView {
	private Context context;

	private SwipeListener listener;

	private GestureDetector gestureDetector;

	/**
	 * Minimum horizontal travel in pixels for a fling to count.
	 */
	private static int SWIPE_THRESHOLD = 5;

	private boolean swipeEnabled = true;

	private boolean gestureNotified = false;

	public SwipeImageView(Context context, SwipeListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						gestureNotified = false;
						return super.onDown(e);
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						boolean handled = false;

						// Example: a fling 40 px to the right with velocityX 800 and velocityY 200
						// passes all three tests and notifies GO_PRE; a mostly vertical fling is
						// left unhandled.
						if (Math.abs((int) (e2.getX() - e1.getX())) > SWIPE_THRESHOLD
								&& Math.abs(velocityX) > Math.abs(velocityY)
								&& !gestureNotified) {
							handled = true;

							if (velocityX > 0) {
								notifySwipe(GO_PRE);
							} else {
								notifySwipe(GO_NEXT);
							}
						}

						return handled;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						// onScroll fires many times during one drag. Only the first step longer
						// than 20 pixels notifies, and a later fling of the same gesture does
						// not notify again.
						float deltaX = e2.getX() - e1.getX();
						
						if (!gestureNotified && deltaX > 0 && Math.abs(distanceX) > 20) {
							gestureNotified = true;
							notifySwipe(GO_PRE);
						}else if(!gestureNotified && deltaX < 0 && Math.abs(distanceX) > 20){
							gestureNotified = true;
							notifySwipe(GO_NEXT);
						}
						
						return super.onScroll(e1, e2, distanceX, distanceY);
					}

				});

	}

	public void notifySwipe(int direction) {
		if (listener != null) {
			listener.onSwipe(direction);
		}
	}

	/**
	 * Changes both the flag checked in onTouchEvent and the view's enabled state.
	 */
	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
		super.setEnabled(enabled);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true in every case, so the view keeps receiving the whole gesture even when
		// swiping is disabled and the events are dropped.
		if (swipeEnabled) {
			gestureDetector.onTouchEvent(event);
		}

		return true;
	}

	public interface SwipeListener {
		void onSwipe(int direction);
	}

	public static final int GO_PRE = 1;

	public static final int GO_NEXT = -1;

}
