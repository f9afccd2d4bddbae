/*
 * Turns GestureDetector callbacks into numeric action codes passed to one ActionListener. Callers
 * feed touch events to the detector from createGestureDetector. onDown resets the scroll state,
 * onScroll then locks the gesture to horizontal or vertical steps of plus or minus one, and
 * onFling reports a horizontal percentage or a vertical direction. The scroll state is static, so
 * all instances share it.
 */
package com.gardatra.box;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gardatra.base.AppHelper;

public class GestureHelper {
	public static final int ACTION_FIRST = 1;
	public static final int ACTION_SECOND = 2;
	public static final int ACTION_THIRD = 3;
	public static final int ACTION_FOURTH = 4;
	public static final int ACTION_FIFTH = 5;
	public static final int ACTION_SINGLE_TAP = 6;
	public static final int ACTION_SEVENTH = 7;

	public static final int ACTION_SCROLL_X = 8;
	public static final int ACTION_SCROLL_Y = 9;
	public static final int ACTION_FLING_X = 10;
	public static final int ACTION_FLING_Y = 11;

	private Context context;
	private ActionListener listener;
	public int screenWidth, screenHeight;
	private static long lastScrollTime = 0;
	/**
	 * 0 before any scroll in the gesture, 1 once it is horizontal, 2 once vertical; the other
	 * direction is ignored until the next onDown.
	 */
	private static int scrollState = 0;
	private static float lastX = 0;
	private static float lastY = 0;

	public interface ActionListener {
		void onAction(int action, int value);
	}

	public GestureDetector createGestureDetector() {
		return new GestureDetector(context, gestureListener);
	}

	public GestureHelper(Context context, ActionListener l) {
		this.context = context;
		listener = l;
		screenWidth = AppHelper.calcWidthMinus(context, 0);
		screenHeight = AppHelper.calcHeightMinus(context, 0);
	}

	public void dispatchAction(int action, int value) {
		if (listener != null) {
			listener.onAction(action, value);
		}
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Log.i("onfling", "e2.atcion=" + e2.getAction());
			// The cast binds to xarea alone before scaling, e.g. 540.7 px on a 1080 px screen
			// gives 540*100/1080 = 50 percent, followed by SCROLL_X with 0. Equal distances
			// dispatch nothing.
			float xarea = e2.getX() - e1.getX();
			float yarea = e2.getY() - e1.getY();
			if (Math.abs(xarea) > Math.abs(yarea)) {
				int value = (int) xarea * 100 / screenWidth;
				dispatchAction(GestureHelper.ACTION_FLING_X, value);
				dispatchAction(GestureHelper.ACTION_SCROLL_X, 0);
			} else if (Math.abs(xarea) < Math.abs(yarea)) {
				// Only the sign is sent: an upward fling makes yarea negative and value positive,
				// which dispatches 1.
				int value = (int) -yarea * 100 / screenHeight;
				Log.i("value", String.valueOf(value));
				if (value > 0) {
					dispatchAction(GestureHelper.ACTION_FLING_Y, 1);
				} else {
					dispatchAction(GestureHelper.ACTION_FLING_Y, -1);
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			Log.i("onScroll", "e2.atcion=" + e2.getAction());
			// Zero means unset after onDown, so the first scroll measures from the gesture's start
			// point.
			if (lastX == 0) {
				lastX = e1.getX();
			}
			if (lastY == 0) {
				lastY = e1.getY();
			}
			float moveXLen = e2.getX() - lastX;
			float moveYLen = e2.getY() - lastY;

			// The 3 px allowance favours vertical, e.g. dx 10 and dy 8 counts as vertical because
			// 8 > 7.
			if (Math.abs(moveYLen) > Math.abs(moveXLen) - 3.0) {// Y方向位移较大时判定为纵向滚动
				if (scrollState == 1) {
					return true;
				}
				scrollState = 2;
				// Vertical steps are throttled to one per 120 ms, while horizontal steps are not.
				// lastY moves only when a step is sent, so skipped movement counts toward the next
				// step.
				if (System.currentTimeMillis() - lastScrollTime < 120) {// 120毫秒内忽略
					Log.i("gesture", "currentime=" + lastScrollTime);
					return true;
				}
				lastScrollTime = System.currentTimeMillis();
				if (moveYLen > 0) {
					dispatchAction(GestureHelper.ACTION_SCROLL_Y, -1);
				} else {
					dispatchAction(GestureHelper.ACTION_SCROLL_Y, 1);
				}

				lastY = e2.getY();
			} else {
				if (scrollState == 2) {
					return true;
				}
				scrollState = 1;
				if (moveXLen > 0) {
					dispatchAction(GestureHelper.ACTION_SCROLL_X, 1);
				} else {
					dispatchAction(GestureHelper.ACTION_SCROLL_X, -1);
				}
				lastX = e2.getX();
				Log.i("gesture", "GESTURE_SCROLL_X!!!!");
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			scrollState = 0;
			lastX = 0;
			lastY = 0;
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			dispatchAction(GestureHelper.ACTION_SINGLE_TAP, 0);
			return super.onSingleTapConfirmed(e);
		}
	};
}
