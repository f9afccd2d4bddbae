/*
 * Gallery that competes with its child views for touch gestures by direction. A GestureDetector
 * fed from onInterceptTouchEvent marks each gesture either horizontal or locked on its first
 * scroll. Horizontal gestures are then intercepted and handled by the Gallery, while locked ones
 * stay with the children. Both flags reset on up or cancel, and each fling moves one item.
 */
package com.solmevia.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ScrollGallery extends Gallery {
	private boolean horizontalScroll = false;
	private boolean scrollLocked = false;
	private GestureDetector gestureDetector;

	public ScrollGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.gestureDetector = new GestureDetector(new ScrollGestureListener());
	}

	public ScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.gestureDetector = new GestureDetector(new ScrollGestureListener());
	}

	public ScrollGallery(Context context) {
		super(context);
		this.gestureDetector = new GestureDetector(new ScrollGestureListener());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive velocityX, meaning the finger is moving right, sends DPAD_LEFT and steps to
		// the previous item; otherwise the gallery steps to the next.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting here makes each new gesture start undecided.
			horizontalScroll = false;
			scrollLocked = false;
		}

		gestureDetector.onTouchEvent(ev);
		return horizontalScroll;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// A jump of more than 100 pixels between two scroll callbacks is dropped without moving
		// the gallery.
		return Math.abs(distanceX) > 100 ? false : super.onScroll(e1, e2,
				distanceX, distanceY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			horizontalScroll = false;
			scrollLocked = false;
		}

		super.onTouchEvent(event);
		// Returns the direction flag rather than the Gallery's own result.
		return horizontalScroll;
	}

	private class ScrollGestureListener implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Only the first scroll of a gesture decides. For distanceX 8 and distanceY 3 the
			// gesture becomes horizontal; for 3 and 8 scrollLocked is set, so later sideways
			// movement in the same gesture cannot switch it.
			if (!horizontalScroll && !scrollLocked) {
				horizontalScroll |= Math.abs(distanceX) > Math.abs(distanceY);
				scrollLocked = !horizontalScroll;
			}

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
}
