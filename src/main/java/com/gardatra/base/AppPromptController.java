package com.gardatra.base;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * The player's "download this app for 30 gold coins" prompt and its side list of apps. The apps
 * it offers come from an app-exchange ad service that this app doesn't contain, so there is never
 * an app to offer: the prompt and the list stay hidden, and the player keeps its full width.
 */
public class AppPromptController {

	public interface AppPromptListener {
		void onDownloadStart();

		void onPromptAction();

		void onAppListHidden();

		void onPromptHidden();

		void onWidthChanged(int screenDiff);
	}

	private AppPromptListener listener = null;

	public AppPromptController(Activity activity, RelativeLayout rootLayout, RelativeLayout coverLayout) {
	}

	public void setListener(AppPromptListener listener) {
		this.listener = listener;
	}

	/** Would show the prompt again later; with no app to offer there is nothing to show. */
	public void scheduleNextAlarm() {
	}

	public void cancelAlarms() {
	}

	public boolean isAppListShowing() {
		return false;
	}
}
