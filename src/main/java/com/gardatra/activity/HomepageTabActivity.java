/*
 * Hosts the four-tab home screen. Each tab hosts an Activity started from an Intent, and its
 * inflated indicator switches background and icon between the normal and selected sets. Static
 * fields hold shared state: firstLaunch limits the update check thread and the login hint to the
 * first onCreate in the process, and tabNewMessageIcon lets HomepageMeActivity toggle the fourth
 * tab's badge. onCreate can offer a home shortcut and starts NetworkInitTask. While a user is
 * logged in, onResume can start LoginRewardTask, which requests a login coin and records the date.
 */
package com.gardatra.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.R;
import com.solmevia.utility.UpdateManager;
import com.gardatra.base.AppHelper;
import com.gardatra.base.GoldHint;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.NetworkInitTask;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.BaseContent;
import com.gardatra.net.GardatraApi;

import java.util.Date;

public class HomepageTabActivity extends TabActivity {
	/**
	 * Static, so it stays false for later instances of this activity in the same process.
	 */
	public static boolean firstLaunch = true;

	int[] normalIcons = {
			R.drawable.homepage_tab_program_nor, R.drawable.homepage_tab_channel_nor,
			R.drawable.homepage_tab_dynamic_nor, R.drawable.homepage_tab_me_nor
	};
	int[] selectedIcons = {
			R.drawable.homepage_tab_program_sel, R.drawable.homepage_tab_channel_sel,
			R.drawable.homepage_tab_dynamic_sel, R.drawable.homepage_tab_me_sel
	};
	String[] tabTitles = { "影视", "电视", "动态", "我" };
	/**
	 * Set in setupTabs and cleared in onDestroy only when it belongs to this instance, so
	 * destroying an older instance leaves a newer instance's icon in place.
	 */
	public static ImageView tabNewMessageIcon = null;
	TabHost tabHost = null;

	private UpdateManager hintHelper = null;
	private GoldHint goldHint = null;

	/**
	 * A Thread can be started only once; this one is started only on the first launch.
	 */
	MessagePollThread pollThread = new MessagePollThread();

	String action = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.isAppInForeground = true;
		setContentView(R.layout.gardatra_homepage_tab_activity);
		AlarmService.schedulePoll();

		// An action of "MSG" opens on the fourth tab and is forwarded on that tab's Intent.
		action = this.getIntent().getAction();

