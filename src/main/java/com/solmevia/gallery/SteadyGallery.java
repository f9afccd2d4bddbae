/*
 * Gallery that moves one item per fling and reports touch down and release to an optional Handler
 * as message what -2 and -3. Before the Gallery sees each release, it shifts that event 200 pixels
 * further in the drag direction. scrollToNext selects the next position with animation.
 */
package com.solmevia.gallery;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SteadyGallery extends Gallery {
	Handler handler = null;
	private float touchDownX = 0f;

	public SteadyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		onKeyDown(isLeftFling(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
	
	public void scrollToNext() {
		int p = getSelectedItemPosition();
		try {
			setSelection(p+1, true);
		} catch(Exception e) {
			System.out.println(e);
			setSelection(p+1, true);
		}
	}

	private boolean isLeftFling(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Saved so that the release can be compared with the starting point.
			touchDownX = event.getX();
			
			if (handler != null)
				handler.sendEmptyMessage(-2);
			break;
		
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A touch down at x 100 and up at x 160 gives a positive difference, so the event
			// moves to x 360. A drag from 100 that ends at x 40 moves the event to x -160.
			event.offsetLocation((event.getX() - touchDownX) > 0 ? 200 : -200, 0);
			
			if (handler != null)
				handler.sendEmptyMessage(-3);
			break;
		}

		boolean result = false;
		try {
			result = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
