/*
 * Gallery that moves one item per fling and reports touch start and end to an optional Handler set
 * through setHandler.
 */
package com.solmevia.gallery;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryFlow extends Gallery {
	Handler handler = null;

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling whose finger ends to the right of where it started sends DPAD_LEFT, stepping to
		// the previous item; any other fling steps to the next.
		onKeyDown(isLeftFling(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	private boolean isLeftFling(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Message what -2 goes out on down and -3 on up or cancel, before the Gallery handles the
		// event; with no handler, nothing is sent.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (handler != null)
				handler.sendEmptyMessage(-2);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (handler != null)
				handler.sendEmptyMessage(-3);
			break;
		}

		// An exception from the Gallery's own handling is printed, and the event is reported as
		// unhandled.
		boolean result = false;
		try {
			result = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