		tabHost = this.getTabHost();
		setupTabs();
		if (SettingsStore.shouldShowNewUserGuide(this)) {
			// Marked done before the dialog is shown, so the prompt appears once whichever button
			// is pressed.
			SettingsStore.markUserGuideDone(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否将慢慢看添加到你的桌面?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.createHomeShortcut(HomepageTabActivity.this);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}

		goldHint = new GoldHint(this);
		// Gets the handler below, whose message codes call back into this helper.
		hintHelper = new UpdateManager(this, handler, true);

		if (firstLaunch) {
			firstLaunch = false;

			pollThread.start();

			if (AppCache.getCurrentUser() == null) {
				// Without a logged-in user, a negative daysUntil result for the stored last login
				// date sets the login gold hint.
				if (AppHelper.daysUntil(SettingsStore.getLastLoginDate()) < 0) {
					GoldHint.setHint(GoldHint.GOLD_HINT_TYPE.GOLD_HINT_LOGIN, null);
				}
			}
		}

		// Any exception from fetchData is printed and does not stop onCreate.
		try {
			fetchData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a "login" coin for the current user. On success it sets the gain hint and shows it
	 * if the page is in front. The last login date is written whenever any response arrived, even
	 * one handleResponse rejects.
	 */
	public class LoginRewardTask extends AsyncTask<Void, Void, Void> {

		private BaseContent result = null;

		@Override
		protected Void doInBackground(Void... params) {
			UserProfile profile = AppCache.getCurrentUser();
			if (profile != null) {
				result = GardatraApi.addCoin(profile.getId(), profile.getToken(), "login");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, so a later resume can start another request after a failure.
			rewardPending = false;
			if (AppHelper.handleResponse(this.result, HomepageTabActivity.this, false)) {
				GoldHint.setHint(GoldHint.GOLD_HINT_TYPE.GOLD_HINT_GAIN, null);
				// When paused, the hint is left for the goldHint.show() call in the next onResume.
				if (resumed) {
					goldHint.show();
				}
			}
			if (this.result != null) {
				SettingsStore.setLastLoginDate(AppHelper.formatDateTime(
						new Date(System.currentTimeMillis())));
			}
		}
	}

	/**
	 * True only between onResume and onPause.
	 */
	private boolean resumed = false;
	private boolean rewardPending = false;

	@Override
	protected void onResume() {
		resumed = true;
		UserProfile profile = AppCache.getCurrentUser();
		if (profile != null) {
			// Checked on every resume, so each resume with a user and a negative daysUntil result
			// starts a new reward request unless one is still running.
			if (AppHelper.daysUntil(SettingsStore.getLastLoginDate()) < 0 && !rewardPending) {
				rewardPending = true;
				LoginRewardTask t = new LoginRewardTask();
				t.execute();
			}
		}
		ItemHistory.syncIfStale();
		goldHint.show();
		super.onResume();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (tabNewMessageIcon != null && tabNewMessageIcon.getContext() == this) {
			tabNewMessageIcon = null;
		}
		super.onDestroy();
	}

	class MessagePollThread extends Thread {

		@Override
		public void run() {
			// Runs the update check off the main thread and posts code 1 so the dialog is shown by
			// the handler.
			boolean hasNewMessage = hintHelper.checkForUpdate();
			if (hasNewMessage) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there:
	 * code 1 shows the dialog, 2 passes progress in arg1 and arg2, and 3 installs.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hintHelper.showUpdateDialog();
				break;
			case 2:
				hintHelper.updateProgress(msg.arg1, msg.arg2);
				break;
			case 3:
				hintHelper.installApk();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Adds the four tabs with ids "0" to "3", matching their indexes. Titles, colours and the
	 * first icons are then set on each indicator, and a listener repaints every tab on each
	 * change. The tab is selected last, after the listener is in place. Example: with action
	 * "MSG", tab 3 becomes current and the listener paints it as selected.
	 */
	public void setupTabs() {
		Intent playIntent = new Intent(this, HomepageMovieActivity.class);
		tabHost.addTab(tabHost.newTabSpec("0")
				.setIndicator(createTabIndicator(tabTitles[0], normalIcons[0], 0))
				.setContent(playIntent));

		Intent channelIntent = new Intent(this, HomepageTvActivity.class);
		tabHost.addTab(tabHost.newTabSpec("1")
				.setIndicator(createTabIndicator(tabTitles[1], normalIcons[1], 1))
				.setContent(channelIntent));

		Intent dynamicIntent = new Intent(this, HomepageDynamicActivity.class);
		tabHost.addTab(tabHost.newTabSpec("2")
				.setIndicator(createTabIndicator(tabTitles[2], normalIcons[2], 2))
				.setContent(dynamicIntent));

		Intent settingIntent = new Intent(this, HomepageMeActivity.class);
		if (action != null && action.equals("MSG")) {
			settingIntent.setAction(action);
		}
		tabHost.addTab(tabHost.newTabSpec("3")
				.setIndicator(createTabIndicator(tabTitles[3], normalIcons[3], 3))
				.setContent(settingIntent));

		// The count of 4 matches the four addTab calls and the icon and title arrays.
		for (int i = 0; i < 4; i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			ImageView iconImg = (ImageView) view.findViewById(R.id.tab_icon);
			TextView titleText = (TextView) view.findViewById(R.id.tab_text);

			if (i == 3) {
				// Only the fourth tab's badge is kept in the static field; it starts hidden with
				// tag 0, and the other badges are simply hidden.
				tabNewMessageIcon = (ImageView) view.findViewById(R.id.tab_new_message);
				tabNewMessageIcon.setTag(0);
				tabNewMessageIcon.setVisibility(View.INVISIBLE);
			} else {
				ImageView messageIcon = (ImageView) view.findViewById(R.id.tab_new_message);
				messageIcon.setVisibility(View.INVISIBLE);
			}

			titleText.setText(tabTitles[i]);

			titleText.setTextColor(getResources().getColorStateList(R.color.homepage_tab_indicator_text));

			// After the first addTab the current tab is 0, so tab 0 is painted as selected here.
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.homepage_tab_press));
				iconImg.setImageResource(selectedIcons[i]);
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_homepage_tab_bg));
				iconImg.setImageResource(normalIcons[i]);
			}
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					View view = tabHost.getTabWidget().getChildAt(i);
					ImageView iconImg = (ImageView) view.findViewById(R.id.tab_icon);
					if (tabHost.getCurrentTab() == i) {
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.homepage_tab_press));
						iconImg.setImageResource(selectedIcons[i]);
					} else {
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_homepage_tab_bg));
						iconImg.setImageResource(normalIcons[i]);
					}
				}
			}
		});

		if (action != null && action.equals("MSG")) {
			tabHost.setCurrentTab(3);
		} else {
			tabHost.setCurrentTab(0);
		}
	}

	/**
	 * Inflates a new indicator each time; its title and icon are filled in by the loop in
	 * setupTabs.
	 */
	private View createTabIndicator(String title, int icon, int next) {
		return LayoutInflater.from(this).inflate(R.layout.homepage_tab_indicator, null);
	}

	/**
	 * A count above zero shows the badge, and zero or less hides it.
	 */
	public static void updateTabBadge(int messageCount) {
		if (tabNewMessageIcon != null) {
			if (messageCount > 0) {
				tabNewMessageIcon.setVisibility(View.VISIBLE);
			} else {
				tabNewMessageIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Starts a new NetworkInitTask on each onCreate.
	 */
	public void fetchData() {
		NetworkInitTask t = new NetworkInitTask();
		t.execute();
	}
}
