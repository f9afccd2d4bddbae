package com.gardatra.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solmevia.ui.R;

/**
 * 金币提示: a hint that is set once ("log in to earn coins", "coins gained") and shown by the next
 * show() on the main tabs, near the bottom of the screen, until it is tapped or a few seconds
 * pass. Showing it clears it, so each hint shows once.
 */
public class GoldHint {
	public enum GOLD_HINT_TYPE {
		GOLD_HINT_LOGIN, GOLD_HINT_GAIN
	}

	private static final long SHOW_MILLIS = 3000;

	/** The hint waiting for the next show(), whichever screen set it. */
	private static GOLD_HINT_TYPE pendingHint = null;

	private Activity activity = null;
	private View hintView = null;

	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public GoldHint(Activity activity) {
		this.activity = activity;
	}

	/** Every caller passes null as the second argument; the hint's text is the layout's own. */
	public static void setHint(GOLD_HINT_TYPE type, Object extra) {
		pendingHint = type;
	}

	public void show() {
		if (pendingHint == null || activity.isFinishing()) {
			return;
		}
		int layout = pendingHint == GOLD_HINT_TYPE.GOLD_HINT_LOGIN ? R.layout.gardatra_gold_login_tip
				: R.layout.gardatra_gold_gain_tip;
		pendingHint = null;
		dismiss();

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		hintView = activity.getLayoutInflater().inflate(layout, content, false);
		content.addView(hintView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		hintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		hintView.postDelayed(dismissRunnable, SHOW_MILLIS);
	}

	private void dismiss() {
		if (hintView != null) {
			hintView.removeCallbacks(dismissRunnable);
			((ViewGroup) hintView.getParent()).removeView(hintView);
			hintView = null;
		}
	}
}
