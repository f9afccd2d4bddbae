package com.solmevia.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The A to Z bar beside a list. Touching or sliding over a letter sends the handler a message
 * whose what is the letter's index (0 for A, 25 for Z); lifting the finger sends -1, 500 ms later,
 * so the letter hint stays up that long without holding up the handler's thread. While the
 * finger is on the bar, the container that holds the list leaves the touch to the bar.
 */
public class QuickAlphabeticBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Handler handler = null;
	private ViewGroup container = null;
	private int touchedIndex = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setHintHandler(Handler handler) {
		setHandler(handler);
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void setListContainer(ViewGroup container) {
		setContainer(container);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (container != null) {
				container.requestDisallowInterceptTouchEvent(true);
			}
			int index = (int) (event.getY() * LETTERS.length / getHeight());
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != touchedIndex) {
				touchedIndex = index;
				setBackgroundColor(0x40000000);
				send(index);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedIndex = -1;
			setBackgroundColor(Color.TRANSPARENT);
			send(-1);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void send(int what) {
		if (handler != null) {
			// a touch before the hint is hidden keeps it
			handler.removeMessages(-1);
			handler.sendEmptyMessageDelayed(what, what == -1 ? 500 : 0);
		}
	}
}
