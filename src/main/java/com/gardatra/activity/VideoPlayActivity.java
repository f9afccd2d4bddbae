/*
 * Plays one video full screen through Vitamio's VideoView, with an optional award card that pops
 * up during playback. onCreate checks the CPU features and starts a chain of tasks:
 * DecoderInstallTask runs only when Vitamio is not yet initialized, then VideoUrlLoadTask resolves
 * the URL off the UI thread, and then preparePlayer wires up playback. preparePlayer starts
 * playback once buffering passes 50 and launches CardInfoTask, which schedules the card at a
 * random delay; the card's callbacks run CardCollectTask to collect or cancel it. Edge swipes
 * change volume or brightness, and a double tap cycles the layout mode. onPause stores the resume
 * position in ItemHistory.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.gardatra.base.ItemHistory;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.content.PresentCardContent;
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import net.chilicat.m3u8.ParseException;
import net.chilicat.m3u8.f;

/**
 * Activity that owns playback, gestures and the card flow; it finishes itself when playback
 * completes.
 */
public class VideoPlayActivity extends Activity implements MediaPlayer.OnCompletionListener{

	/**
	 * Action code CardCollectTask uses to choose the collect request.
	 */
	private static int ACTION_COLLECT = 0;
	
	/**
	 * Action code CardCollectTask uses to choose the cancel request.
	 */
	private static int ACTION_CANCEL = 1;

	private VideoView videoView;
	LinearLayout loadingLayout;
	TextView transText;

	private LinearLayout playIconLayout;
	private ImageView playIcon;

	private AudioManager audioManager;
	private int maxVolume;
	private GestureDetector gestureDetector;
	private RelativeLayout controlTopRoot;

	private View operationView;
	private  ImageView operationBg;
	private  ImageView operationPercent;

	private MediaController mediaController = null;
	/**
	 * Starts as the intent URL; resolveVideoUrl may replace it before preparePlayer parses it.
	 */
	String videoUrl = "";
	private String itemId = "";
	private String cardEventId = "";
	
	/**
	 * Becomes true at the first buffering update above 50, when playback is first started; after
	 * that, buffering updates pause and resume playback instead.
	 */
	private boolean bufferReady = false;
	
	/**
	 * -1 means no volume swipe is in progress; otherwise it holds the stream volume read when the
	 * swipe began.
	 */
	private int savedVolume = -1;
   /**
    * -1 means no brightness swipe is in progress; otherwise it holds the window brightness read
    * when the swipe began.
    */
   private float savedBrightness = -1;
	
	// video layout mode cycled by double tap: 1 -> 2 -> 3 -> 1
	private int videoLayoutMode = 1;

	/**
	 * Position in milliseconds, updated by info events and onPause, and read back from history on
	 * resume.
	 */
	private long lastPlayPosition = 0;

	/**
	 * Lets onResume skip the history seek on the first resume, because preparePlayer applies it
	 * for the first load.
	 */
	private boolean firstResume = true;
	
	/**
	 * Set in onDestroy; the URL and card tasks check it so results that arrive late do not touch a
	 * finished activity.
	 */
	public boolean destroyed = false;
	
	private Handler cardHandler;
	
	private AwardAnimator cardWidget;
	
	private UserProfile userProfile;
	
	private PresentCardContent presentCard = null;
	
	/**
	 * Time in milliseconds of the last back press, or 0 if there was none; used for the two-press
	 * exit.
	 */
	private Long lastBackPressTime = (long) 0;
	
	private ImageView playGuide;

	/**
	 * Set by CardCollectTask results; together with hasKeyCard it decides whether onDestroy sends
	 * a cancel.
	 */
	private boolean cardCollected = false;
	
	/**
	 * True once the fetched card carries a non-empty prize token.
	 */
	private boolean hasKeyCard = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		
		// Stops before any layout is set when the CPU feature check fails.
		if (!isDeviceSupported())
		{
			AppHelper.showToast("糟糕，您的手机不支持视频播放", 10);
			
			finish();
			return;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_play_activity);
		
		cardWidget=new AwardAnimator(VideoPlayActivity.this);
		
		// Restarts the local HTTP server only when it reports that it is not running.
		if (!LocalHttpServer.isRunning())
		{
			LocalHttpServer.stopServer();
			LocalHttpServer.startServer();
		}
		
