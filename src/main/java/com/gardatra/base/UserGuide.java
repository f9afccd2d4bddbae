package com.gardatra.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A screen's guide: its pictures laid over the whole screen one at a time, each tap showing the
 * next. It shows only while the listener allows it; after the last picture the guide goes away
 * and the listener hears that it was finished.
 */
public class UserGuide {
	public enum USER_GUIDE_TYPE {
		USER_GUIDE_PHONE_CONTROL
	}

	public interface UserGuideListener {
		boolean canShowGuide(USER_GUIDE_TYPE type);

		void onGuideFinished(UserGuide userGuide, USER_GUIDE_TYPE type);
	}

	private ArrayList<Integer> drawableIds;
	private USER_GUIDE_TYPE type;
	private Activity activity;
	private UserGuideListener listener = null;
	private ImageView guideView = null;
	private int page = 0;

	public UserGuide(ArrayList<Integer> drawableIds, USER_GUIDE_TYPE type, Activity activity) {
		this.drawableIds = drawableIds;
		this.type = type;
		this.activity = activity;
	}

	public void setListener(UserGuideListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (guideView != null || drawableIds.isEmpty() || listener == null || !listener.canShowGuide(type)) {
			return;
		}
		page = 0;
		guideView = new ImageView(activity);
		guideView.setScaleType(ImageView.ScaleType.FIT_XY);
		guideView.setImageResource(drawableIds.get(page));
		guideView.setClickable(true);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page++;
				if (page < drawableIds.size()) {
					guideView.setImageResource(drawableIds.get(page));
				} else {
					((ViewGroup) guideView.getParent()).removeView(guideView);
					guideView = null;
					listener.onGuideFinished(UserGuide.this, type);
				}
			}
		});
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(guideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
