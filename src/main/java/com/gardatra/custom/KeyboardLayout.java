package com.gardatra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A screen's root that tells when the soft keyboard opens or closes: the window shrinks the root
 * when the keyboard shows and gives the height back when it hides.
 */
public class KeyboardLayout extends RelativeLayout {
	private static final int KEYBOARD_STATE_HIDE = -2;
	private static final int KEYBOARD_STATE_SHOW = -3;

	/**
	 * Hears the state changes (-2 hidden, -3 shown). The screens override the method under either
	 * of its two names.
	 */
	public interface KeyboardStateListener {
		default void onKeyboardStateChanged(int state) {
		}

		default void onStateChanged(int state) {
		}
	}

	private KeyboardStateListener listener = null;
	/** A screen opens with the keyboard hidden. */
	private int state = KEYBOARD_STATE_HIDE;
	private int fullHeight = 0;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyboardStateListener(KeyboardStateListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fullHeight = Math.max(fullHeight, h);
		// A keyboard takes far more than a status or title bar: a quarter of the height at least.
		int newState = h < fullHeight * 3 / 4 ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
		if (oldh == 0 || w != oldw || newState == state) {
			// the first layout, or a rotation: the height now is the full one
			if (w != oldw) {
				fullHeight = h;
			}
			return;
		}
		state = newState;
		if (listener != null) {
			listener.onKeyboardStateChanged(state);
			listener.onStateChanged(state);
		}
	}
}
