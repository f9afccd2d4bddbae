/*
 * Builds the personal page: a title bar, an avatar and name area, a coin area, and rows for
 * messages, play records, offline cache, orders, collections, friends and awards, each opening
 * another screen through AppHelper. Account rows check the profile field and send a logged-out
 * user to login instead. onResume reads the current user from AppCache and calls refreshViews for
 * the counts available on the device. For a logged-in user it then runs UserCountsTask in the
 * background, whose result goes to updateCounts; that method fills the server counts and passes
 * the notice count to the tab badge in HomepageTabActivity.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.UserCountsContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class HomepageMeActivity extends Activity {
	private LinearLayout messageRoot = null;
	private LinearLayout playRecordRoot = null;
	private LinearLayout cacheRoot = null;
	private LinearLayout orderRoot = null;
	private LinearLayout friendRoot = null;
	private LinearLayout collectRoot = null;
	private LinearLayout awardRoot = null;

	private TextView messageHint = null;
	private TextView playRecordHint = null;
	private TextView cacheHint = null;
	private TextView orderHint = null;
	private TextView friendHint = null;
	private TextView collectHint = null;
	private TextView awardHint = null;
	private ImageView awardNewLabel = null;

	private TextView titleText = null;
	private RelativeLayout leftButton = null;
	private RelativeLayout rightButton = null;
	private ImageView rightButtonImage = null;

	private RelativeLayout avatarRoot = null;
	private ImageView avatarImage = null;
	private ImageView loginHintImage = null;
	private TextView userNameText = null;

	private TextView goldNumText = null;
	private TextView goldHintText = null;
	private Button giftButton = null;

	/**
	 * User seen at the latest onResume, or null when logged out; every click handler, refreshViews
	 * and updateCounts branch on it, so between resumes they all act on that same user.
	 */
	private UserProfile profile = null;
	/**
	 * Passed with each avatar request to ImageLoader.display in refreshViews.
	 */
	private BitmapFileCache displayOptions = new BitmapFileCache();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.homepage_me_activity);
		initViews();
	}

	/**
	 * Looks up every view once and attaches the click handlers. Handlers read profile when
	 * clicked, not when attached, so they follow whatever user the latest onResume stored; no
	 * count is shown until onResume runs.
	 */
	private void initViews() {
		rightButtonImage = (ImageView) this.findViewById(R.id.gardatra_second_titlebar3_rightbutton_image);
		rightButtonImage.setImageResource(R.drawable.android_common_icon_setting);
		rightButton = (RelativeLayout) this.findViewById(R.id.gardatra_second_titlebar3_rightbutton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomepageMeActivity.this, SettingActivity.class);
				HomepageMeActivity.this.startActivity(intent);
			}
		});

		leftButton = (RelativeLayout) this.findViewById(R.id.gardatra_second_titlebar3_leftbutton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomepageMeActivity.this.finish();
			}
		});

		titleText = (TextView) this.findViewById(R.id.gardatra_second_titlebar3_title);
		titleText.setText("我的慢慢看");

		avatarRoot = (RelativeLayout) this.findViewById(R.id.gardatra_me_avatar_root);
		avatarRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out tap on the avatar or the name opens login; a logged-in tap opens
				// the user's own profile.
				if (profile == null) {
					AppHelper.openLogin((Context) HomepageMeActivity.this);
				} else {
					AppHelper.openMyProfile(HomepageMeActivity.this);
				}
			}
		});

		userNameText = (TextView) this.findViewById(R.id.gardatra_setting_user_name);
		userNameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profile == null) {
					AppHelper.openLogin((Context) HomepageMeActivity.this);
				} else {
					AppHelper.openMyProfile(HomepageMeActivity.this);
				}
			}
		});

		avatarImage = (ImageView) this.findViewById(R.id.gardatra_me_avatar_image);
		loginHintImage = (ImageView) this.findViewById(R.id.gardatra_me_login_hint_image);

		goldNumText = (TextView) this.findViewById(R.id.gardatra_me_gold_num);

		goldHintText = (TextView) this.findViewById(R.id.gardatra_me_gold_hint);
		goldHintText.setText(Html.fromHtml("<u>金币说明</u>"));
		goldHintText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openMyGoldWebView(HomepageMeActivity.this);
			}
		});

		giftButton = (Button) this.findViewById(R.id.gardatra_me_gift_btn);
		giftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openGoldExchangeWebView(HomepageMeActivity.this);
			}
		});

		messageRoot = (LinearLayout) this.findViewById(R.id.gardatra_setting_message_root);
		messageRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openMessageBox(HomepageMeActivity.this);
			}
		});
		messageHint = (TextView) this.findViewById(R.id.gardatra_setting_message_hint);
		// Stays blank until updateCounts supplies a notice count.
		messageHint.setText("");

		playRecordRoot = (LinearLayout) this.findViewById(R.id.gardatra_setting_play_record_root);
		playRecordRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openPlayRecord(HomepageMeActivity.this);
			}
		});
		playRecordHint = (TextView) this.findViewById(R.id.gardatra_setting_play_record_hint);
		cacheRoot = (LinearLayout) this.findViewById(R.id.gardatra_setting_cache_root);
		cacheRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openCacheManager(HomepageMeActivity.this);
			}
		});
		cacheHint = (TextView) this.findViewById(R.id.gardatra_setting_cache_hint);

		orderRoot = (LinearLayout) this.findViewById(R.id.gardatra_setting_order_root);
		orderRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order, collection, friend and award rows all share this login gate.
				if (profile == null) {
					AppHelper.openLogin((Context) HomepageMeActivity.this);
				} else {
					AppHelper.openMyOrder(HomepageMeActivity.this);
				}
			}
		});
		orderHint = (TextView) this.findViewById(R.id.gardatra_setting_order_hint);

		collectRoot = (LinearLayout) this.findViewById(R.id.gardatra_setting_collect_root);
		collectRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profile == null) {
					AppHelper.openLogin((Context) HomepageMeActivity.this);
				} else {
					AppHelper.openMyCollection(HomepageMeActivity.this);
				}
			}
		});
		collectHint = (TextView) this.findViewById(R.id.gardatra_setting_collect_hint);

		friendRoot = (LinearLayout) this.findViewById(R.id.gardatra_setting_friend_root);
		friendRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profile == null) {
					AppHelper.openLogin((Context) HomepageMeActivity.this);
				} else {
					AppHelper.openFriendsManage(HomepageMeActivity.this);
				}
			}
		});
		friendHint = (TextView) this.findViewById(R.id.gardatra_setting_friend_hint);

		awardRoot = (LinearLayout) this.findViewById(R.id.gardatra_setting_award_root);
		awardRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profile == null) {
					AppHelper.openLogin((Context) HomepageMeActivity.this);
				} else {
					// Opens the card page with an empty argument, then records the same key that
					// refreshViews passes to shouldShowGuide for the award row's new label.
					AppHelper.openCardWebView(HomepageMeActivity.this, "");
					SettingsStore.markGuideShown(HomepageMeActivity.this, "我的物品");
				}
			}
		});
		awardHint = (TextView) this.findViewById(R.id.gardatra_setting_award_hint);
		awardNewLabel = (ImageView) this.findViewById(R.id.gardatra_setting_award_lebel_new);
	}

	/**
	 * Fills the parts that need no request: login prompts or the user's name and avatar, gift
	 * button text, the order hint, the award new label, and the play record and cache counts.
	 * Server counts are left to updateCounts.
	 */
	private void refreshViews() {
		if (profile == null) {
			loginHintImage.setVisibility(View.VISIBLE);
			userNameText.setText("点击登录");
			friendHint.setText("点击登录");
			orderHint.setText("点击登录");
			avatarImage.setImageResource(R.drawable.android_me_default_avatar);
			giftButton.setText("礼物详情");
		} else {
			// The default avatar is set first, so it stays in view until ImageLoader replaces it
			// with the remote picture.
			avatarImage.setImageResource(R.drawable.android_me_default_avatar);
			ImageLoader.getInstance().display(profile.getPic_url(), avatarImage, null, displayOptions);
			loginHintImage.setVisibility(View.INVISIBLE);
			userNameText.setText(profile.getNickname());
			friendHint.setText("");
			giftButton.setText("兑换礼品");
			// For a logged-in user the order hint shows the AlarmService count: 3 gives "3", and 0
			// gives a blank hint.
			int alarmCount = AlarmService.getAlarmCount();
			if (alarmCount > 0) {
				orderHint.setText(alarmCount + "");
			} else {
				orderHint.setText("");
			}
		}

		// The award row's new label stays visible while shouldShowGuide returns true for this key
		// and number.
		if (SettingsStore.shouldShowGuide(this, "我的物品", 30700)) {
			awardNewLabel.setVisibility(View.VISIBLE);
		} else {
			awardNewLabel.setVisibility(View.GONE);
		}

		// Only the list's size is used; a null or empty list leaves the hint blank, and 12 records
		// show "12".
		ArrayList playRecordList = ItemHistory.getMergedList();
		if (playRecordList != null && playRecordList.size() != 0) {
			playRecordHint.setText("" + playRecordList.size());
		} else {
			playRecordHint.setText("");
		}

		// Same rule for the offline cache count: zero or less gives a blank hint.
		int cacheCount = OfflineCacheManager.countAll();
		if (cacheCount > 0) {
			cacheHint.setText("" + cacheCount);
		} else {
			cacheHint.setText("");
		}
	}

	@Override
	protected void onResume() {
		PageTracker.onPageResume(this);

		UserProfile nowProfile = AppCache.getCurrentUser();
		if (profile != nowProfile) {
			profile = nowProfile;
			if (countsTask != null) {
				// A cancelled AsyncTask does not call onPostExecute, so the old user's result is
				// never applied.
				countsTask.cancel(true);
				countsTask = null;
			}
			updateCounts(null);
		}
		refreshViews();
		// A logged-out page gets the login prompts. A logged-in page starts a request only when
		// none is running; countsTask is cleared in onPostExecute or cancelled when the user
		// changes, so at most one request's result is used.
		if (profile == null) {
			updateCounts(null);
		} else if (countsTask == null) {
			countsTask = new UserCountsTask();
			countsTask.execute();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		PageTracker.onPagePause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private UserCountsTask countsTask = null;

	/**
	 * Fetches the current user's counts off the main thread. The user is read again from AppCache
	 * here; if there is none, result stays null and handleResponse decides what the page shows.
	 */
	public class UserCountsTask extends AsyncTask<Void, Void, Void> {

		private UserCountsContent result = null;

		@Override
		protected Void doInBackground(Void... params) {
			UserProfile profile = AppCache.getCurrentUser();
			if (profile != null) {
				result = GardatraApi.getUserCounts(profile.getId(), profile.getToken());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared before either branch, so the next onResume may start a new request whether
			// this one succeeded or failed.
			countsTask = null;
			if (AppHelper.handleResponse(this.result, HomepageMeActivity.this, true)) {
				UserCountsContent.CountsContent data = this.result.getData();
				updateCounts(data);
			} else {
				// A failed or empty response blanks the count hints and hides the tab badge.
				updateCounts(null);
			}
		}
	}

	/**
	 * Logged out, it shows login prompts and a fixed gold text. Logged in, it parses four string
	 * counts, each defaulting to 0, and shows a zero as a blank hint. Example: notice count "5"
	 * gives messageHint "5" and a visible tab badge; null content blanks all four hints and hides
	 * the badge.
	 */
	public void updateCounts(UserCountsContent.CountsContent content) {
		int notice_count = 0, event_count = 0, fav_count = 0, coin_count = 0;
		if (profile == null) {
			awardHint.setText("点击登录");
			messageHint.setText("");
			collectHint.setText("点击登录");
			goldNumText.setText("100");
		} else {
			if (content != null) {
				event_count = AppHelper.parseIntOrDefault(content.getEvent_count(), 0);
				notice_count = AppHelper.parseIntOrDefault(content.getNotice_count(), 0);
				fav_count = AppHelper.parseIntOrDefault(content.getFav_count(), 0);
				coin_count = AppHelper.parseIntOrDefault(content.getCoin_count(), 0);
			}
			awardHint.setText(event_count == 0 ? "" : (event_count + ""));
			messageHint.setText(notice_count == 0 ? "" : (notice_count + ""));
			collectHint.setText(fav_count == 0 ? "" : (fav_count + ""));
			goldNumText.setText(coin_count == 0 ? "" : (coin_count + ""));
			// Static call; it does nothing while the tab activity has no badge icon.
			HomepageTabActivity.updateTabBadge(notice_count);
		}
	}

}