		Intent i = getIntent();
		itemId = i.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY");
		videoUrl = i.getStringExtra("INTENT_VEDIO_URL_KEY");
		cardEventId = i.getStringExtra("INTENT_CARD_EVENT_ID_KEY");

		System.out.println("URL=" + videoUrl);
		

		initViews();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		gestureDetector = new GestureDetector(this, new GestureHandler());
		
		// While the guide has been dismissed fewer than two times, playback waits for a tap on the
		// guide image; otherwise the same decoder-or-URL step starts at once.
		final int playGuideShowCount =  SettingsStore.getPlayGuideShowCount(VideoPlayActivity.this);
		if (playGuideShowCount < 2)
		{
			playGuide.setVisibility(View.VISIBLE);
			playGuide.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					playGuide.setVisibility(View.INVISIBLE);
					// Counts this dismissal so that after two of them the guide is skipped.
					SettingsStore.setPlayGuideShowCount(playGuideShowCount+1);
					
					if (!Vitamio.isInitialized(VideoPlayActivity.this))
					{
						new DecoderInstallTask().execute();
					}
					else
					{
						new VideoUrlLoadTask().execute();
					}
				}});
		}
		else
		{
			if (!Vitamio.isInitialized(VideoPlayActivity.this))
			{
				new DecoderInstallTask().execute();
			}
			else
			{
				new VideoUrlLoadTask().execute();
			}
		}
	}
	
	/**
	 * Looks up the views and sets the initial visibility; it must run before anything touches
	 * loadingLayout, transText or the play icon.
	 */
	public void initViews()
	{
		
		playGuide= (ImageView) findViewById(R.id.play_guide);
		videoView = (VideoView) findViewById(R.id.surface_view);

		videoView.setOnCompletionListener(this);

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				loadingLayout.setVisibility(View.GONE);
				new AlertDialog.Builder(VideoPlayActivity.this)
				.setTitle("慢慢看提示")
				.setMessage("糟糕，视频源跑了，请给慢慢看反馈，技术君会把它追回来的!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								
								PageTracker.onEvent(VideoPlayActivity.this, "playVideoFail");
							}
						}).setCancelable(false).show();
				return true;
			}
		});

		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading_tans);
		loadingLayout.setVisibility(View.INVISIBLE);
		transText = (TextView) findViewById(R.id.text_trans);

		playIconLayout = (LinearLayout) findViewById(R.id.play_icon_layout);
		playIconLayout.setVisibility(View.GONE);
		
		playIcon = (ImageView) findViewById(R.id.play_icon);
		playIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Manual restart from the play icon; passing -1 resets the text to the plain
				// buffering message.
				videoView.start();
				playIconLayout.setVisibility(View.INVISIBLE);
				updateBufferText(-1);
			}
		});

		operationView = findViewById(R.id.operation_volume_brightness);
		operationBg = (ImageView)findViewById(R.id.operation_bg);
		operationPercent = (ImageView)findViewById(R.id.operation_percent);
		
		controlTopRoot = (RelativeLayout) findViewById(R.id.control_top_root);
		controlTopRoot.setVisibility(View.GONE);
	}
	
	/**
	 * Sends one collect or cancel request for the current presentCard off the UI thread. It reads
	 * userProfile and presentCard, which CardInfoTask fills in.
	 */
	public class CardCollectTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Server reply from the background step, read in handleCardResult on the UI thread.
		 */
		private BaseContent response;
		
         private int action;

		@Override
		protected Void doInBackground(Void... params) {
			return requestCard(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			handleCardResult(result);
		}

		CardCollectTask(int action) {

			this.action=action;

		}
		
		protected Void requestCard(Void... params) {
			if (action==ACTION_COLLECT) {
				response = GardatraApi.gainOneCard(userProfile.getId(),
						userProfile.getToken(), presentCard.getData().getEvent_id(),
						presentCard.getData().getCard_id(),
						presentCard.getData().getPrize_token());
			} else if(action==ACTION_CANCEL) {
				response = GardatraApi.cancelCard(userProfile.getId(),
						presentCard.getData().getEvent_id(),
						presentCard.getData().getPrize_token());
			}

			return null;
		}
		
		/**
		 * On a successful collect, the toast depends on whether the card is new, and the card is
		 * marked as collected. A successful cancel also sets cardCollected, so onDestroy will not
		 * send a second cancel.
		 */
		protected void handleCardResult(Void result) {
			if (action==ACTION_COLLECT) {
				if (AppHelper.handleResponse(response,
						VideoPlayActivity.this, false)) {
					if (presentCard.getData().isIs_new()) {
						AppHelper.showToast("收集成功!",
								10);
					} else {
						AppHelper.showToast("继续加油!",
								10);
					}
					
					Log.i("AlarmService", "确认获取礼物卡片成功");
					cardCollected = true;
					
					PageTracker.onEvent(VideoPlayActivity.this, "cardShare");

				} else {
					AppHelper.showToast(
							"悲剧啊，手慢了，没拿到礼物卡片，下次加油哦!",
							10);
					cardCollected = false;				
					Log.i("AlarmService", "确认获取礼物卡片失败");
				}
			} else if(action==ACTION_CANCEL)
			{
				if (AppHelper.handleResponse(response,
						VideoPlayActivity.this, false)) {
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
	
	/**
	 * Loads the current user and the card attached to this playback; the result tells whether a
	 * user was found.
	 */
	public class CardInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return fetchCardData(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onCardDataLoaded(result);
		}
		
		protected Boolean fetchCardData(Void... params) {
			boolean valid = true;
			
			userProfile = AppCache.getCurrentUser();
			// Without a cached user no request is made and the result is false, so no card is
			// shown.
			if (userProfile == null) {
				valid = false;
			} else {
				presentCard = GardatraApi.playItem(userProfile.getId(),
						userProfile.getToken(), "");	
				valid = true;				
			}

			return valid;
		}
		
		protected void onCardDataLoaded(Boolean success) {
			super.onPostExecute(success);
			
			// Acts only when a user existed and the activity is still alive; it then also needs a
			// successful response and non-null card data.
			if (success && !destroyed)
			{
				if (AppHelper.handleResponse(presentCard, VideoPlayActivity.this, false)) {
					if (presentCard.getData()!=null)
					{
						Log.i("AlarmService", "获取到卡片信息");
						if (!presentCard.getData().getPrize_token().equals(""))
						{
							hasKeyCard=true;
							Log.i("AlarmService", "获取到关键卡片信息");
						}
						
						// The card widget reports user actions here. When the award is shown or
						// the countdown ends without a claim, a key card is cancelled on the
						// server. A close click collects the card.
						cardWidget.setListener(new AwardAnimator.AwardListener() {

							@Override
							public void onAwardShown() {
								if (!presentCard.getData().getPrize_token().equals(""))
									new CardCollectTask(ACTION_CANCEL).execute();

								Log.i("AlarmService", "没有点击礼物");
							}

							@Override
							public void onPresentClicked() {
								Log.i("AlarmService", "点击礼物");
								
								PageTracker.onEvent(VideoPlayActivity.this, "cardIconClick");
							}

							@Override
							public void onCountdownEnd() {
								if (!presentCard.getData().getPrize_token().equals(""))
									new CardCollectTask(ACTION_CANCEL).execute();

								Log.i("AlarmService", "没有点击卡片");
							}

							@Override
							public void onCloseClicked() {
								new CardCollectTask(ACTION_COLLECT).execute();

								Log.i("AlarmService", "点击卡片");
								
								PageTracker.onEvent(VideoPlayActivity.this, "cardCollect");
							}

							@Override
							public void onAutoHide() {
								PageTracker.onEvent(VideoPlayActivity.this, "cardIconShow");
								
							}
						});
						
						// Created on the UI thread, so the delayed message shows the card there;
						// onDestroy removes the pending message.
						cardHandler=new Handler(){
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								cardWidget.showResult(
										presentCard.getData().getCard_name(), presentCard
												.getData().isIs_new(),
										presentCard.getData().getCard_logo());
							};
						};

						cardHandler.sendEmptyMessageDelayed(
								0,
								(long) randomDelayMillis(
										presentCard.getData().getCard_start_time(),
										presentCard.getData().getCard_end_time()));
						
						// Preloads the card logo before the delayed show.
						cardWidget.loadImages(presentCard.getData().getCard_logo());
					}
				}
			}
		}
	}
	
	/**
	 * Shows the loading view, resolves videoUrl in the background, then calls preparePlayer on the
	 * UI thread unless the activity was destroyed.
	 */
	public class VideoUrlLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return loadUrl(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			onUrlLoaded(result);
		}
		
		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		protected Void loadUrl(Void... params) {
			resolveVideoUrl();
			return null;
		}
		
		protected void onUrlLoaded(Void result) {
			if (!destroyed)
				preparePlayer();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sets the URI and pauses so playback does not start on its own; the buffering listener starts
	 * it later. The resume seek is set here, before preparation, and the card lookup starts at the
	 * end.
	 */
	public void preparePlayer()
	{
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.pause();

		mediaController = new MediaController(this, loadingLayout, controlTopRoot,
				null);

		configureVideoQuality();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		
		final ItemData itemData = ItemHistory.findById(itemId);
		// Resumes 3 seconds before the stored position; for example, a stored value of 120000
		// seeks to 117000 ms. An empty value or "0" means start from the beginning, and a value
		// that cannot be parsed is ignored.
		if (itemData != null && !itemData.getLastPlayTime().equals("") && !itemData.getLastPlayTime().equals("0")) {

			try {
				lastPlayPosition = Long.parseLong(itemData.getLastPlayTime());
				videoView.setSeekWhenPrepared(lastPlayPosition - 3 * 1000);
				AppHelper.showToast("已从上次停止的时间开始续播", 10);
			} catch (Exception e) {
			}
		}

		videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
				// The progress is shown as a percentage of the 50-point start threshold; see
				// updateBufferText.
				updateBufferText(arg1);
				
				// The first update above 50 hides the loading view, starts playback, begins the
				// play-time event and only then attaches the media controller.
				if (!bufferReady && arg1 > 50)
				{
					bufferReady = true;
					loadingLayout.setVisibility(View.GONE);
					videoView.start();
					PageTracker.onEventBegin(VideoPlayActivity.this, "PlayVideo");

					updateBufferText(-1);

					videoView.setMediaController(mediaController);
					videoView.requestFocus();

					videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(MediaPlayer player, int arg1,
								int arg2) {
							// 901: download rate update, arg2 is the rate in KB/s
							if (arg1 == 901) {
								mediaController.setFileName(arg2 + " KB/S");
								System.out.println(arg2 + " KB/S");
							}
							// Records the position on every info event, not only rate events, so
							// onPause has a recent value.
							lastPlayPosition = player.getCurrentPosition();
							return false;
						}
					});
				}
				else if (bufferReady)
				{
					// After the start, progress below 10 while playing pauses and shows the
					// loading view.
					if (arg1 < 10 && videoView.isPlaying())
	                {
	                	loadingLayout.setVisibility(View.VISIBLE);
					    videoView.pause();
	                }

	                // Resumes only while the loading view is visible, so playback paused by this
	                // listener restarts, while playback paused some other way does not.
	                if(arg1 > 50 && !videoView.isPlaying()
	                		&& loadingLayout.getVisibility()==View.VISIBLE)
	                {
	                	System.out.println("resume");
	                	loadingLayout.setVisibility(View.GONE);
	                    videoView.start();
	                    updateBufferText(-1);
	                }
				}
			}
		});
		
		// The card lookup starts after the player is configured, independent of whether buffering
		// has started.
		new CardInfoTask().execute();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (videoView != null) {
			// Reapplies the current layout mode so the video fits the new screen size.
			videoView.setVideoLayout(videoLayoutMode, 0);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the pending card display so it cannot fire after destruction.
		if (cardHandler != null)
			cardHandler.removeMessages(0);
		
		if (cardWidget != null) {
			cardWidget.stopAll();
			// A key card that was neither collected nor cancelled is released on the server.
			if (hasKeyCard && !cardCollected) {
				new CardCollectTask(ACTION_CANCEL).execute();
			}
		}
		
		destroyed = true;
		
		if (videoView != null)
		{
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onPause() {
		PageTracker.onPause(this);
		if (videoView != null) {
			// Keeps the previous value when the player reports 0 or less.
			if (videoView.getCurrentPosition() > 0) {
				lastPlayPosition = videoView.getCurrentPosition();
			}

			final ItemData itemData = ItemHistory.findById(itemId);
			// Live and sport items get no resume position; for the others the URL is saved along
			// with a position.
			if (itemData != null
					&& !itemData.getSub_enname().equals(
							"live")
					&& !itemData.getSub_enname().equals(
							"sport")) {

				itemData.setLastPlayUrl(videoUrl);
				// Playlist downloads always store 0. Other types keep the position only when more
				// than 60 seconds remain: with a 600000 ms duration, a position of 500000 is
				// stored, but 570000 (30000 left) stores 0.
				if (OfflineDownloadManager.getInstance().getDownloadType(videoUrl)
						.equals("m3u8")) {
					itemData.setLastPlayTime(String.valueOf(0));
				} else {

					if (mediaController == null) {
						itemData.setLastPlayTime(String.valueOf(0));
					} else {
						if (mediaController.getVideoDuration() - lastPlayPosition > 60 * 1000) {
							itemData.setLastPlayTime(String
									.valueOf(lastPlayPosition));
						} else {
							itemData.setLastPlayTime(String.valueOf(0));
						}
					}
				}

				ItemHistory.syncPending();
			}

			videoView.pause();
			// Pauses, then suspends the player, and hides the play icon and loading overlays
			// before the play-time event ends.
			videoView.suspend();
			playIconLayout.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			
			PageTracker.onEventEnd(this, "PlayVideo");
		}
		super.onPause();


	}
	
	@Override
	protected void onResume() {

		PageTracker.onResume(this);
		
		// Later resumes reload the saved position and set the same 3-second-earlier seek that
		// preparePlayer uses.
		if (firstResume) {
			firstResume = false;
		} else {
			final ItemData itemData = ItemHistory.findById(itemId);
			if (itemData != null && !itemData.getLastPlayTime().equals("") && !itemData.getLastPlayTime().equals("0")) {
				try {
					lastPlayPosition = Long.parseLong(itemData
							.getLastPlayTime());
                    videoView.setSeekWhenPrepared(lastPlayPosition - 3*1000);
					AppHelper.showToast("已从上次停止的时间开始续播",
							10);
				} catch (Exception e) {
				}
			}
		}
		super.onResume();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
	
	/**
	 * Only URLs containing one of the two host markers, and not ending in .mp4, are fetched and
	 * parsed. If the result has entries, videoUrl becomes the string from the first one. All other
	 * URLs are passed to AppHelper for resolution. On any failure, or an empty playlist text,
	 * videoUrl stays as it was.
	 */
	public void resolveVideoUrl() {
		if (videoUrl.contains("openapi.youku.com")
				|| videoUrl.contains("pptv")) {
			if (!videoUrl.toLowerCase().endsWith(".mp4")) {

				f m3u8 = null;
				InputStream inputStream = null;

				try {
					inputStream = HttpUtil
							.fetchStream(videoUrl);
					String m3u8Source = readPlaylist(inputStream);

					// readPlaylist returns an empty string when the text lacks the stream-info
					// tag, so the original URL is kept.
					if (m3u8Source.equals(""))
						return;

					m3u8 = f.a(m3u8Source);

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpStatusException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}

				if (m3u8 != null) {
					if (m3u8.b() != null && m3u8.b().size() > 0) {
						videoUrl = ((net.chilicat.m3u8.a) m3u8.b().get(0)).c()
								.toString();
					}
				}
			}
		} else {
			videoUrl = AppHelper.resolveYoukuUrl(videoUrl);
		}
	}
	
	/**
	 * Reads the whole stream as text, copying gzip streams in 1024-byte chunks with the platform
	 * default charset. It returns an empty string unless the text contains the HLS master-playlist
	 * tag EXT-X-STREAM-INF. A null stream matches neither branch and also yields an empty string.
	 */
	public String readPlaylist(InputStream in) throws IOException {

		String m3u8Source = "";
		if (in instanceof GZIPInputStream) {
			GZIPInputStream gzIn = (GZIPInputStream) in;
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int readCount = 0;
			while ((readCount = gzIn.read(bytes)) > 0) {
				bao.write(bytes, 0, readCount);
			}
			gzIn.close();
			bao.close();
			m3u8Source = bao.toString();
		} else if (in instanceof InputStream) {
			m3u8Source = AppHelper.readAllText(in);
		}

		if (!m3u8Source.contains("EXT-X-STREAM-INF"))
			return "";

		return m3u8Source;
	}
	
	/**
	 * -1 shows the message without a number. Otherwise progress is capped at 50 and doubled, so 30
	 * shows 60% and 80 shows 100%, because playback starts at 50.
	 */
	public void updateBufferText(int bufferProgress)
	{
		if (bufferProgress==-1)
		{
			transText.setText("缓冲中 ...");
		}
		else
		{
			if (bufferProgress > 50)
				bufferProgress = 50;

			transText.setText("缓冲中 " + (bufferProgress * 2) + "%");
		}
	}

	/**
	 * Hides the volume and brightness overlay when its delayed message arrives.
	 */
	private Handler hideOverlayHandler = new Handler(){
		public void handleMessage(Message msg) {
			operationView.setVisibility(View.GONE);
		};
	};

	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// The fraction is the vertical distance from the swipe's start to the current point
			// over the screen height, positive when moving up. On a 1000-pixel height, dragging up
			// 200 pixels gives 0.2.
			float mOldX = e1.getX();
			float mOldY = e1.getY();
			int y = (int) e2.getRawY();
			Display disp = getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();

			// right edge adjusts volume, left edge adjusts brightness
			if (mOldX > windowWidth * 4.0 / 5) {
				adjustVolume((mOldY - y) / windowHeight);
			} else if (mOldX < windowWidth / 5.0) {
				adjustBrightness((mOldY - y) / windowHeight);
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			// Cycles the mode 1, 2, 3 and back to 1, then applies it right away.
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
			
			return true;
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// The gesture detector gets each event first; if it does not consume a finger-up, the
		// overlay is scheduled to hide.
		if (gestureDetector == null) {
			result = super.onTouchEvent(event);
		} else if (gestureDetector.onTouchEvent(event)) {
			result = true;
		} else {
		    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_UP:
	        	hideOperationOverlay();
	            break;
		    }

		    result = super.onTouchEvent(event);
		}

		return result;
	}

	/**
	 * Resets both baselines so the next swipe reads fresh values. It replaces any pending hide
	 * with one 500 ms from now.
	 */
	private void hideOperationOverlay() {
		savedVolume = -1;
		savedBrightness = -1;
		
		hideOverlayHandler.removeMessages(0);
		hideOverlayHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * The baseline is read once per swipe, so the change is measured from the swipe start, not
	 * added up across events. For example, maxVolume 15, baseline 5 and fraction 0.2 give (int)3 +
	 * 5 = 8, clamped to 0..max. The bar width is the full width times 8/15.
	 */
	private void adjustVolume(float percent) 
	{
		if (savedVolume == -1)
		{
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			if (savedVolume < 0) 
				savedVolume = 0;
			
			operationBg.setImageResource(R.drawable.video_volumn_bg);
			operationView.setVisibility(View.VISIBLE);
		}
		
		int current = (int) (percent * maxVolume) + savedVolume;
		
		if (current > maxVolume) {
			current = maxVolume;
		} else if (current < 0) {
			current = 0;
		}
		
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
		
		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		lp.width = findViewById(R.id.operation_full).getLayoutParams().width * current / maxVolume;
		
		operationPercent.setLayoutParams(lp);		
	}

	/**
	 * A negative window brightness (system default) or zero starts from 0.5. The result is the
	 * baseline plus the fraction, clamped to 0.01..1.0, so 0.5 plus 0.2 gives 0.7, and the bar is
	 * drawn at that fraction of the full width.
	 */
	private void adjustBrightness(float percent) 
	{
		Window mWindow = getWindow();
		
		if (savedBrightness < 0)
		{
			savedBrightness = mWindow.getAttributes().screenBrightness;
			if (savedBrightness <= 0.00f) {
				savedBrightness = 0.50f;
			} 
			else if (savedBrightness < 0.01f) {
				savedBrightness = 0.01f;
			}
			operationBg.setImageResource(R.drawable.video_brightness_bg);
			operationView.setVisibility(View.VISIBLE);
		}
		
		WindowManager.LayoutParams lpa = mWindow.getAttributes();
		lpa.screenBrightness = savedBrightness + percent;
		
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		mWindow.setAttributes(lpa);

		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		float full_width = findViewById(R.id.operation_full).getLayoutParams().width;
		lp.width = (int) (full_width * lpa.screenBrightness);
		operationPercent.setLayoutParams(lp);
	}

	/**
	 * Chooses the quality argument passed to the video view from CPU feature bits; both tested
	 * bits select the same value, and any other CPU gets the other one.
	 */
	public void configureVideoQuality() {
		int cpuFeature = CPU.getFeature();
		if ((cpuFeature & 0x20) == 32) {
			videoView.setVideoQuality(0);
			System.out.println("VIDEOQUALITY_MEDIUM");
		} else if ((cpuFeature & 0x10) == 16) {
			videoView.setVideoQuality(0);
			System.out.println("VIDEOQUALITY_MEDIUM");
		} else {
			videoView.setVideoQuality(-16);
			System.out.println("VIDEOQUALITY_LOW");
		}
		
		System.out.println("CPU=  " + cpuFeature + "cpu speed ="
				+ AppHelper.readMaxCpuFreq());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// The first back press only shows a hint and records the time; a second press within 2000
		// ms finishes. The key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lastBackPressTime != 0
					&& System.currentTimeMillis() - lastBackPressTime <= 2000) {

				finish();

			} else {
				AppHelper.showToast("再次点击返回键退出播放", 10);
				lastBackPressTime = System.currentTimeMillis();
			}

			return true;
		}

		return super.onKeyDown(keyCode, keyEvent);
	}
	
	/**
	 * Returns true if any of the tested CPU feature bits or bit pairs is set, and false otherwise.
	 */
	public boolean isDeviceSupported()
	{
		boolean result=false;

		int cpuFeature = CPU.getFeature();
		if ((cpuFeature & 0x20) > 0)
		{
			result=true;
		}
		else if ((cpuFeature & 0x10) > 0
				&& (cpuFeature & 8) > 0)
		{
			result=true;
		}
		else if ((cpuFeature & 4) > 0
				&& (cpuFeature & 2) > 0)
		{
			result=true;
		}
		else if ((cpuFeature & 2) > 0)
		{
			result=true;
		}

		return result;
	}
	
	/**
	 * Returns a delay in milliseconds within the card window, where start and end are in minutes.
	 * For start 1 and end 3, the range is 120000 and the delay is 60000 plus a value below 120000.
	 * If end is not after start, the delay is a fixed 120000.
	 */
	public Long randomDelayMillis(float start, float end)
	{
		Random random=new Random();
		random.setSeed(System.currentTimeMillis());
		
		Long delayMillis;
        Long range=(long) ((end-start)*60*1000);
		if (range <= 0)
        {
			delayMillis=(long) (120*1000);
		}
		else
		{
			delayMillis=(long) ((Math.abs(random.nextLong())%(range)+start*60*1000));
			Log.i("AlarmService", delayMillis+"毫秒后显示");
		}

		return delayMillis;
	}
	
	/**
	 * Extracts the Vitamio native libraries behind a progress dialog that cannot be cancelled,
	 * then starts the URL load, or schedules the activity to finish on failure.
	 */
	public class DecoderInstallTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progressDialog;
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return installDecoder(arg0);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onDecoderInstalled(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(
					VideoPlayActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(VideoPlayActivity.this
					.getString(R.string.load_video_decoder));
			progressDialog.show();
			super.onPreExecute();
		}

		/**
		 * Calls Vitamio's declared extractLibs(Context, int) by reflection, passing the raw libarm
		 * resource. Any reflection error leaves the result false. If Vitamio is already
		 * initialized, the result is true with no work done.
		 */
		protected Boolean installDecoder(Void... arg0) {
			boolean isInitialized = false;
			if (!Vitamio.isInitialized(VideoPlayActivity.this
					.getApplicationContext())) {
				try {
					Class<?> cls = Class.forName("io.vov.vitamio.Vitamio");
					Method method = cls.getDeclaredMethod(
							"extractLibs", Context.class, int.class);
					method.setAccessible(true);
					method.invoke(
							cls,
							VideoPlayActivity.this
									.getApplicationContext(),
							R.raw.libarm);
					isInitialized = true;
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
			} else {
				isInitialized = true;
			}
			
			return isInitialized;
		}
		
		protected void onDecoderInstalled(Boolean result)
		{
			// The dialog is dismissed before branching, so it closes whether or not the extraction
			// worked.
			progressDialog.cancel();

			boolean decoderInited = result.booleanValue();
			if (decoderInited) {
				new VideoUrlLoadTask().execute();
			} else {
				IKanApplication.scheduleFinish(VideoPlayActivity.this);
			}
			
			super.onPostExecute(result);
		}
	}	
}
