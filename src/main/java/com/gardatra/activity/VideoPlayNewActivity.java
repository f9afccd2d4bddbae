/*
 * Plays one video, live channel or sport match full screen with the Vitamio VideoView, and adds
 * watch history, timed coin rewards, collectible gift cards and an app-promotion overlay around
 * it. Control runs from onResume to VideoInfoTask, which fetches details, then to updateTitle and
 * updateSourceSelector, then to VitamioInitTask or resumeSource, then to playSelectedSource and
 * PlayUrlTask, which resolves the URL off the UI thread, and finally to playVideo, whose buffering
 * listener starts playback. The fields videoType, itemId, currentSource and the info wrapper
 * matching videoType are shared by nearly every method. Coin steps chain through coinHandler
 * messages whose what value indexes COIN_REWARDS. Swipes on the screen edges change volume and
 * brightness.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.service.LocalHttpServer;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.AppPromptController;
import com.gardatra.base.GoldCoinPopup;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.base.SettingsStore;
import com.gardatra.base.UserDataUploadTask;
import com.gardatra.box.BoxDialog;
import com.gardatra.content.AddCoinResult;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.content.LiveInfoContent;
import com.gardatra.content.LiveInfoContent.LiveInfoWrapper;
import com.gardatra.content.PresentCardContent;
import com.gardatra.content.SportDetailContent;
import com.gardatra.content.SportDetailContent.SprotInfoDataWrapper;
import com.gardatra.content.VideoInfoContent;
import com.gardatra.content.VideoInfoContent.BigScreenItem;
import com.gardatra.content.VideoInfoContent.VideoInfoWrapper;
import com.gardatra.content.VideoInfoContent.VideoSourceItem;
import com.gardatra.custom.AwardAnimator;
import com.gardatra.download.OfflineDownloadManager;
import com.gardatra.net.HttpStatusException;
import com.gardatra.net.HttpUtil;
import com.gardatra.net.GardatraApi;

import io.vov.utils.CPU;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import net.chilicat.m3u8.ParseException;

public class VideoPlayNewActivity extends Activity implements
		MediaPlayer.OnCompletionListener {

	private LayoutInflater inflater;

	/**
	 * Quality codes stored as a source's video type: getSourceUrl maps 0, 1 and 2 to the standard,
	 * high and super URL fields, and 3 to the web page URL, which another activity resolves.
	 */
	public static final int VIDEO_TYPE_STANDARD = 0;
	public static final int VIDEO_TYPE_HIGH = 1;
	public static final int VIDEO_TYPE_SUPER = 2;
	public static final int VIDEO_TYPE_WEB = 3;

	/**
	 * Site keys compared with VideoSourceItem.getSite(); they pick drawable names in
	 * getSiteIconResId and labels in getSiteDisplayName, and SITE_CACHE marks the local-file
	 * source built by addCachedVideo.
	 */
	public static final String SITE_YOUKU = "youku";
	public static final String SITE_TUDOU = "tudou";
	public static final String SITE_QIYI = "qiyi";
	public static final String SITE_QQ = "qq";
	public static final String SITE_SOHU = "sohu";
	public static final String SITE_PPLIVE = "pplive";
	public static final String SITE_PPTV = "pptv";
	public static final String SITE_CACHE = "cache";

	public static final int ACTION_NONE = 0;
	public static final int ACTION_SHOW = 1;
	/**
	 * Action codes for CardCollectTask: 0 sends gainOneCard for the current card and 1 sends
	 * cancelCard with its prize token.
	 */
	private static int ACTION_COLLECT_CARD = 0;
	private static int ACTION_CANCEL_CARD = 1;

	/**
	 * Receives delayed messages whose what value is a coin step index into COIN_REWARDS; it is
	 * created in initHandler and its pending steps 0-3 are removed by resetCoinState.
	 */
	private Handler coinHandler;
	/**
	 * Replaced for each CardInfoTask result; its single delayed message shows the gift card
	 * animation.
	 */
	private Handler cardRemindHandler;
	private UserProfile user;
	private RelativeLayout videoLayout;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Width divided by height of the display and of the current video; setVideoSize compares the
	 * two to decide whether the video fills the width or the height.
	 */
	private float screenRatio;
	private float videoAspectRatio;
	private RelativeLayout rootLayout;
	private RelativeLayout coverLayout;
	private ImageView loadingIcon;
	private GestureDetector gestureDetector;
	private VideoView videoView;
	private LinearLayout loadingLayout;
	private TextView loadingText;
	private View volumeBrightnessView;
	private ImageView operationBg;
	private ImageView operationPercent;
	private ImageView guideImage;

	private RelativeLayout controlTopLayout;
	private LinearLayout chooseSourceLayout;
	private ImageView chooseSourceIcon;
	private TextView chooseSourceName;
	private TextView episodeName;
	private TextView episodeNum;
	private LinearLayout largeScreenBtn;
	private TextView timeText;

	private AudioManager audioManager;
	private int maxVolume;
	private ImageView backButton;
	/**
	 * URL handed to the VideoView; it starts from the intent and is later replaced by
	 * getSourceUrl, by resolveVideoUrl, or by the URL returned for request 21.
	 */
	private String videoUrl = "";
	private String itemId = "";
	private String videoType = "";
	/**
	 * Mode passed to VideoView.setVideoLayout; double taps cycle it 1 to 2 to 3 and back to 1, and
	 * onConfigurationChanged reapplies it.
	 */
	private int videoLayoutMode = 1;
	/**
	 * Levels sampled at the start of the current swipe; -1 means no swipe is in progress, so the
	 * first scroll event samples the current level and every later event adds its total offset to
	 * that sample.
	 */
	private int startVolume = -1;
	private float startBrightness = -1.0f;

	private MediaController mediaController = null;
	private VideoInfoWrapper videoInfo = null;
	private LiveInfoWrapper liveInfo = null;
	private SprotInfoDataWrapper sportInfo = null;

	/**
	 * True until the first play of a freshly loaded item, which resumes from history, saves
	 * history, reports the watch, looks up a gift card and can arm the first coin timer. A play
	 * error on a first load sets it back, so the next successful play still does that work.
	 */
	private boolean firstLoad = true;
	/**
	 * Set by onActivityResult so the onResume that follows does not restart playback from the
	 * history position.
	 */
	private boolean fromActivityResult = false;
	/**
	 * False until buffering first passes 50 percent; the buffering listener uses it to tell the
	 * initial start from later rebuffering.
	 */
	private boolean playbackStarted = false;

	private long savedPosition = 0;
	/**
	 * Separates the first resume, which starts the detail load, from later resumes, which reopen
	 * the suspended stream.
	 */
	private boolean firstResume = true;
	private PresentCardContent presentCard = null;
	private VideoSourceItem currentSource = null;
	private BigScreenItem bigScreenItem = null;
	/**
	 * Latest detail request; onDestroy cancels it, and a successful load clears it itself.
	 */
	private VideoInfoTask videoInfoTask = null;

	/**
	 * Task names sent to addCoin, indexed by coin step: 0-3 are the timed watch rewards and 4 is
	 * the download reward requested from the overlay listener.
	 */
	private static final String[] COIN_TASK_NAMES = { "watch_1m", "watch_5m",
			"watch_10m", "watch_18m", "ad_download" };

	/**
	 * Coin allowance reported for the loaded item; 0 stops the overlay from rescheduling alarms,
	 * and the first one-minute timer needs at least 2.
	 */
	private int coinCanGet = 0;
	private AppPromptController overlayController = null;

	private String showApp = "true";

	/**
	 * Parallel tables for the coin chain: step i pays COIN_REWARDS[i] and is armed
	 * COIN_DELAYS_MS[i] after the previous claim, and COIN_DELAY_MINUTES repeats those delays in
	 * minutes for the toast. Delays of 1, 4, 5 and 8 minutes add up to 1, 5, 10 and 18 minutes,
	 * matching the watch task names. The delay tables hold four entries, so only steps 0-3 are
	 * timed.
	 */
	private static final int[] COIN_REWARDS = { 2, 10, 15, 30, 30 };
	private static final long[] COIN_DELAYS_MS = { 1 * 60_000L, 4 * 60_000L,
			5 * 60_000, 8 * 60_000 };
	private static final int[] COIN_DELAY_MINUTES = { 1, 4, 5, 8 };

	/**
	 * Hides the volume/brightness indicator; resetSwipeState posts to it 500 ms after a finger
	 * lifts and drops any earlier pending hide, so back-to-back swipes keep the indicator visible.
	 */
	private Handler operationHideHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			volumeBrightnessView.setVisibility(View.GONE);
		};
	};

	/**
	 * Time of the first back press in the current two-second exit window; 0 means there is none
	 * yet.
	 */
	private Long lastBackTime = 0l;
	private AwardAnimator awardAnimator;
	/**
	 * Tracks whether the spinner cover is up, so playVideo and PlayUrlTask do not restart its
	 * animation.
	 */
	private boolean loadingShown = false;
	/**
	 * Gift card state set by CardInfoTask and CardCollectTask; releaseResources cancels a key card
	 * that was never collected.
	 */
	private boolean cardCollected = false;
	private boolean hasKeyCard = false;
	/**
	 * Last nonzero app-list width passed to setVideoSize; onPrepared replays it once the new
	 * video's aspect ratio is known.
	 */
	private int pendingWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The user profile is set up before anything else, because onResume and the tasks read the
		// current user.
		IkanUtils.ensureUserProfile(this.getApplicationContext());

		// The mask from CPU.getFeature() decides support; on an unsupported device no layout is
		// set and no view field is looked up.
		if (isDeviceSupported()) {
			setContentView(R.layout.video_play_activity_new);

			initPlayerState();
			initViews();
		} else {
			AppHelper.showToast("糟糕，您的手机不支持视频播放", 10);

			// Here and throughout, finish() or scheduleFinish runs only when
			// IkanUtils.handleFinishRequest returns false.
			if (!IkanUtils.handleFinishRequest(this)) {
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		PageTracker.onPagePause(this);
		// Runs only once details with at least one source are loaded; before that there is no
		// position worth saving.
		if (videoView != null && hasPlayableSources()) {
			Long playPosition = 0L;
			if (videoView.getCurrentPosition() > 0) {
				playPosition = videoView.getCurrentPosition();
			}

			ItemData historyItem = ItemHistory.findById(itemId);
			// Live and sport history entries never get a resume position.
			if (historyItem != null
					&& (!historyItem.getSub_enname().equals("live") && !historyItem
							.getSub_enname().equals("sport"))) {
				historyItem.setLastPlayUrl(videoUrl);

				// Offline m3u8 downloads always resume from the start.
				if (OfflineDownloadManager.getInstance()
						.getDownloadType(videoUrl).equals("m3u8")) {
					historyItem.setLastPlayTime(String.valueOf(0));
				} else if (mediaController != null) {
					// A position is kept only when more than 180000 ms (three minutes) remain. For
					// example, pausing at 40:00 of a 42:00 video leaves 120000 ms, so 0 is stored
					// and the next visit starts over.
					boolean savePosition = (mediaController.getVideoDuration() - playPosition) > 180000;
					if (savePosition) {
						historyItem.setLastPlayTime(String
								.valueOf(playPosition));
					} else {
						historyItem.setLastPlayTime(String.valueOf(0));
					}
				} else {
					historyItem.setLastPlayTime(String.valueOf(0));
				}

				ItemHistory.recordPlay(historyItem);
				ItemHistory.syncPending();
			}

			// The player is paused and suspended here; the later-resume branch of onResume calls
			// playVideo again to reopen the stream.
			videoView.pause();
			videoView.suspend();
			loadingLayout.setVisibility(View.INVISIBLE);
			PageTracker.onEventEnd(this, "PlayVideo");
		}

		// Resets the margins and fits the video to the whole screen, undoing any shrink made for
		// the app list.
		setVideoSize(0);
		super.onPause();
	}

	@Override
	protected void onResume() {
		PageTracker.onPageResume(this);
		user = AppCache.getCurrentUser();

		if (this.firstResume) {
			user = AppCache.getCurrentUser();
			// The guide appears while the stored count is below 2, so on the first two visits. The
			// count is incremented and the detail load starts only when the guide is tapped, so
			// nothing loads while it is on screen.
			final int playGuideCount = SettingsStore
					.getPlayGuideShowCount(this);
			if (playGuideCount < 2) {
				guideImage.setVisibility(View.VISIBLE);
				hideLoading();
				guideImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						guideImage.setVisibility(View.INVISIBLE);
						SettingsStore
								.setPlayGuideShowCount(playGuideCount + 1);

						videoInfoTask = new VideoInfoTask(itemId, videoType);
						videoInfoTask.execute();
					}
				});
			} else {
				videoInfoTask = new VideoInfoTask(itemId, videoType);
				videoInfoTask.execute();
			}

			firstResume = false;
		} else {
			// Reached on every later resume; the stream is reopened only when not returning from
			// an activity result and sources exist, because onPause suspended it.
			if (!firstResume && !fromActivityResult && hasPlayableSources()) {
				ItemData histItem = ItemHistory.findById(itemId);
				if (histItem != null && !histItem.getLastPlayTime().equals("")
						&& !histItem.getLastPlayTime().equals("0")) {
					// A stored position that does not parse is ignored and playback is not
					// restarted on this resume.
					try {
						Long playPosition = Long.parseLong(histItem
								.getLastPlayTime());

						playVideo(playPosition, false);
					} catch (Exception e) {
						// do nothing
					}
				} else {
					playVideo(0L, false);
				}

				// The controller's previous and next buttons exist only once it is attached, so
				// they are refreshed from the attach callback.
				mediaController
						.setOnMediaControllerAttachListener(new MediaController.OnMediaControllerAttachListener() {
							@Override
							public void onMediaControllerAttach() {
								updateControllerButtons();
							}
						});
			} else {
				// Clears the one-shot result flag so the next resume restarts playback normally.
				firstResume = false;
				fromActivityResult = false;
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending card reminder and cancels an uncollected key card, then stops the
		// coin chain and overlay alarms, stops playback and cancels an in-flight detail load.
		releaseResources();
		resetCoinState();
		if (overlayController != null) {
			overlayController.cancelAlarms();
		}

		if (videoView != null) {
			videoView.stopPlayback();
		}

		if (videoInfoTask != null) {
			videoInfoTask.cancel(true);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Auto-advances episodic video: when the details name a next item id, a new detail load
		// replaces the current item. The type check comes first, so videoInfo is read only for
		// video items.
		if (videoType.equals("INTENT_TYPE_VIDEO")
				&& videoInfo.getNext() != null && !videoInfo.getNext().equals("")) {
			videoInfoTask = new VideoInfoTask(videoInfo.getNext(), videoType);
			videoInfoTask.execute();
		}
	}

	// *************************
	// Helpers
	// *************************

	public void initVideoView() {
		// Links the VideoView to this activity's completion handler and to a MediaController that
		// shares the loading overlay, top bar and clock; it must run after those views are found,
		// which is why initViews calls it last.
		videoView = ((VideoView) findViewById(R.id.surface_view));
		videoView.setOnCompletionListener(this);
		videoView.setBufferSize(2048);
		mediaController = new MediaController(this, loadingLayout,
				controlTopLayout, timeText);
		videoView.setMediaController(mediaController);
	}

	public void initViews() {

		inflater = this.getLayoutInflater();
		rootLayout = (RelativeLayout) findViewById(R.id.video_play_root);
		coverLayout = (RelativeLayout) findViewById(R.id.video_play_cover_root);

		loadingIcon = (ImageView) findViewById(R.id.play_button_loading);
		guideImage = (ImageView) findViewById(R.id.play_guide);
		awardAnimator = new AwardAnimator(this);

		// The overlay sits over the root and cover layouts and reports downloads, prompt actions,
		// hiding and width changes back through the listener below.
		overlayController = new AppPromptController(this, rootLayout,
				coverLayout);
		overlayController.setListener(new AppPromptController.AppPromptListener() {
			@Override
			public void onDownloadStart() {
				PageTracker.onEvent(VideoPlayNewActivity.this, "DownloadAppInVideo");

				if (user != null) {
					AppHelper.showToast("开始下载,您将获得30金币", 10);
					// Step 4 is the download reward; it has no timer and is claimed at once, but
					// only for a logged-in user.
					new CoinRewardTask(4, itemId).execute();
				} else {
					AppHelper.showToast("开始下载,登陆后下载可以获取金币", 10);
				}
			}

			@Override
			public void onPromptAction() {
				if (videoView != null) {
					videoView.pause();
				}
			}

			@Override
			public void onAppListHidden() {
				// Overlay alarms are rescheduled on hiding only while the coin allowance is above
				// zero.
				if (coinCanGet > 0) {
					overlayController.scheduleNextAlarm();
				}
				setVideoSize(0);
			}

			@Override
			public void onPromptHidden() {
				if (coinCanGet > 0) {
					overlayController.scheduleNextAlarm();
				}
			}

			@Override
			public void onWidthChanged(int screenDiff) {
				// Passes the list width on so the video shrinks beside the list.
				setVideoSize(screenDiff);
			}
		});

		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);

		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading_tans);
		loadingLayout.setVisibility(View.INVISIBLE);
		loadingText = (TextView) findViewById(R.id.text_trans);
		volumeBrightnessView = findViewById(R.id.operation_volume_brightness);
		operationBg = (ImageView) findViewById(R.id.operation_bg);
		operationPercent = (ImageView) findViewById(R.id.operation_percent);

		controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_root);
		controlTopLayout.setVisibility(View.GONE);
		chooseSourceLayout = (LinearLayout) findViewById(R.id.choose_source);
		chooseSourceIcon = (ImageView) findViewById(R.id.choose_source_icon);
		chooseSourceName = (TextView) findViewById(R.id.choose_source_name);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!IkanUtils.handleFinishRequest(VideoPlayNewActivity.this)) {
					finish();
				}
			}
		});

		episodeName = (TextView) findViewById(R.id.episode_name);
		episodeNum = (TextView) findViewById(R.id.episode_num);
		largeScreenBtn = (LinearLayout) findViewById(R.id.large_screen_btn);
		timeText = (TextView) findViewById(R.id.time_text);

		initVideoView();
	}

	/**
	 * Extracts the Vitamio native libraries from a bundled raw resource on a background thread
	 * behind a non-cancelable progress dialog, then continues with resumeSource or closes the
	 * player when extraction fails.
	 */
	public class VitamioInitTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progressDialog;

		protected Boolean doInBackground(Void... paramVarArgs) {
			// A second run after initialization is a no-op that reports success.
			if (Vitamio.isInitialized(getApplicationContext())) {
				return true;
			}
			Class c;
			try {
				// extractLibs is looked up by name with a (Context, int) signature, made
				// accessible and invoked with the raw library resource; any reflection failure is
				// printed and yields false.
				c = Class.forName("io.vov.vitamio.Vitamio");
				Method m = null;

				m = c.getDeclaredMethod("extractLibs", new Class[] {
						Context.class, int.class });
				m.setAccessible(true);

				m.invoke(c, new Object[] { getApplicationContext(),
						R.raw.libarm });

				return true;
			} catch (NoSuchMethodException e) {
				Log.e("InitActivity", "extractLibs", e);
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			return false;
		}

		/**
		 * Without the native libraries playback cannot work, so failure closes the activity.
		 */
		protected void onPostExecute(Boolean result) {
			progressDialog.cancel();
			if (result) {
				resumeSource();
			} else {
				if (!IkanUtils.handleFinishRequest(VideoPlayNewActivity.this)) {
					IKanApplication.scheduleFinish(VideoPlayNewActivity.this);
				}
			}
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(VideoPlayNewActivity.this);
			progressDialog.setCancelable(false);
			progressDialog
					.setMessage(getString(R.string.load_video_decoder));
			progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Returns true when the mask has 0x20, or both 0x10 and 0x08, or 0x02 set. Worked cases: 0x18
	 * passes through the second check, 0x06 and 0x02 both pass through a check on 0x02, and 0x01
	 * fails.
	 */
	public boolean isDeviceSupported() {
		boolean deviceEnabled = false;
		// Feature bits reported by CPU.getFeature()
		int cpuFeatures = CPU.getFeature();

		if ((cpuFeatures & 0x20) > 0) {
			deviceEnabled = true;
		} else if ((cpuFeatures & 0x10) > 0
				&& (cpuFeatures & 8) > 0) {
			deviceEnabled = true;
		} else if ((cpuFeatures & 4) > 0
				&& (cpuFeatures & 2) > 0) {
			deviceEnabled = true;
		} else if ((cpuFeatures & 2) > 0) {
			deviceEnabled = true;
		}

		return deviceEnabled;
	}

	/**
	 * Only episodic video items get working previous and next buttons. A button whose neighbor id
	 * is nonempty loads that item through a new VideoInfoTask; the others get a no-op listener and
	 * the disabled background. Other types only get the disabled backgrounds.
	 */
	public void updateControllerButtons() {
		final MediaController mc = mediaController;
		if (mc != null && mc.getPlayLastBtn() != null
				&& mc.getPlayNextBtn() != null) {
			if (!videoType.equals("INTENT_TYPE_VIDEO")) {
				mc.getPlayLastBtn().setBackgroundResource(
						R.drawable.play_last_dis);
				mc.getPlayNextBtn().setBackgroundResource(
						R.drawable.play_next_dis);
			} else {
				int unusedButtonCount = 0;
				if (videoInfo.getPrev() != null && !videoInfo.getPrev().equals("")) {
					mc.getPlayLastBtn().setBackgroundResource(
							R.drawable.play_last_btn_bg);
					mc.getPlayLastBtn().setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View paramAnonymousView) {
									videoInfoTask = new VideoInfoTask(videoInfo
											.getPrev(), videoType);
									videoInfoTask.execute();
								}
							});
				} else {
					mc.getPlayLastBtn().setOnClickListener(
							new AppHelper.NoOpClickListener());
					mc.getPlayLastBtn().setBackgroundResource(
							R.drawable.play_last_dis);
					unusedButtonCount++;
				}

				if (videoInfo.getNext() != null && !videoInfo.getNext().equals("")) {
					mc.getPlayNextBtn().setBackgroundResource(
							R.drawable.play_next_btn_bg);
					mc.getPlayNextBtn().setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View paramAnonymousView) {
									videoInfoTask = new VideoInfoTask(videoInfo
											.getNext(), videoType);
									videoInfoTask.execute();
								}
							});
				} else {
					mc.getPlayNextBtn().setOnClickListener(
							new AppHelper.NoOpClickListener());
					mc.getPlayNextBtn().setBackgroundResource(
							R.drawable.play_next_dis);
					unusedButtonCount++;
				}

				if (unusedButtonCount == 2) {
					mc.getPlayLastBtn().setBackgroundResource(
							R.drawable.play_last_dis);
					mc.getPlayNextBtn().setBackgroundResource(
							R.drawable.play_next_dis);
				}
			}
		}
	}

	/**
	 * Title text depends on the sub-type. 'juji' shows the program name and ' - title' in two
	 * views, with three fewer ems on the name to leave room for the suffix; 'huaxu' prefers the
	 * title and falls back to the program name; live and sport show their channel or program name.
	 */
	public void updateTitle() {
		int maxEms = calcMaxEms();

		if (videoType.equals("INTENT_TYPE_VIDEO")) {
			if (videoInfo.getSub_enname().equals("juji")) {
				this.episodeName
						.setText(this.videoInfo.getProgram_name());
				this.episodeName.setMaxEms(maxEms - 3);
				this.episodeNum
						.setText(" - " + this.videoInfo.getTitle());
			} else if (videoInfo.getSub_enname().equals("huaxu")) {
				if (!this.videoInfo.getTitle().equals("")) {
					this.episodeName
							.setText(this.videoInfo.getTitle());
				} else {
					this.episodeName
							.setText(this.videoInfo
									.getProgram_name());
				}
				this.episodeName.setMaxEms(maxEms);
			} else {
				this.episodeName
						.setText(this.videoInfo.getProgram_name());
				this.episodeName.setMaxEms(maxEms);
			}
		} else if (videoType.equals("INTENT_TYPE_LIVE")) {
			this.episodeName.setText(liveInfo.getChannel_name());
			this.episodeName.setMaxEms(maxEms);
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			this.episodeName.setText(sportInfo.getProgram_name());
			this.episodeName.setMaxEms(maxEms);
		}
	}

	/**
	 * Same naming rule as updateTitle, as one string; e.g. program 'A' with title '3' under 'juji'
	 * gives 'A - 3', and under 'huaxu' just '3'.
	 */
	public String buildEpisodeTitle(VideoInfoWrapper vi) {
		String title = "";
		if (vi.getSub_enname().equals("juji")) {
			title = vi.getProgram_name() + " - " + vi.getTitle();
		} else if (vi.getSub_enname().equals("huaxu")) {
			title = vi.getTitle();
		} else {
			title = vi.getProgram_name();
		}
		return title;
	}

	/**
	 * Hides the status bar and keeps the screen on while this window is visible.
	 */
	public void setFullscreenFlags() {
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void ensureServiceRunning() {
		// When the local HTTP server reports it is not running, stopServer is called before
		// startServer.
		if (!LocalHttpServer.isRunning()) {
			LocalHttpServer.stopServer();
			LocalHttpServer.startServer();
		}
	}

	public void initPlayerState() {
		setFullscreenFlags();
		ensureServiceRunning();

		Intent intent = getIntent();
		// These three extras drive everything below; most methods compare videoType with
		// INTENT_TYPE_VIDEO, INTENT_TYPE_LIVE or INTENT_TYPE_SPORT and do nothing for other
		// values.
		itemId = intent.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY");
		videoType = intent.getStringExtra("INTENT_VEDIO_TYPE_KEY");
		videoUrl = intent.getStringExtra("INTENT_VEDIO_URL_KEY");

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The music stream's maximum scales swipe distances in adjustVolume.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		gestureDetector = new GestureDetector(this, new GestureListener());
		initHandler();

		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// e.g. 1920 by 1080 pixels gives a ratio of about 1.78.
		screenRatio = ((float) screenWidth) / screenHeight;
	}

	/**
	 * distance is the fraction of the screen height swiped upward since the gesture began. It is
	 * scaled by the maximum volume, added to the volume sampled at swipe start and clamped to
	 * 0..max; e.g. maximum 15, start 5 and a 40 percent swipe give 5 + 6 = 11.
	 */
	private void adjustVolume(float distance) {
		if (startVolume == -1) {
			startVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (startVolume < 0) {
				startVolume = 0;
			}

			operationBg.setImageResource(R.drawable.video_volumn_bg);
			volumeBrightnessView.setVisibility(View.VISIBLE);
		}

		int targetVolumn = startVolume + (int) (maxVolume * distance);

		if (targetVolumn > maxVolume) {
			targetVolumn = maxVolume;
		} else if (targetVolumn < 0) {
			targetVolumn = 0;
		}

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolumn, 0);

		// The percent bar gets the same share of the full bar's width; e.g. 11 of 15 on a
		// 150-pixel bar gives 110 pixels.
		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		lp.width = findViewById(R.id.operation_full).getLayoutParams().width
				* targetVolumn / maxVolume;
		operationPercent.setLayoutParams(lp);
	}

	/**
	 * 滑动改变亮度
	 */
	private void adjustBrightness(float distance) {

		// A window brightness of 0 or less, which includes the value meaning no override, starts
		// the swipe from 0.5.
		if (startBrightness < 0) {
			startBrightness = getWindow().getAttributes().screenBrightness;
			if (startBrightness <= 0.00f) {
				startBrightness = 0.50f;
			}

			if (startBrightness < 0.01f) {
				startBrightness = 0.01f;
			}

			operationBg.setImageResource(R.drawable.video_brightness_bg);
			volumeBrightnessView.setVisibility(View.VISIBLE);
		}

		android.view.WindowManager.LayoutParams lpa = getWindow()
				.getAttributes();

		// distance is added directly to the 0..1 brightness and clamped to 0.01..1; e.g. 0.5 with
		// a 30 percent upward swipe gives 0.8, and the bar is drawn at 80 percent of its full
		// width.
		lpa.screenBrightness = startBrightness + distance;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		getWindow().setAttributes(lpa);

		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
		operationPercent.setLayoutParams(lp);
	}

	/**
	 * Ends the current swipe so the next one samples fresh levels, and schedules the indicator to
	 * hide.
	 */
	private void resetSwipeState() {
		startVolume = -1;
		startBrightness = -1f;
		operationHideHandler.removeMessages(0);
		operationHideHandler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector == null) {
			return super.onTouchEvent(event);
		} else {
			// A finger lift that the detector does not consume resets the swipe state and starts
			// the 500 ms hide.
			if (gestureDetector.onTouchEvent(event))
				return true;

			// 处理手势结束
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				resetSwipeState();
				break;
			}
			return super.onTouchEvent(event);
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		// 双击
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// 如果应用列表正在显示，那么双击失效
			if (!overlayController.isAppListShowing()) {
				// Cycles the layout mode unless the app list overlay is open; the double tap is
				// reported as consumed either way.
				if (videoLayoutMode == 1) {
					videoLayoutMode = 2;
				} else if (videoLayoutMode == 2) {
					videoLayoutMode = 3;
				} else {
					videoLayoutMode = 1;
				}

				if (videoView != null) {
					videoView.setVideoLayout(videoLayoutMode, 0);
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Compares the gesture's start point with the current raw Y. A start in the right
			// fifth of the width changes volume, in the left fifth brightness, and the middle does
			// nothing. The offset is measured from the start of the gesture, not from the last
			// event; e.g. on an 1080-pixel-high screen, moving from y 800 to y 530 passes 270 /
			// 1080 = 0.25.
			float mOldX = e1.getX(), mOldY = e1.getY();

			int y = (int) e2.getRawY();

			Display disp = getWindowManager().getDefaultDisplay();

			int windowWidth = disp.getWidth();

			int windowHeight = disp.getHeight();

			if (mOldX > windowWidth * 4.0 / 5) {// 右边滑动

				adjustVolume((mOldY - y) / windowHeight);
			} else if (mOldX < windowWidth / 5.0) {// 左边滑动

				adjustBrightness((mOldY - y) / windowHeight);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within two seconds: the first shows a hint and records the time,
		// and a press more than 2000 ms later starts a new window. Back is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((lastBackTime == 0)
					|| (System.currentTimeMillis() - lastBackTime > 2 * 1000)) {
				AppHelper.showToast("再次点击返回键退出播放", 10);
				lastBackTime = System.currentTimeMillis();
			} else {
				if (!IkanUtils.handleFinishRequest(this)) {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showBufferingPercent(int percent) {
		// -1 shows the text without a number. Otherwise the value is capped at 50 and doubled,
		// matching the 50 percent point at which the buffering listener starts playback; e.g. 30
		// shows 60% and anything above 50 shows 100%.
		if (percent == -1) {
			this.loadingText.setText("缓冲中 ...");
		} else {
			if (percent > 50) {
				percent = 50;
			}
			this.loadingText.setText("缓冲中 " + percent * 2 + "%");
		}
	}

	public void pausePlayback() {
		videoView.pause();
	}

	/**
	 * Points the VideoView at videoUrl and installs its listeners; playback starts not on prepare
	 * but from the buffering listener once more than half is buffered. start is the resume
	 * position in ms, and isFirstLoad marks the first play of a loaded item.
	 */
	public void playVideo(Long start, final boolean isFirstLoad) {
		if (!loadingShown) {
			showLoading();
		}

		showBufferingPercent(-1);
		playbackStarted = false;
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer paramAnonymousMediaPlayer,
					int paramAnonymousInt1, int paramAnonymousInt2) {
				// Resetting firstLoad lets a later successful source switch still do the
				// first-load work.
				if (isFirstLoad) {
					firstLoad = true;
				}
				loadingLayout.setVisibility(View.GONE);
				// Either closes the player or opens the source chooser, depending on how many rows
				// exist.
				showPlayError();
				return true;
			}
		});

		videoView
				.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					public boolean onInfo(MediaPlayer paramAnonymousMediaPlayer,
							int paramAnonymousInt1, int paramAnonymousInt2) {
						if (paramAnonymousInt1 == 901) {
							System.out.println(paramAnonymousInt2 + " KB/S");
						}

						return false;
					}
				});

		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(
							MediaPlayer paramAnonymousMediaPlayer) {
						// The aspect ratio is known only after prepare; while the app list is open
						// the shrunken size is recomputed with the cached list width.
						videoAspectRatio = videoView.getVideoAspectRatio();
						if (overlayController.isAppListShowing()) {
							setVideoSize(pendingWidth);
						}
					}
				});

		if (start != 0) {
			try {
				// Resumes 3 seconds before the saved position; e.g. 125000 seeks to 122000.
				videoView.setSeekWhenPrepared((start - 3000));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		videoView
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						System.out.println("Buffering " + percent);
						// The first time buffering passes 50 percent, the cover is hidden and
						// playback starts. On a first load for a logged-in user with at least 2
						// coins available, coin step 0 is armed one minute later.
						if (!playbackStarted && percent > 50) {
							hideLoading();
							playbackStarted = true;
							videoView.start();
							PageTracker.onEventBegin(VideoPlayNewActivity.this, "PlayVideo");
							videoView.requestFocus();
							loadingLayout.setVisibility(View.GONE);
							mediaController.show();

							if (isFirstLoad && user != null && coinCanGet >= 2) {
								coinHandler.sendEmptyMessageDelayed(0,
										COIN_DELAYS_MS[0]);
								AppHelper.showToast("1分钟后,您将得到2个金币", 10);
							}

							if (isFirstLoad && isNotOfflineM3u8()) {
								showApp.equals("false");
							}
						} else if (playbackStarted) {
							showBufferingPercent(percent);
							if (percent < 10) {
								if (videoView.isPlaying()) {
									loadingLayout.setVisibility(View.VISIBLE);
									videoView.pause();
									showBufferingPercent(percent);
								}
							}

							if (percent > 50) {
								if (!videoView.isPlaying()
										&& loadingLayout.getVisibility() == View.VISIBLE) {
									System.out.println("resume");
									loadingLayout.setVisibility(View.GONE);
									videoView.start();
									showBufferingPercent(-1);
								}

							}
						}

					}
				});

		// History, the watch report and the gift card lookup run once per loaded item, on its
		// first play.
		if (isFirstLoad) {
			saveItemByType();
			reportWatch();
			if (hasEvent()) {
				new CardInfoTask().execute();
			}
		}

		updateControllerButtons();
	}

	public void setupGiftDialog() {
		// The large-screen button opens this dialog, pauses playback and keeps the controller
		// visible. When the dialog reports a disconnect, the item, current source URL and position
		// go to AppHelper.openPhone with mode 'BOX', and this activity finishes.
		final BoxDialog boxDialog = new BoxDialog();
		largeScreenBtn
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boxDialog.show(VideoPlayNewActivity.this,
								hasBigScreen());
						videoView.pause();
						mediaController.show(Integer.MAX_VALUE);
					}
				});

		boxDialog.setCallback(new BoxDialog.BoxCallback() {
			@Override
			public void onConnected() {

			}

			@Override
			public void onDisconnected() {
				AppHelper
						.openPhone(VideoPlayNewActivity.this, itemId, videoType, getSourceUrl(),
								getCurrentPosition(), "BOX");
				finish();
			}
		});
	}

	/**
	 * Runs on PlayUrlTask's background thread. A URL containing one of the two checked markers and
	 * not ending in .mp4 is fetched and parsed as a playlist, and videoUrl is replaced from the
	 * parse result when it is non-empty. Network or parse failures and an empty body leave
	 * videoUrl unchanged. Any other URL goes through the AppHelper resolver.
	 */
	public void resolveVideoUrl() {
		if (videoUrl.contains("openapi.youku.com")
				|| videoUrl.contains("pptv")) {
			String videoUrlLower = videoUrl.toLowerCase();
			if (!videoUrlLower.endsWith(".mp4")) {
				ParseException localParseException = null;
				net.chilicat.m3u8.f resultPl = null;

				try {
					InputStream myStream = HttpUtil.fetchStream(videoUrl);
					String content = readM3u8Content(myStream);
					// readM3u8Content returns an empty string unless the body lists variant
					// streams, so any other body keeps the original URL.
					if (content.equals("")) {
						return;
					}

					resultPl = net.chilicat.m3u8.f.a(content);

				} catch (net.chilicat.m3u8.ParseException localParseExceptione) {
					localParseException = localParseExceptione;
					localParseException.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpStatusException e) {
					e.printStackTrace();
				}

				if ((resultPl != null) && (resultPl.b() != null)
						&& (resultPl.b().size() > 0)) {
					videoUrl = ((net.chilicat.m3u8.a) resultPl.b().get(0)).c().toString();
				}
			}
		} else {
			videoUrl = AppHelper.resolveYoukuUrl(videoUrl);
		}
	}

	/**
	 * Reads the whole stream into a string; gzip streams are copied in 1 KB chunks and decoded
	 * with the platform default charset. Only text containing an EXT-X-STREAM-INF tag is returned;
	 * anything else gives an empty string.
	 */
	public String readM3u8Content(InputStream stream) throws IOException {
		String storeVal = "";
		if (stream instanceof GZIPInputStream) {
			GZIPInputStream inStream = (GZIPInputStream) stream;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (true) {
				int numBytesRead = inStream.read(buffer);
				if (numBytesRead <= 0) {
					inStream.close();
					outStream.close();
					storeVal = outStream.toString();
					break;
				}
				outStream.write(buffer, 0, numBytesRead);
			}
		} else if (stream instanceof InputStream) {
			InputStream inStream = stream;
			storeVal = AppHelper.readAllText(inStream);
		}

		if (!storeVal.contains("EXT-X-STREAM-INF")) {
			return "";
		} else {
			return storeVal;
		}
	}

	public void resumeSource() {
		// 如果有福利，则显示福利提示
		if (hasEvent() && user == null && SettingsStore.shouldShowAwardDialog()) {
			showAwardDialog();
		} else {
			playSelectedSource();
		}
	}

	public void playSelectedSource() {
		// currentSource must already be set, which updateSourceSelector does before this runs.
		if (videoView != null && videoView.getCurrentPosition() > 0) {
			savedPosition = videoView.getCurrentPosition();
		}

		// A source flagged get_web is resolved by another activity started with request code 21,
		// whose answer arrives in onActivityResult; other sources resolve their URL off the UI
		// thread in PlayUrlTask.
		if (currentSource.getGet_web().equals("true")) {
			AppHelper
					.openGetVideoFromWebSimple(this, currentSource.getFrom_url(), 21);
		} else {
			videoUrl = getSourceUrl();
			new PlayUrlTask().execute();
		}
	}

	/**
	 * True only for video items whose details mark have_event as the string 'true'.
	 */
	public boolean hasEvent() {
		return videoType.equals("INTENT_TYPE_VIDEO")
				&& videoInfo.getHave_event() != null
				&& videoInfo.getHave_event().equals("true") ? true : false;
	}

	public void showAwardDialog() {
		View dialogView = inflater.inflate(R.layout.award_dialog, null);

		Dialog confirmDialog = new Dialog(this, R.style.dialog);
		int dialogWidth = (int) (AppHelper.calcWidthMinus(this, 0) * 0.6f);
		confirmDialog.setContentView(dialogView,
				new LinearLayout.LayoutParams(dialogWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView describeText = (TextView) dialogView
				.findViewById(R.id.award_describe_text);
		describeText.setText("在观看过程中见到有礼物图标出现，猛点下去就会有意外惊喜！");
		Button loginButton = (Button) dialogView
				.findViewById(R.id.award_login_btn);
		// Each button carries the dialog in its tag so its listener can dismiss it; the dialog
		// cannot be cancelled, so playback waits for a button.
		loginButton.setTag(confirmDialog);
		Button notRemindButton = (Button) dialogView
				.findViewById(R.id.award_not_remind_btn);
		notRemindButton.setTag(confirmDialog);
		Button nextTimeButton = (Button) dialogView
				.findViewById(R.id.award_next_time_btn);
		nextTimeButton.setTag(confirmDialog);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Dialog dialog = (Dialog) view.getTag();
				dialog.dismiss();
				// The login result comes back as request 11, which sets the coin allowance to 2
				// and starts playback.
				AppHelper.openLoginForResult(VideoPlayNewActivity.this, 11);
			}
		});

		notRemindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Dialog) view.getTag()).dismiss();
				SettingsStore.disableAwardDialog();
				playSelectedSource();
			}
		});

		nextTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Dialog) view.getTag()).dismiss();
				playSelectedSource();
			}
		});

		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}

	public void showPlayError() {
		// With at most one playable row there is nothing to switch to, so the error closes the
		// player. Otherwise a source chooser that cannot be dismissed forces the user to pick
		// another source.
		if (this.countSources() <= 1) {
			new AlertDialog.Builder(this)
					.setTitle("慢慢看提示")
					.setMessage("糟糕，视频源跑了，请给慢慢看反馈，技术君会把它追回来的!")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									VideoPlayNewActivity.this.finish();
									PageTracker.onEvent(VideoPlayNewActivity.this,
											"playVideoFail");
								}
							}).setCancelable(false).show();
		} else {
			AppHelper.showToast("糟糕，视频源跑了，换个源再试试吧！", 10);
			// The source list was stored as the chooser's tag by loadDefaultSource or
			// selectSource.
			ArrayList<VideoSourceItem> sources = (ArrayList<VideoSourceItem>) chooseSourceLayout
					.getTag();
			showSourceDialog(sources, false);
		}
	}

	/**
	 * Returns the URL field that matches currentSource's quality code; an unknown code gives an
	 * empty string.
	 */
	private String getSourceUrl() {
		String url = "";
		int sourceType = currentSource.getVideo_type();

		if (sourceType == VIDEO_TYPE_STANDARD) {
			url = currentSource.getVideo_url();
		} else if (sourceType == VIDEO_TYPE_HIGH) {
			url = currentSource.getVideo_url_h();
		} else if (sourceType == VIDEO_TYPE_SUPER) {
			url = currentSource.getVideo_url_s();
		} else if (sourceType == VIDEO_TYPE_WEB) {
			url = currentSource.getFrom_url();
		}

		return url;
	}

	/**
	 * Takes a clone of the first source in the loaded wrapper and gives it the first quality with
	 * a nonempty URL, in the order standard, high, super, web. For example, a source with only the
	 * high URL set gets type 1 and its '_h' icon. If all four are empty the cloned type is kept.
	 */
	public void loadDefaultSource() {
		currentSource = new VideoSourceItem();
		ArrayList<VideoSourceItem> SourceItems = null;

		if (videoType.equals("INTENT_TYPE_LIVE")) {
			currentSource = (VideoSourceItem) this.liveInfo
					.getPhone_videos().get(0).clone();
			SourceItems = this.liveInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {

			currentSource = (VideoSourceItem) this.videoInfo
					.getPhone_videos().get(0).clone();
			SourceItems = this.videoInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			currentSource = (VideoSourceItem) this.sportInfo
					.getPhone_videos().get(0).clone();
			SourceItems = this.sportInfo.getPhone_videos();
		}
		// The list stored here is what the chooser dialog and showPlayError show.
		chooseSourceLayout.setTag(SourceItems);

		if (!currentSource.getVideo_url().equals("")) {
			currentSource.setVideo_type(0);
			chooseSourceIcon.setImageResource(getSiteIconResId(
					currentSource.getSite(), VIDEO_TYPE_STANDARD));
		} else if (!currentSource.getVideo_url_h().equals("")) {
			currentSource.setVideo_type(1);
			chooseSourceIcon.setImageResource(getSiteIconResId(
					currentSource.getSite(), VIDEO_TYPE_HIGH));
		} else if (!currentSource.getVideo_url_s().equals("")) {
			currentSource.setVideo_type(2);
			chooseSourceIcon.setImageResource(getSiteIconResId(
					currentSource.getSite(), VIDEO_TYPE_SUPER));
		} else if (!currentSource.getFrom_url().equals("")) {
			currentSource.setVideo_type(3);
			chooseSourceIcon.setImageResource(getSiteIconResId(
					currentSource.getSite(), VIDEO_TYPE_WEB));
		}
	}

	/**
	 * Builds a drawable name from the site, with SITE_PPTV mapped to SITE_PPLIVE, plus '_s' for
	 * super or '_h' for high, and reads that field of R.drawable by reflection; e.g. site 'abc' at
	 * high quality looks up icon_video_abc_h. A missing field keeps the generic icon, and
	 * SITE_CACHE has its own icon whatever the quality.
	 */
	public int getSiteIconResId(String site, int quality) {
		int resId = R.drawable.icon_video_others;

		if (site.equals(SITE_CACHE)) {
			resId = R.drawable.icon_video_cache;
		} else {
			String resourceName = "icon_video_"
					+ (site.equals(SITE_PPTV) ? SITE_PPLIVE : site);

			if (quality == VIDEO_TYPE_SUPER) {
				resourceName += "_s";
			} else if (quality == VIDEO_TYPE_HIGH) {
				resourceName += "_h";
			}

			try {
				Field idField = R.drawable.class.getDeclaredField(resourceName);
				resId = idField.getInt(resourceName);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return resId;
	}

	/**
	 * Maps a known site key to its display name and appends the quality label; SITE_CACHE returns
	 * its own label alone, and an unknown key is used as given. Quality -1, used for big-screen
	 * rows, and the web code 3 leave the label empty, so the result ends in a space.
	 */
	public String getSiteDisplayName(String site, int quality) {
		String displayName = "";

		if (site.equals(SITE_YOUKU)) {
			site = "优酷视频";
		} else if (site.equals(SITE_TUDOU)) {
			site = "土豆视频";
		} else if (site.equals(SITE_QIYI)) {
			site = "奇艺视频";
		} else if (site.equals(SITE_QQ)) {
			site = "腾讯视频";
		} else if (site.equals(SITE_SOHU)) {
			site = "搜狐视频";
		} else if (site.equals(SITE_PPLIVE) || site.equals(SITE_PPTV)) {
			site = "PPTV";
		} else if (site.equals(SITE_CACHE)) {
			return "本地缓存";
		}

		if (quality == VIDEO_TYPE_STANDARD) {
			displayName = "标清";
		} else if (quality == VIDEO_TYPE_HIGH) {
			displayName = "高清";
		}

		if (quality == VIDEO_TYPE_SUPER) {
			displayName = "超清";
		}

		displayName = site + " " + displayName;
		return displayName;
	}

	/**
	 * Re-picks currentSource from the newly loaded list while keeping the old site and quality
	 * where possible. A cache row wins at once. Otherwise the first same-site row that has the
	 * current quality is taken; failing that, the last same-site row, or the first row if no site
	 * matches, is used at its best available quality.
	 */
	public void selectSource() {
		ArrayList<VideoSourceItem> items = null;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			items = liveInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			items = videoInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			items = sportInfo.getPhone_videos();
		}

		chooseSourceLayout.setTag(items);
		int siteIndex = -1;
		for (int i = 0; i < items.size(); i++) {
			VideoSourceItem item = items.get(i);

			if (item.getSite().equals(SITE_CACHE)) {
				currentSource = (VideoSourceItem) item.clone();
				currentSource.setVideo_type(0);
				chooseSourceIcon.setImageResource(getSiteIconResId(
						currentSource.getSite(), VIDEO_TYPE_STANDARD));
				return;
			}

			// Needs a non-null currentSource; updateSourceSelector calls this only after a source
			// has been chosen once.
			if (item.getSite().equals(currentSource.getSite())) {
				if (currentSource.getVideo_type() == VIDEO_TYPE_STANDARD) {
					if (!item.getVideo_url().equals("")) {
						currentSource = (VideoSourceItem) item.clone();
						currentSource.setVideo_type(0);
						chooseSourceIcon.setImageResource(getSiteIconResId(
								currentSource.getSite(), VIDEO_TYPE_STANDARD));
						return;
					}
				} else if (currentSource.getVideo_type() == VIDEO_TYPE_HIGH) {
					if (!item.getVideo_url_h().equals("")) {
						currentSource = (VideoSourceItem) item.clone();
						currentSource.setVideo_type(1);
						chooseSourceIcon.setImageResource(getSiteIconResId(
								currentSource.getSite(), VIDEO_TYPE_HIGH));
						return;
					}
				} else if (currentSource.getVideo_type() == VIDEO_TYPE_SUPER) {
					if (!item.getVideo_url_s().equals("")) {
						currentSource = (VideoSourceItem) item.clone();
						currentSource.setVideo_type(2);
						chooseSourceIcon.setImageResource(getSiteIconResId(
								currentSource.getSite(), VIDEO_TYPE_SUPER));
						return;
					}
				}

				// Remembers the last same-site row that lacked the wanted quality, for the
				// fallback below.
				siteIndex = i;
			}
		}

		VideoSourceItem siteItem;

		if (siteIndex != -1) {
			siteItem = items.get(siteIndex);
		} else {
			siteItem = items.get(0);
		}

		if (!siteItem.getVideo_url().equals("")) {
			currentSource = (VideoSourceItem) siteItem.clone();
			currentSource.setVideo_type(0);
			chooseSourceIcon.setImageResource(getSiteIconResId(
					currentSource.getSite(), VIDEO_TYPE_STANDARD));
		} else if (!siteItem.getVideo_url_h().equals("")) {
			currentSource = (VideoSourceItem) siteItem.clone();
			currentSource.setVideo_type(1);
			chooseSourceIcon.setImageResource(getSiteIconResId(
					currentSource.getSite(), VIDEO_TYPE_HIGH));
		} else if (!siteItem.getVideo_url_s().equals("")) {
			currentSource = (VideoSourceItem) siteItem.clone();
			currentSource.setVideo_type(2);
			chooseSourceIcon.setImageResource(getSiteIconResId(
					currentSource.getSite(), VIDEO_TYPE_SUPER));
		} else if (!siteItem.getFrom_url().equals("")) {
			currentSource = (VideoSourceItem) siteItem.clone();
			currentSource.setVideo_type(3);
			chooseSourceIcon.setImageResource(getSiteIconResId(
					currentSource.getSite(), VIDEO_TYPE_WEB));
		}
	}

	/**
	 * Shows the chooser only when sources exist; with none, currentSource is cleared so a later
	 * load starts from the default source.
	 */
	public void updateSourceSelector() {
		if (hasPlayableSources()) {
			chooseSourceLayout.setVisibility(View.VISIBLE);

			if (countSources() > 0) {
				chooseSourceLayout
						.setBackgroundResource(R.drawable.android_player_topbar_btn_bg);
				// The click handler reads the list from the view's tag at click time, and
				// loadDefaultSource or selectSource sets that tag just below.
				chooseSourceLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ArrayList<VideoSourceItem> sources = (ArrayList<VideoSourceItem>) view
								.getTag();

						showSourceDialog(sources, true);
					}
				});
			}

			// The first load of this activity takes the default source; later loads try to keep
			// the previous choice.
			if (currentSource == null) {
				loadDefaultSource();
			} else {
				selectSource();
			}

			updateSourceName();
		} else {
			currentSource = null;

			chooseSourceLayout.setVisibility(View.INVISIBLE);
			chooseSourceLayout.setTag(null);
		}
	}

	public void updateSourceName() {
		if (currentSource != null) {
			String label = getSiteDisplayName(currentSource.getSite(),
					currentSource.getVideo_type());
			label = label.replace("视频", "");
			chooseSourceName.setText(label);
		}
	}

	/**
	 * Lists big-screen items in mode 0 and playable source rows in mode 1. In mode 1 each
	 * VideoSourceItem expands into one row per nonempty URL in the order standard, high, super,
	 * web, and the web row counts only when get_web is 'true'.
	 */
	public class SourceListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		private int mode = 0;
		private ArrayList<BigScreenItem> bigScreenItems = null;
		private ArrayList<VideoSourceItem> sourceItems = null;
		private Dialog dialog;

		SourceListAdapter(int mode) {
			this.mode = mode;
		}

		/**
		 * Must count rows exactly as getItem walks them; e.g. one item with standard and high URLs
		 * plus one with only a web URL and get_web 'true' gives 3 rows.
		 */
		@Override
		public int getCount() {
			int count = 0;

			if (mode == 0) {
				count = bigScreenItems.size();
			} else {
				for (VideoSourceItem item : sourceItems) {
					if (!item.getVideo_url().equals("")) {
						count++;
					}

					if (!item.getVideo_url_h().equals("")) {
						count++;
					}

					if (!item.getVideo_url_s().equals("")) {
						count++;
					}

					if (!item.getFrom_url().equals("")
							&& item.getGet_web().equals("true")) {
						count++;
					}
				}
			}

			return count;
		}

		/**
		 * Walks the rows in the same order as getCount with a 1-based countdown. In the example
		 * above, position 2 passes the first item's two rows and stops on the second item's web
		 * row, setting its type to 3. The type is written into the listed item itself before it is
		 * returned.
		 */
		@Override
		public Object getItem(int position) {
			Object selected = null;
			if (mode == 0) {
				selected = bigScreenItems.get(position);
			} else {
				int index = position + 1;
				for (VideoSourceItem item : sourceItems) {
					selected = item;

					if (!item.getVideo_url().equals("")) {
						index--;
						if (index == 0) {
							item.setVideo_type(0);
							return selected;
						}
					}

					if (!item.getVideo_url_h().equals("")) {
						index--;
						if (index == 0) {
							item.setVideo_type(1);
							return selected;
						}
					}

					if (!item.getVideo_url_s().equals("")) {
						index--;
						if (index == 0) {
							item.setVideo_type(2);
							return selected;
						}
					}

					if (!item.getFrom_url().equals("")
							&& item.getGet_web().equals("true")) {
						index--;
						if (index == 0) {
							item.setVideo_type(3);
							return selected;
						}
					}
				}
				return null;
			}

			return selected;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses row views through the holder. In mode 1 the check mark shows on the row whose
		 * site and quality equal currentSource; getItem sets each row's type just before it is
		 * read, so every row shows its own quality.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			SourceViewHolder holder;
			if (view == null) {
				holder = new SourceViewHolder();

				view = VideoPlayNewActivity.this.inflater.inflate(
						R.layout.watch_control_choose_source_dialog_listarray,
						null);

				holder.icon = (ImageView) view.findViewById(R.id.source_icon);
				holder.name = (TextView) view.findViewById(R.id.source_name);
				holder.selectedIcon = (ImageView) view
						.findViewById(R.id.source_select_icon);

				view.setTag(holder);
			} else {
				holder = (SourceViewHolder) view.getTag();
			}

			if (mode == 0) {
				BigScreenItem item = (BigScreenItem) this.getItem(position);
				holder.name.setText(getSiteDisplayName(item.getSite(), -1));
				holder.icon.setImageResource(getSiteIconResId(item.getSite(),
						VIDEO_TYPE_STANDARD));
			} else {
				VideoSourceItem item = (VideoSourceItem) this.getItem(position);
				holder.name.setText(getSiteDisplayName(item.getSite(),
						item.getVideo_type()));
				holder.icon.setImageResource(getSiteIconResId(item.getSite(),
						item.getVideo_type()));

				if ((currentSource.getSite().equals(item.getSite()))
						&& (currentSource.getVideo_type() == item
								.getVideo_type())) {
					holder.selectedIcon.setVisibility(View.VISIBLE);
				} else {
					holder.selectedIcon.setVisibility(View.INVISIBLE);
				}
			}

			return view;
		}

		public void setBigScreenItems(ArrayList<BigScreenItem> items) {
			this.bigScreenItems = items;
		}

		public ArrayList<BigScreenItem> getBigScreenItems() {
			return bigScreenItems;
		}

		public void setSourceItems(ArrayList<VideoSourceItem> items) {
			this.sourceItems = items;
		}

		public ArrayList<VideoSourceItem> getSourceItems() {
			return sourceItems;
		}

		public class SourceViewHolder {
			ImageView icon;
			TextView name;
			ImageView selectedIcon;
		}

		/**
		 * Choosing a different site or quality clones the row into currentSource, refreshes the
		 * top bar and replays through playSelectedSource; choosing the current row only closes the
		 * dialog.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			VideoSourceItem selected = (VideoSourceItem) getItem(position);
			if (!(currentSource.getSite().equals(selected.getSite()) && (currentSource
					.getVideo_type() == selected.getVideo_type()))) {
				currentSource = (VideoSourceItem) selected.clone();
				chooseSourceIcon.setImageResource(getSiteIconResId(
						currentSource.getSite(), currentSource.getVideo_type()));

				updateSourceName();
				pausePlayback();
				playSelectedSource();
			}

			dialog.dismiss();
		}

		/**
		 * Must be set before any row is clicked, because onItemClick dismisses this dialog; both
		 * show methods set it right after show.
		 */
		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}
	}

	public void showSourceDialog(ArrayList<VideoSourceItem> sourceItems,
			boolean allowDismiss) {
		View dialogView = inflater.inflate(
				R.layout.watch_control_choose_source_dialog, null);
		ListView sourceList = (ListView) dialogView
				.findViewById(R.id.dialog_list);

		SourceListAdapter adapter = new SourceListAdapter(1);
		adapter.setSourceItems(sourceItems);
		sourceList.setAdapter(adapter);
		sourceList.setOnItemClickListener(adapter);

		Dialog dialog = new Dialog(this, R.style.dialog);
		int dialogWidth = (int) (AppHelper.calcWidthMinus(this, 0) * 0.6f);
		dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
				dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

		// After a play error allowDismiss is false, so the chooser cannot be closed without
		// picking a source.
		if (allowDismiss) {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		} else {
			dialog.setCancelable(false);
		}

		dialog.show();
		adapter.setDialog(dialog);
	}

	/**
	 * Shows the same list dialog in big-screen mode; it can be cancelled.
	 */
	public void showBigScreenDialog(ArrayList<BigScreenItem> bigItems) {
		View dialogView = inflater.inflate(
				R.layout.watch_control_choose_source_dialog, null);
		ListView sourceList = (ListView) dialogView
				.findViewById(R.id.dialog_list);

		SourceListAdapter adapter = new SourceListAdapter(0);
		adapter.setBigScreenItems(bigItems);
		sourceList.setAdapter(adapter);
		sourceList.setOnItemClickListener(adapter);

		Dialog dialog = new Dialog(this, R.style.dialog);
		int dialogWidth = (int) (AppHelper.calcWidthMinus(this, 0) * 0.6f);
		dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
				dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog.setCancelable(true);
		dialog.show();
		adapter.setDialog(dialog);
	}

	/**
	 * True when the wrapper for the current type has at least one source; a sport match also needs
	 * is_playing to equal 1. Before the first detail load every wrapper is null, so the result is
	 * false.
	 */
	public boolean hasPlayableSources() {
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			return liveInfo != null
					&& liveInfo.getPhone_videos() != null
					&& liveInfo.getPhone_videos().size() > 0;
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			return videoInfo != null
					&& videoInfo.getPhone_videos() != null
					&& videoInfo.getPhone_videos().size() > 0;
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			return sportInfo != null
					&& sportInfo.getPhone_videos() != null
					&& sportInfo.getPhone_videos().size() > 0
					&& sportInfo.getIs_playing() == 1;
		} else {
			return false;
		}
	}

	/**
	 * A live channel qualifies through a nonempty swf id, a video through a nonempty big-screen
	 * list, and a sport match through a nonempty list while is_playing equals 1.
	 */
	public boolean hasBigScreen() {
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			return liveInfo.getVideo_swf_id() != null
					&& !liveInfo.getVideo_swf_id().equals("");
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			return videoInfo.getBig_screen() != null
					&& videoInfo.getBig_screen().size() > 0;
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			return sportInfo.getBig_screen() != null
					&& sportInfo.getBig_screen().size() > 0
					&& sportInfo.getIs_playing() == 1;
		} else {
			return false;
		}
	}

	/**
	 * Counts rows exactly as SourceListAdapter.getCount does, so showPlayError can tell whether
	 * another row exists; e.g. one item with standard and high URLs gives 2.
	 */
	public int countSources() {
		int count = 0;

		ArrayList<VideoSourceItem> items = null;

		if (videoType.equals("INTENT_TYPE_LIVE")) {
			items = liveInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			items = videoInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			items = sportInfo.getPhone_videos();
		}

		if (items != null) {
			for (VideoSourceItem item : items) {
				if (!item.getVideo_url().equals("")) {
					count++;
				}

				if (!item.getVideo_url_h().equals("")) {
					count++;
				}

				if (!item.getVideo_url_s().equals("")) {
					count++;
				}

				if (!item.getFrom_url().equals("")
						&& item.getGet_web().equals("true")) {
					count++;
				}
			}
		}

		return count;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result suppresses the next onResume replay, except request 15 when it does not
		// return 16.
		fromActivityResult = true;

		// 21 is the web resolver: result 22 carries the resolved URL and anything else counts as a
		// play error. 11 is the login started by the award prompt; it sets the allowance to 2,
		// enough for the first coin timer, and plays. 15 with result 16 hands off to
		// AppHelper.openPhone in 'SCREEN' mode and finishes.
		if (requestCode == 21) {
			if (resultCode == 22) {
				videoUrl = data.getStringExtra("INTENT_VEDIO_URL_KEY");
				new PlayUrlTask().execute();
			} else {
				showPlayError();
			}
			return;
		} else if (requestCode == 11) {
			coinCanGet = 2;
			playSelectedSource();

			return;
		} else if (requestCode == 15) {
			if (resultCode == 16) {
				AppHelper.openPhone(this, itemId, videoType,
						getSourceUrl(), 0L, "SCREEN");
				finish();
			} else {
				fromActivityResult = false;
			}
		}
	}

	/**
	 * Returns a completed offline download only when it also has a nonempty file path.
	 */
	public ItemData findCachedItem(String itemId) {
		ItemData completedItem = OfflineCacheManager
				.getCompletedItem(itemId);

		if (completedItem != null) {
			String filePath = OfflineCacheManager.getFilePath(completedItem
					.getId());
			if (filePath != null && !filePath.equals("")) {
				return completedItem;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Adds the offline file as a standard-quality SITE_CACHE source. Without detail data a minimal
	 * wrapper is built from the download's fields so the file can play on its own; otherwise the
	 * cache source is inserted first. The two picture fields are mapped the opposite way to
	 * saveVideoItem, so a round trip keeps them.
	 */
	public void addCachedVideo(ItemData completedItem) {
		VideoSourceItem locVideoSrc = new VideoSourceItem();
		String filePath = OfflineCacheManager.getFilePath(completedItem
				.getId());
		locVideoSrc.setVideo_type(0);
		locVideoSrc.setVideo_url(filePath);
		locVideoSrc.setGet_web("false");
		locVideoSrc.setSite("cache");

		if (videoInfo == null) {
			videoInfo = new VideoInfoWrapper();
			ArrayList<VideoSourceItem> videoSrcList = new ArrayList<VideoSourceItem>();
			videoSrcList.add(locVideoSrc);
			videoInfo.setPhone_videos(videoSrcList);

			videoInfo.setId(completedItem.getId());
			videoInfo.setIs_voter(completedItem.getIs_voter());
			videoInfo.setItem_url(completedItem.getItem_url());
			videoInfo.setList_id(completedItem.getList_id());
			videoInfo.setList_name(completedItem.getList_name());
			videoInfo.setYouku_still(completedItem.getPic_url());
			videoInfo.setProgram_name(completedItem.getProgram_name());
			videoInfo.setTail(completedItem.getTail());
			videoInfo.setTitle(completedItem.getTitle());
			videoInfo.setWeibo(completedItem.getWeibo());
			videoInfo.setList_enname(completedItem.getList_enname());
			videoInfo.setSub_enname(completedItem.getSub_enname());
			videoInfo.setProgram_id(completedItem.getProgram_id());
			videoInfo.setPic_url(completedItem.getItem_pic_url());
		} else {
			videoInfo.getPhone_videos().add(0, locVideoSrc);
		}
	}

	/**
	 * Copies the detail fields into an ItemData for watch history; a virtual program id fills the
	 * item picture from the same still picture used for the list picture.
	 */
	private void saveVideoItem() {
		ItemData videoItem = new ItemData();
		videoItem.setId(videoInfo.getId());
		videoItem.setIs_voter(videoInfo.getIs_voter());
		videoItem.setItem_url(videoInfo.getItem_url());
		videoItem.setList_id(videoInfo.getList_id());
		videoItem.setList_name(videoInfo.getList_name());
		videoItem.setPic_url(videoInfo.getYouku_still());
		videoItem.setProgram_name(videoInfo.getProgram_name());
		videoItem.setTail(videoInfo.getTail());
		videoItem.setTitle(videoInfo.getTitle());
		videoItem.setWeibo(videoInfo.getWeibo());
		videoItem.setList_enname(videoInfo.getList_enname());
		videoItem.setSub_enname(videoInfo.getSub_enname());
		videoItem.setProgram_id(videoInfo.getProgram_id());
		if (AppHelper.isVirtualProgramId(itemId)) {
			videoItem.setItem_pic_url(videoInfo.getYouku_still());
		} else {
			videoItem.setItem_pic_url(videoInfo.getPic_url());
		}

		ItemHistory.recordPlay(videoItem);
		ItemHistory.syncPending();
	}

	/**
	 * Live entries carry sub_enname 'live', which onPause checks so that no resume position is
	 * saved for them.
	 */
	private void saveLiveItem() {
		ItemData liveItem = new ItemData();
		liveItem.setList_enname("videos");
		liveItem.setSub_enname("live");
		liveItem.setId(itemId);
		liveItem.setTitle(liveInfo.getChannel_name());
		liveItem.setPic_url(liveInfo.getChannel_logo());
		ItemHistory.recordPlay(liveItem);
		ItemHistory.syncPending();
	}

	/**
	 * Sport entries carry sub_enname 'sport' for the same onPause check.
	 */
	public void saveSportItem() {
		ItemData sportItem = new ItemData();
		sportItem.setList_enname("videos");
		sportItem.setSub_enname("sport");
		sportItem.setId(itemId);
		sportItem.setTitle(sportInfo.getProgram_name());
		sportItem.setPic_url(sportInfo.getZhibo_type());
		ItemHistory.recordPlay(sportItem);
		ItemHistory.syncPending();
	}

	public void saveItemByType() {
		if (videoType.equals("INTENT_TYPE_VIDEO")) {
			saveVideoItem();
		} else if (videoType.equals("INTENT_TYPE_LIVE")) {
			saveLiveItem();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			saveSportItem();
		}
	}

	/**
	 * Reports the watch only for a logged-in user, through a different upload call for each
	 * content type.
	 */
	public void reportWatch() {
		if (user != null) {
			if (videoType.equals("INTENT_TYPE_VIDEO")) {
				UserDataUploadTask.startUpload(this, user.getId(),
						videoInfo.getId(), "on_phone");
			} else if (videoType.equals("INTENT_TYPE_LIVE")) {
				UserDataUploadTask.startUploadAlt(this,
						user.getId(), liveInfo.getId(), "on_phone");
			} else if (videoType.equals("INTENT_TYPE_SPORT")) {
				UserDataUploadTask.startWatchMatch(this,
						user.getId(), sportInfo.getId());
			}
		}
	}

	/**
	 * Resolves videoUrl off the UI thread, then plays. The first play of a loaded item resumes
	 * from the history position; later plays, such as after a source switch, continue from the
	 * player's current position.
	 */
	public class PlayUrlTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			resolveVideoUrl();
			return null;
		}

		protected void onPostExecute(Void result) {
			Long start = 0L;
			if (firstLoad) {
				ItemData historyItem = ItemHistory.findById(itemId);
				if (historyItem != null
						&& !historyItem.getLastPlayTime().equals("")
						&& !historyItem.getLastPlayTime().equals("0")) {
					start = AppHelper.parseLongOrDefault(
							historyItem.getLastPlayTime(), 0l);
				}

				playVideo(start, firstLoad);
				// Cleared only after playVideo has taken the old value as its isFirstLoad
				// argument.
				firstLoad = false;
			} else {
				if (videoView != null && videoView.getCurrentPosition() > 0) {
					start = Long.valueOf(videoView.getCurrentPosition());
				}
				playVideo(start, false);
			}

			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			mediaController.hide();
			if (!loadingShown) {
				showLoading();
			}
			super.onPreExecute();
		}
	};

	/**
	 * Claims one coin step for a logged-in user. The item id taken at creation is compared on
	 * completion, so a result that arrives after moving to another item is dropped.
	 */
	public class CoinRewardTask extends AsyncTask<Void, Void, Void> {
		private String itemId;
		private int coinType;
		private AddCoinResult coinResult;

		CoinRewardTask(int coinType, String itemId) {
			this.coinType = coinType;
			this.itemId = itemId;
		}

		protected Void doInBackground(Void... params) {
			coinResult = GardatraApi.addCoin(user.getId(), user.getToken(),
					COIN_TASK_NAMES[coinType]);
			return null;
		}

		protected void onPostExecute(Void result) {
			if (itemId.equals(VideoPlayNewActivity.this.itemId)) {
				if (AppHelper.handleResponse(coinResult,
						VideoPlayNewActivity.this, false)
						&& coinResult.getData() != null) {
					PageTracker.onEvent(VideoPlayNewActivity.this, "GoldCoinSuccess");
					// A successful claim of steps 0-2 arms the next step only when the remaining
					// allowance covers its reward; e.g. after step 0 with 8 coins left, step 1 (10
					// coins) is not armed. The bound below 3 also keeps the next index inside the
					// four-entry delay table.
					if (coinType < 3
							&& coinResult.getData().getCoin_canget() >= COIN_REWARDS[coinType + 1]) {
						coinHandler.sendEmptyMessageDelayed(coinType + 1,
								COIN_DELAYS_MS[coinType + 1]);
					}
					showCoinToast(coinType);
				} else if (coinResult == null
						|| "TRUE".equals(coinResult.getResult())) {
					if (coinType < 3) {
						coinHandler.sendEmptyMessageDelayed(coinType + 1,
								COIN_DELAYS_MS[coinType + 1]);
					}
				} else {
					AppHelper.showToast("您今天的金币数已经达到上限", 10);
					coinCanGet = 0;
				}

				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Sends a collect or cancel request for the current presentCard. Its outcome sets
	 * cardCollected, which releaseResources reads; a successful cancel also sets it, so the card
	 * is not cancelled a second time.
	 */
	public class CardCollectTask extends AsyncTask<Void, Void, Void> {
		private int actionType;
		private BaseContent cardResult;

		CardCollectTask(int actionType) {
			this.actionType = actionType;
		}

		protected Void doInBackground(Void... params) {
			if (actionType == ACTION_COLLECT_CARD) {
				cardResult = GardatraApi
						.gainOneCard(user.getId(), user.getToken(),
								presentCard.getData().getEvent_id(),
								presentCard.getData().getCard_id(),
								presentCard.getData().getPrize_token());
			} else if (actionType == ACTION_CANCEL_CARD) {
				cardResult = GardatraApi
						.cancelCard(user.getId(),
								presentCard.getData().getEvent_id(),
								presentCard.getData().getPrize_token());
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			if (this.actionType == ACTION_COLLECT_CARD) {
				// 确认用户是否成功获取该卡片
				if (AppHelper.handleResponse(cardResult,
						VideoPlayNewActivity.this, false)) {
					if (presentCard.getData().isIs_new()) {
						AppHelper.showToast("收集成功!", 10);
					} else {
						AppHelper.showToast("继续加油!", 10);
					}

					Log.i("AlarmService", "确认获取礼物卡片成功");
					cardCollected = true;
					PageTracker.onEvent(VideoPlayNewActivity.this, "cardShare");
				} else {
					AppHelper.showToast("悲剧啊，手慢了，没拿到礼物卡片，下次加油哦!", 10);
					cardCollected = false;
					Log.i("AlarmService", "确认获取礼物卡片失败");
				}
			} else if (this.actionType == ACTION_CANCEL_CARD) {
				if (AppHelper.handleResponse(cardResult,
						VideoPlayNewActivity.this, false)) {
					cardCollected = true;
					Log.i("AlarmService", "取消礼物卡片成功");
				} else {
					cardCollected = false;
					Log.i("AlarmService", "取消礼物卡片失败");
				}
			}
			super.onPostExecute(result);
		}
	}

	public class CardInfoTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Resets the card flags, refreshes the user and asks playItem for this item's gift card,
		 * with an event id only for video items; without a user it stops early.
		 */
		protected Boolean doInBackground(Void... params) {
			cardCollected = false;
			hasKeyCard = false;
			user = AppCache.getCurrentUser();
			if (user == null) {
				return false;
			}
			String event_id = "";
			if (videoType.equals("INTENT_TYPE_VIDEO")) {
				event_id = videoInfo.getEvent_id();
			}
			presentCard = GardatraApi.playItem(user.getId(), user.getToken(),
					event_id);
			return true;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Nothing is scheduled unless the response passed handling and carries data.
			if ((!result)
					|| (!AppHelper.handleResponse(presentCard,
							VideoPlayNewActivity.this, false))) {
				return;
			}

			if (presentCard.getData() == null) {
				return;
			}

			Log.i("AlarmService", "获取到卡片信息");
			// 确认该卡片是关键卡片还是小卡片
			if (!presentCard.getData().getPrize_token().equals("")) {
				hasKeyCard = true;
				Log.i("AlarmService", "获取到关键卡片信息");
			}

			// Tapping the close control claims the card; letting the award or its countdown pass
			// cancels a key card.
			awardAnimator.setListener(new AwardAnimator.AwardListener() {
				@Override
				public void onPresentClicked() {
					Log.i("AlarmService", "点击礼物");
					PageTracker.onEvent(VideoPlayNewActivity.this, "cardIconClick");
				}

				@Override
				public void onAutoHide() {
					PageTracker.onEvent(VideoPlayNewActivity.this, "cardIconShow");
				}

				@Override
				public void onCloseClicked() {
					new CardCollectTask(ACTION_COLLECT_CARD).execute();
					Log.i("AlarmService", "点击卡片");
					PageTracker.onEvent(VideoPlayNewActivity.this, "cardCollect");
				}

				@Override
				public void onAwardShown() {
					// 假如是关键卡片，必须确保用户没有收集到
					if (!presentCard.getData().getPrize_token().equals("")) {
						new CardCollectTask(ACTION_CANCEL_CARD).execute();
					}
					Log.i("AlarmService", "没有点击礼物");
				}

				@Override
				public void onCountdownEnd() {
					// 假如是关键卡片，必须确保用户没有收集到
					if (!presentCard.getData().getPrize_token().equals("")) {
						new CardCollectTask(ACTION_CANCEL_CARD).execute();
					}
					Log.i("AlarmService", "没有点击卡片");
				}
			});

			// The earlier reminder is removed before its handler is replaced, so only the latest
			// card is shown.
			if (cardRemindHandler != null) {
				cardRemindHandler.removeMessages(0);
			}
			cardRemindHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					awardAnimator.showResult(presentCard.getData().getCard_name(),
							presentCard.getData().isIs_new(), presentCard
									.getData().getCard_logo());
				}
			};
			// The card appears at a random moment inside its start-end window in minutes, see
			// randomDelayMs.
			cardRemindHandler.sendEmptyMessageDelayed(0, randomDelayMs(
					presentCard.getData().getCard_start_time(), presentCard
							.getData().getCard_end_time()));
			awardAnimator.loadImages(presentCard.getData().getCard_logo());
		}
	}

	/**
	 * Loads details for one item id and type, both for the first load and for previous, next and
	 * auto-advance. Its own id, type and response fields hide the activity's fields of the same
	 * names, so writes to the activity go through VideoPlayNewActivity.this.
	 */
	public class VideoInfoTask extends AsyncTask<Void, Void, Void> {
		private String itemId;
		private String videoType;
		private VideoInfoContent videoInfo;
		private LiveInfoContent liveInfo;
		private SportDetailContent sportDetail;

		VideoInfoTask(String itemId, String videoType) {
			this.itemId = itemId;
			this.videoType = videoType;
		}

		protected Void doInBackground(Void... params) {
			// Anonymous users send an empty uid.
			String uid = "";
			if (user != null) {
				uid = user.getId();
			}

			if (videoType.equals("INTENT_TYPE_VIDEO")) {
				videoInfo = GardatraApi.getItemFullInfo(itemId, uid);
			} else if (videoType.equals("INTENT_TYPE_LIVE")) {
				liveInfo = GardatraApi.getChannelShow(itemId);
			} else if (videoType.equals("INTENT_TYPE_SPORT")) {
				sportDetail = GardatraApi.getMatchDetailInfo(itemId,
						uid);
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A completed offline download of the requested id can stand in when the video detail
			// request fails.
			ItemData cacheItem = findCachedItem(itemId);

			if (videoType.equals("INTENT_TYPE_VIDEO")) {
				boolean getVideoDataFailed = false;
				if (AppHelper.handleResponse(videoInfo,
						VideoPlayNewActivity.this, false)) {
					if (videoInfo.getData() == null) {
						getVideoDataFailed = true;
					}
				} else {
					getVideoDataFailed = true;
				}

				// Video failures fall back to the cached file when one exists; live and sport
				// failures have no fallback and close the player.
				if (getVideoDataFailed) {
					if (cacheItem == null) {
						if (!IkanUtils
								.handleFinishRequest(VideoPlayNewActivity.this)) {
							IKanApplication
									.scheduleFinish(VideoPlayNewActivity.this);
						}
						return;
					} else {
						// Clearing videoInfo first makes addCachedVideo build a new wrapper from
						// the download.
						VideoPlayNewActivity.this.videoInfo = null;
						addCachedVideo(cacheItem);
						VideoPlayNewActivity.this.itemId = cacheItem.getId();
					}
				} else {
					VideoPlayNewActivity.this.videoInfo = videoInfo.getData();
					VideoPlayNewActivity.this.itemId = VideoPlayNewActivity.this.videoInfo
							.getId();
					coinCanGet = VideoPlayNewActivity.this.videoInfo
							.getCoin_canget();
					showApp = VideoPlayNewActivity.this.videoInfo
							.getShow_app();
					// The cached file is also offered next to the online sources, and placed
					// first.
					if (cacheItem != null) {
						addCachedVideo(cacheItem);
					}
				}
			} else if (videoType.equals("INTENT_TYPE_LIVE")) {
				boolean getLiveDataFailed = false;
				if (AppHelper.handleResponse(liveInfo,
						VideoPlayNewActivity.this, false)) {
					if (liveInfo.getData() == null) {
						getLiveDataFailed = true;
					}
				} else {
					getLiveDataFailed = true;
				}

				if (getLiveDataFailed) {
					if (!IkanUtils.handleFinishRequest(VideoPlayNewActivity.this)) {
						IKanApplication.scheduleFinish(VideoPlayNewActivity.this);
					}
					return;
				}

				VideoPlayNewActivity.this.liveInfo = liveInfo.getData();
				VideoPlayNewActivity.this.itemId = VideoPlayNewActivity.this.liveInfo
						.getId();
				coinCanGet = VideoPlayNewActivity.this.liveInfo
						.getCoin_canget();
				showApp = VideoPlayNewActivity.this.liveInfo
						.getShow_app();

			} else if (videoType.equals("INTENT_TYPE_SPORT")) {
				boolean getSportDataFailed = false;

				if (AppHelper.handleResponse(sportDetail,
						VideoPlayNewActivity.this, false)) {
					if (sportDetail.getData() == null) {
						getSportDataFailed = true;
					}
				} else {
					getSportDataFailed = true;
				}

				if (getSportDataFailed) {
					if (!IkanUtils.handleFinishRequest(VideoPlayNewActivity.this)) {
						IKanApplication.scheduleFinish(VideoPlayNewActivity.this);
					}
					return;
				}

				VideoPlayNewActivity.this.sportInfo = sportDetail
						.getData();
				VideoPlayNewActivity.this.itemId = VideoPlayNewActivity.this.sportInfo
						.getId();
				coinCanGet = VideoPlayNewActivity.this.sportInfo
						.getCoin_canget();
				showApp = VideoPlayNewActivity.this.sportInfo
						.getShow_app();
			}

			// Also closes the player when details loaded but list no source, or a sport match is
			// not playing.
			if (!hasPlayableSources()) {
				AppHelper.showToast("对不起,此节目暂时不支持手机播放", 10);
				if (!IkanUtils.handleFinishRequest(VideoPlayNewActivity.this)) {
					IKanApplication.scheduleFinish(VideoPlayNewActivity.this);
				}
				return;
			}

			// Reset so the new item's first play saves history, reports the watch and looks up a
			// card.
			firstLoad = true;
			updateTitle();
			updateSourceSelector();
			setupGiftDialog();

			// Vitamio must be initialized before playback; VitamioInitTask continues with
			// resumeSource when it succeeds.
			if (!Vitamio.isInitialized(VideoPlayNewActivity.this)) {
				new VitamioInitTask().execute();
			} else {
				resumeSource();
			}

			videoInfoTask = null;
			return;
		}

		@Override
		protected void onPreExecute() {
			// Stops the old item's coin chain and pauses playback before the new details arrive.
			showLoading();
			resetCoinState();

			pausePlayback();

			if (mediaController != null) {
				mediaController.hide();
			}

			super.onPreExecute();
		}
	};

	/**
	 * Returns a delay in ms inside [start, end) minutes, from the remainder of a random long; e.g.
	 * start 1 and end 3 give a range of 120000 and a result from 60000 to 179999. A zero or
	 * negative range returns the two-minute default.
	 */
	public Long randomDelayMs(float startMinutes, float endMinutes) {
		Random r = new Random();
		r.setSeed(System.currentTimeMillis());

		// 假如设置不正确，那么默认在2分钟后显示
		int delay = 2 * 60 * 1000;
		Long value = Long.valueOf(delay);
		Long range = Long.valueOf((long) ((endMinutes - startMinutes) * 60 * 1000));

		if (range > 0) {
			value = (long) (Math.abs(r.nextLong()) % range + startMinutes
					* 60 * 1000);
			Log.i("AlarmService", value + "毫秒后显示");
		}

		return value;
	}

	/**
	 * Covers the player with a layer that swallows touches and spins the icon once every two
	 * seconds without end.
	 */
	public void showLoading() {
		coverLayout.setVisibility(View.VISIBLE);
		coverLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		Animation rotateAnim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		Interpolator lin = new LinearInterpolator();
		rotateAnim.setRepeatMode(Animation.RESTART);
		rotateAnim.setRepeatCount(-1);
		rotateAnim.setDuration((long) 2 * 1000);
		rotateAnim.setInterpolator(lin);

		loadingIcon.clearAnimation();
		loadingIcon.startAnimation(rotateAnim);
		loadingShown = true;
	}

	public void hideLoading() {
		coverLayout.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
		loadingShown = false;
	}

	/**
	 * Called from onDestroy; a key card that was shown but never collected is cancelled on the
	 * server.
	 */
	public void releaseResources() {
		if (cardRemindHandler != null) {
			cardRemindHandler.removeMessages(0);
		}
		if (awardAnimator != null) {
			awardAnimator.stopAll();

			// 假如是关键卡片，必须确保用户没有收集到
			if (hasKeyCard && !cardCollected) {
				new CardCollectTask(ACTION_CANCEL_CARD).execute();
			}
		}
	}

	/**
	 * Returns 0 before the VideoView exists.
	 */
	public Long getCurrentPosition() {
		if (videoView == null) {
			return Long.valueOf(0);
		} else {
			return Long.valueOf(videoView.getCurrentPosition());
		}
	}

	/**
	 * Converts the width from AppHelper.calcWidthMinus(this, 264) to dp and allows one em per 14
	 * dp, minus one; e.g. 700 dp gives 50 - 1 = 49.
	 */
	public int calcMaxEms() {
		int dpWidth = AppHelper.pxToDp(this,
				(float) AppHelper.calcWidthMinus(this, 264));
		int maxEms = dpWidth / 14;
		return maxEms - 1;
	}

	public void initHandler() {
		// Each message's what value is the coin step passed to startCoinReward.
		coinHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				startCoinReward(msg.what);
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Shows a coin popup for the step's reward. Clicking and dismissing both claim the step, so
	 * the chain continues either way; only the tracked event differs.
	 */
	public void startCoinReward(final int coinIndex) {
		GoldCoinPopup coinPopup = new GoldCoinPopup(this,
				rootLayout, coverLayout, COIN_REWARDS[coinIndex]);

		coinPopup.setListener(new GoldCoinPopup.GoldCoinListener() {
			@Override
			public void onCoinClick() {
				AppHelper.playCoinSound();
				PageTracker.onEvent(VideoPlayNewActivity.this,
						"ClickCoin_" + COIN_REWARDS[coinIndex]);
				new CoinRewardTask(coinIndex, itemId).execute();
			}

			@Override
			public void onDismiss() {
				PageTracker.onEvent(VideoPlayNewActivity.this,
						"NotClickGoldCoin");
				new CoinRewardTask(coinIndex, itemId).execute();
			}
		});
	}

	public void resetCoinState() {
		coinCanGet = 0;
		if (coinHandler != null) {
			// Removes messages 0-3, the four timed steps.
			for (int i = 0; i < 4; i++) {
				coinHandler.removeMessages(i);
			}
		}
	}

	/**
	 * For steps 0-2 the toast also names the next step's delay and reward; e.g. step 1 mentions 5
	 * minutes and 15 coins.
	 */
	public void showCoinToast(int index) {
		StringBuilder coinMsg = new StringBuilder();

		coinMsg.append("收集到" + COIN_REWARDS[index] + "个金币");

		if (index < 3) {
			coinMsg.append("," + COIN_DELAY_MINUTES[index + 1] + "分钟后可以再收集"
					+ COIN_REWARDS[index + 1] + "个金币");
		}

		AppHelper.showToast(coinMsg.toString(), 10);
	}

	/**
	 * Only video items are checked against the offline download type; live and sport always count
	 * as not offline m3u8.
	 */
	public boolean isNotOfflineM3u8() {
		boolean result = true;

		if (videoType.equals("INTENT_TYPE_VIDEO")) {
			String userDownloadType = OfflineDownloadManager.getInstance()
					.getDownloadType(videoUrl);
			if (userDownloadType.equals("m3u8")) {
				result = false;
			}
		} else if (videoType.equals("INTENT_TYPE_LIVE")) {

		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
		}

		return result;
	}

	/**
	 * 0 fits the video to the whole screen again; a positive value is the width of the app list to
	 * make room for.
	 */
	public void setVideoSize(int screenDiff) {
		// 缓存应用列表的宽度
		if (screenDiff != 0) {
			pendingWidth = screenDiff;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout
				.getLayoutParams();

		// Load the layout parameters of the video view
		ViewGroup.LayoutParams videoViewParams = videoView
				.getLayoutParams();

		if (screenDiff == 0) {
			// 清除应用列表，重新设置宽度以填充屏幕
			layoutParams.rightMargin = 0;
			layoutParams.leftMargin = 0;
			videoLayout.setLayoutParams(layoutParams);

			// e.g. a 16:9 video (about 1.78) on a 1280 by 800 screen (1.6) is relatively wider, so
			// it becomes 1280 by 720.
			if (videoAspectRatio > (screenRatio)) {
				videoViewParams.width = screenWidth;
				videoViewParams.height = (int) (videoViewParams.width / videoAspectRatio);
				videoView.setLayoutParams(videoViewParams);
			} else {
				videoViewParams.height = screenHeight;
				videoViewParams.width = (int) (videoViewParams.height * videoAspectRatio);
				videoView.setLayoutParams(videoViewParams);
			}

		} else {
			int videoWidth = videoView.getWidth();
			// Free space on each side of the video's current layout width; e.g. a 1280 screen with
			// a 960 video leaves 160 per side.
			int screenDiffOffset = (screenWidth - videoViewParams.width) / 2;

			// How far the app list reaches beyond the free space beside the
			// video
			int widthDiff = screenDiff - screenDiffOffset;

			System.out.println("Video width=" + videoWidth + " and diff="
					+ widthDiff);

			if (widthDiff > 0) {
				// 应用列表宽度超过视频宽度,只能设置根布局
				layoutParams.rightMargin = screenDiff;
				videoLayout.setLayoutParams(layoutParams);
			}

			// The video always takes the width left beside the list, whether or not the margin was
			// set; e.g. a 400-pixel list on a 1280 screen gives 880 wide and about 495 high for a
			// 16:9 video.
			videoViewParams.width = screenWidth - screenDiff;
			videoViewParams.height = (int) (videoViewParams.width / videoAspectRatio);
			videoView.setLayoutParams(videoViewParams);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (videoView != null) {
			// Reapplies the double-tap layout mode to the new dimensions.
			videoView.setVideoLayout(videoLayoutMode, 0);
		}

		super.onConfigurationChanged(newConfig);
	}

}
