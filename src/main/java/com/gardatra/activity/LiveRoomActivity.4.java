package com.gardatra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.MusicPlayer;
import com.gardatra.base.VoiceCallback;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.content.RoomMessageListContent;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.RoomMemberDialog;
import com.gardatra.custom.RoomModifyNameDialog;
import com.gardatra.custom.RoomOnlineDialog;
import com.gardatra.image.ImageLoader;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;
import java.util.ArrayList;
import java.util.LinkedList;

public class LiveRoomActivity extends Activity implements
		VoiceCallback, RoomMemberDialog.RoomMemberListener, MediaPlayer.OnCompletionListener {

	public static final int TRACK_VOICE_CHAT = 0;
	public static final int TRACK_MUSIC_CHAT = 1;

	public static final String SOURCE_YOUKU = "youku";
	public static final String SOURCE_QIYI = "qiyi";
	public static final String SOURCE_PPTV = "pptv";
	public static final String SOURCE_CACHE = "cache";

	public static final int DEFAULT_WHAT = 0;

	/**
	 * The order sets the index used for the drawable and the emoji sound.
	 */
	public static final String[] FACE_NAMES = new String[] { "like", "dislike",
			"happy", "jiangyou", "shocked", "sad", "angry", "moved", "cheer",
			"admire" };

	public static final int[] LIVE_USER_TEXT_IDS = new int[] {
			R.id.live_user_text_1, R.id.live_user_text_2,
			R.id.live_user_text_3, R.id.live_user_text_4,
			R.id.live_user_text_5 };

	private BitmapFileCache imageCache = new BitmapFileCache();

	private RelativeLayout contentLayout;
	private RelativeLayout contentLayout2 = null;
	private VideoView videoView;
	private RelativeLayout bottomBar;
	private RelativeLayout overlayLayout;
	private RelativeLayout bottomPanel2;
	private RelativeLayout containerRelative;
	private ImageButton actionButton;
	private LinearLayout infoLayout;
	private TextView infoText;
	private LinearLayout controlBar = null;
	private LinearLayout bottomPanel = null;
	private LinearLayout inputLayout = null;
	private Button changeVoiceInputButton = null;
	private Button faceButton = null;
	private EditText inputEdit = null;
	private RelativeLayout expandedPanel = null;
	private VoiceRecorder voiceRecorder = null;
	private MediaController mediaController;
	private MusicPlayer bgmPlayer;
	private UserProfile userProfile = null;
	private String intentType = "";
	private String roomTitle = "";
	private boolean isHost = false;
	private RoomInfoContent roomInfo;
	private float videoRatio = 0.0f;
	private String lastMessageId = "";
	private int memberRows = 2;
	private String musicUrl = "";

	private RoomMemberDialog channelDialog = null;
	private RoomModifyNameDialog popupWindow = null;
	private RoomOnlineDialog giftDialog = null;

	private Dialog dialog = null;

	private LinkedList<RoomMessageListContent.RoomMessageContent> pendingMessages = new LinkedList<RoomMessageListContent.RoomMessageContent>();
	private LinkedList<RoomMessageListContent.RoomMessageContent> faceMessages = new LinkedList<RoomMessageListContent.RoomMessageContent>();
	private LinkedList<RoomMessageListContent.RoomMessageContent> pendingAvatarMessages = new LinkedList<RoomMessageListContent.RoomMessageContent>();
	private MessageAdapter messageAdapter = new MessageAdapter();

	private boolean faceInputPending = false;

	private TimerHandler elapsedTimer = null;

	private ListView messageList;

	private LinearLayout footerLinear;
	private LinearLayout footerLinear2;
	private TextView footerText;

	private LinearLayout gammaLinear;
	private TextView deltaText;
	private TextView coinNumText;
	private TextView joinCountText;
	private LinearLayout bottomLinear;
	private LinearLayout avatarLinear;
	private CircleAvatar avatarCircle;

	/**
	 * Any message hides the overlay. The what value is ignored.
	 */
	private Handler hideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			overlayLayout.setVisibility(View.GONE);

			super.handleMessage(msg);
		}
	};

	private class EdgeSwipeListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Edge gestures only apply in landscape. Portrait scrolls go straight to the default
			// handling.
			if (!isLandscape()) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			// Start point is view-relative from e1 while the end is raw screen Y from e2. The
			// delta is a fraction of screen height, positive for an upward drag: from 800 to 530
			// on a 1080-high screen gives 0.25.
			float x = e1.getX();
			float y = e1.getY();

			int newY = (int) e2.getRawY();

			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();

			// right edge changes volume, left edge changes brightness
			if (x > screenWidth * 4.0 / 5.0) {

				adjustVolume((y - newY) / screenHeight);
			} else if (x < screenWidth / 5.0) {

				adjustBrightness((y - newY) / screenHeight);
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}

	public class PlaybackStarter extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the UI thread before doInBackground resolves the URL off it.
			showBufferProgress(-1);
			bottomLinear.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			resolveVideoUrl();
			return null;
		}

		@Override
		protected void onPostExecute(Void arg0) {
			// Owners, non-video rooms and rooms with no progress update resume from the saved
			// position. Everyone else is asked first.
			if (isOwner() || !intentType.equals("INTENT_TYPE_VIDEO")
					|| lastUpdateTime <= 0) {

				playVideo(getLastPlayTime(videoId));
			} else {
				confirmSyncProgress();
			}

			super.onPostExecute(arg0);
		}

	}

	private class TimerHandler extends Handler {

		private int elapsedSeconds = 0;

		@Override
		public void handleMessage(Message msg) {

			// Ticks once per message and reschedules itself every second until onDestroy removes
			// what 0. 125 s shows "02:05".
			elapsedSeconds++;

			int minutes = elapsedSeconds / 60;
			int seconds = elapsedSeconds % 60;
			liveSoundTimeText.setText(String.format("%02d:%02d", minutes,
					seconds));

			sendEmptyMessageDelayed(DEFAULT_WHAT, 1000);
		}
	}

	public void initRoomView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Tapping the avatar toggles the overlay.
		avatarLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (overlayLayout.getVisibility() == View.VISIBLE) {
					hideHandler.sendEmptyMessage(DEFAULT_WHAT);
				} else {
					showOverlay();
				}
			}
		});

		gammaLinear.setVisibility(View.VISIBLE);

		if (roomInfo != null) {
			deltaText.setText(roomInfo.getRoom_name());

			// The title is kept only when the room was renamed away from the default
			// nickname-based name.
			if (!roomInfo.getRoom_name().equals(
					roomInfo.getNickname() + "的直播间")) {
				roomTitle = roomInfo.getRoom_name();
			}
		}

		videoView.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		voiceRecorder.releasePlayers();

		imageCache.finalize();

		if (bgmPlayer != null) {
			bgmPlayer.release();
		}

		if (videoView != null) {

			videoView.stopPlayback();
		}

		// Stops the self-rescheduling tick. DEFAULT_WHAT is 0, the same what it posts.
		if (elapsedTimer != null) {
			elapsedTimer.removeMessages(0);
			elapsedTimer = null;
		}

		NetImageSearchActivity.clearLastKeyword();
		SearchMusicActivity.clearLastKeyword();
		// Must pair with a registration made earlier in this activity's lifecycle, or the call
		// throws.
		unregisterReceiver(phoneStateReceiver);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Auto-advance only happens for video rooms with a non-empty next id.
		if (intentType.equals("INTENT_TYPE_VIDEO") && roomInfo.getNext() != null
				&& !roomInfo.getNext().equals("")) {

			switchToVideo(roomInfo.getNext());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Any orientation other than portrait is treated as fullscreen, matching isLandscape().
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			exitFullscreen();
		} else {

			enterFullscreen();
		}

	}

	public void enterFullscreen() {

		// Open dialogs are dismissed and dropped before going fullscreen.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (channelDialog != null) {
			channelDialog.dismiss();
			channelDialog = null;
		}
		if (giftDialog != null) {
			giftDialog.dismiss();
			giftDialog = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout2
				.getLayoutParams();
		contentParams.bottomMargin = 0;
		contentLayout2.setLayoutParams(contentParams);

		controlBar.setVisibility(View.GONE);
		mediaController.setControlBarStateShow();
		mediaController.hide();

		AppHelper.hideSoftInput(this, inputEdit);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		params.width = metrics.widthPixels;
		params.height = metrics.heightPixels;

		contentLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoParams.width = metrics.widthPixels;

		// A ratio of 0 means unknown, so the video fills the screen. Otherwise the height follows
		// the ratio: 1920 / 1.78 ≈ 1078.
		if (videoRatio == 0) {
			videoParams.height = metrics.heightPixels;
		} else {
			videoParams.height = (int) (videoParams.width / videoRatio);
		}
		videoView.setLayoutParams(videoParams);

		overlayLayout.setVisibility(View.GONE);
		messageList.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);

		videoView.setVideoLayout(1, 0);

		// Returning false lets touches fall through, so the overlay is not shown in fullscreen.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
	}

	public void exitFullscreen() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout2
				.getLayoutParams();
		// Restores the 56 dp gap below the content that fullscreen set to 0.
		contentParams.bottomMargin = AppHelper.dpToPx(56.0F);
		contentLayout2.setLayoutParams(contentParams);

		controlBar.setVisibility(View.VISIBLE);
		panelHandler.sendEmptyMessageDelayed(-2, 50);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		params.width = metrics.widthPixels;
		// 4:3 box in portrait: a 1080 px wide screen gives 810 px.
		params.height = (int) (metrics.widthPixels * 0.75);

		contentLayout.setLayoutParams(params);

		mediaController.setControlBarStateHide();

		RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoParams.width = metrics.widthPixels;

		if (videoRatio == 0) {
			// With an unknown ratio this uses 0.75 of the screen height, not of the width.
			videoParams.height = (int) (metrics.heightPixels * 0.75);
		} else {
			videoParams.height = (int) (videoParams.width / videoRatio);
		}
		videoView.setLayoutParams(videoParams);

		messageList.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);

		// In portrait a tap on the video shows the overlay and consumes the event.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showOverlay();
				return true;
			}
		});
	}

	private boolean isLandscape() {
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
	}

	public void updateLayoutForOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			exitFullscreen();
		} else {
			enterFullscreen();
		}

	}

	public void showAudioOnlyLayout() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		videoView.setVisibility(View.GONE);
		bottomLinear.setVisibility(View.GONE);
		overlayLayout.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);

		bottomPanel2.setVisibility(View.GONE);
		// bottomBar ends up visible. The GONE above is overridden.
		bottomBar.setVisibility(View.VISIBLE);
		controlBar.setVisibility(View.VISIBLE);

		disableInput();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Audio-only keeps the same 4:3 content box as portrait video.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				metrics.widthPixels, (int) (metrics.widthPixels * 0.75));
		contentLayout.setLayoutParams(lp);

		ImageLoader.getInstance().display(userProfile.getPic_url(),
				avatarCircle, AppCache.getAvatarNullBitmap(), imageCache);
	}

	public void enableInput() {
		changeVoiceInputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomPanel.setVisibility(View.INVISIBLE);
				inputLayout.setVisibility(View.VISIBLE);

				if (expandedPanel.getVisibility() == View.VISIBLE) {
					faceInputPending = false;
					panelHandler.sendEmptyMessageDelayed(-2, 50);
				} else {
					AppHelper.hideSoftInput(LiveRoomActivity.this, inputEdit);
				}
			}
		});

		inputEdit.setEnabled(true);
		faceButton.setEnabled(true);
	}

	public void disableInput() {

		// Swaps in a no-op listener so the toggle does nothing while input is disabled.
		changeVoiceInputButton.setOnClickListener(new AppHelper.NoOpClickListener());
		inputEdit.setEnabled(false);
		faceButton.setEnabled(false);

		// With input disabled the action button always quits, even for the host.
		actionButton.setImageResource(R.drawable.live_room_quit);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
	}

	public void restoreLayout() {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		videoView.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		mediaController.setControlBarStateHide();

		bottomLinear.setVisibility(View.VISIBLE);
		controlBar.setVisibility(View.VISIBLE);
		bottomPanel2.setVisibility(View.GONE);
		overlayLayout.setVisibility(View.GONE);

		enableInput();
		// Only the host gets the settings toggle. Others get quit.
		if (isHost) {
			actionButton.setImageResource(R.drawable.live_room_setting);
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (footerLinear2.getVisibility() != View.VISIBLE) {
						footerLinear2.setVisibility(View.VISIBLE);
					} else {
						footerLinear2.setVisibility(View.GONE);
					}
				}
			});
		} else {
			actionButton.setImageResource(R.drawable.live_room_quit);
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmExit();
				}
			});
		}
	}

	public void processMessageList(RoomMessageListContent roomContent) {
		// Reset per batch so that only the last "music" message in this batch is loaded, by a
		// single MusicLoadTask after the loop.
		musicUrl = "";
		for (int i = 0; i < roomContent.getData().size(); i++) {
			RoomMessageListContent.RoomMessageContent content = (RoomMessageListContent.RoomMessageContent) roomContent
					.getData().get(i);
			String type = content.getType();

			if (type.equals("change_room")) {
				handleChangeRoom(content);
			} else if (type.equals("join_or_quit")) {
				handleJoinOrQuit(content);
			} else if (type.equals("vote")) {

				addRoomMessage(content);
			} else if (type.equals("msg")) {
				handleChatMessage(content);
			} else if (type.equals("first_msg")) {
				// A first_msg item records its timestamp as the paging cursor.
				lastMessageId = content.getCreated_microtime();
			} else if (type.equals("coin_change")) {

				handleShareMessage(content);
			}

			// The last item of every batch sets lastMessageId, whatever its type. An empty batch
			// leaves it unchanged.
			if (i == roomContent.getData().size() - 1) {

				lastMessageId = content.getCreated_microtime();
			}
		}

		if (!musicUrl.equals("")) {
			MusicLoadTask loadTask = new MusicLoadTask(musicUrl, null, null);
			loadTask.execute();
		}
	}

	public void handleJoinOrQuit(RoomMessageListContent.RoomMessageContent content) {
		if (content.getUser_id().equals(roomInfo.getUser_id())) {
			if (content.getParams().getSub_type().equals("quit")) {
				coinNumText.setText("0");
			} else if (content.getParams().getSub_type().equals("join")) {

			}

		}

		// Counts every join event, including repeats and the user's own, and not only new members.
		// Unparseable text counts as 0, so it becomes 1.
		if (content.getParams().getSub_type().equals("join")) {
			int count = AppHelper.parseIntOrDefault(joinCountText.getText()
					.toString(), 0) + 1;
			joinCountText.setText(String.valueOf(count));
		}

		// The current user is never added to roomMembers.
		if (!content.getUser_id().equals(userProfile.getId())) {

			RoomMemberListContent.RoomMember entity = new RoomMemberListContent.RoomMember();
			entity.setUser_id(content.getUser_id());
			entity.setAvatar(content.getAvatar());
			entity.setNickname(content.getNickname());
			entity.setCity(content.getCity());
			entity.setGender(content.getGender());
			if (content.getParams().getSub_type().equals("join")) {
				if (!isMember(content.getUser_id())) {
					addMember(entity);

					// greet the new member in the message list
					content.setType("msg");
					content.getParams().setSub_type("text");
					content.setContent("Hi!");
					messageAdapter.addHistoryMessage(content);

					messageAdapter.refreshToEnd();
				}
			}
		}
		footerLinear.setVisibility(View.VISIBLE);
		footerText.setText(content.getParams().getMember());
	}

	private void handleChatMessage(RoomMessageListContent.RoomMessageContent content) {
		// The user's own messages are skipped here. sendTextMessage and sendFaceMessage already
		// echo them locally.
		if (!content.getUser_id().equals(userProfile.getId())) {

			messageAdapter.addHistoryMessage(content);

			RoomMemberListContent.RoomMember entity = null;
			// Unknown senders are added first, so entity is set for the text, voice and face
			// branches.
			if (!isMember(content.getUser_id())) {
				entity = new RoomMemberListContent.RoomMember();
				entity.setUser_id(content.getUser_id());
				entity.setAvatar(content.getAvatar());
				entity.setNickname(content.getNickname());
				entity.setCity(content.getCity());
				entity.setGender(content.getGender());
				addMember(entity);
			} else {
				entity = findMember(content.getUser_id());
			}

			if (content.getParams().getSub_type().equals("pic")) {

				// Pictures only go to the pending queue. The sender's last-message fields stay
				// unchanged.
				pendingAvatarMessages.addLast(content);
			} else if (content.getParams().getSub_type().equals("music")) {

				// Only records the URL. processMessageList starts the load after the whole batch
				// is read, so a later music message replaces this one.
				musicUrl = content.getFile_url();
			} else if (content.getParams().getSub_type().equals("text")) {
				entity.setMessageType("text");
				entity.setMessageContent(content.getContent());
			} else if (content.getParams().getSub_type().equals("voice")) {
				pendingMessages.addLast(content);
				entity.setMessageType("voice");
				entity.setMessageContent(content.getFile_url());
			} else if (content.getParams().getSub_type().equals("face")) {
				entity.setMessageType("face");
				entity.setMessageContent(content.getContent());
				faceMessages.addLast(content);
			}

			messageAdapter.refreshToEnd();

		}
	}

	public void handleChangeRoom(RoomMessageListContent.RoomMessageContent content) {
		if (content.getParams().getSub_type().equals("change_room_name")) {
		} else if (content.getParams().getSub_type()
				.equals("change_room_channel")) {
			if (isHost) {

			}
		} else if (content.getParams().getSub_type()
				.equals("change_authority")) {
			// Owners keep their own is_open. Only other users copy the broadcast value.
			if (!isOwner()) {

				roomInfo.setIs_open(content.getParams().getIs_open());
			}

		}
	}

	/**
	 * Local echo only. It fills sender fields from userProfile so the row renders as the user's
	 * own.
	 */
	public void sendTextMessage(String content) {
		RoomMessageListContent.RoomMessageContent message = new RoomMessageListContent.RoomMessageContent();
		message.setParams(new RoomMessageListContent.RoomMessageContent.Params());
		message.setType("msg");
		message.setContent(content);
		message.getParams().setSub_type("text");
		message.setUser_id(userProfile.getId());
		message.setNickname(userProfile.getNickname());
		message.setAvatar(userProfile.getPic_url());

		messageAdapter.addHistoryMessage(message);

		messageAdapter.refreshToEnd();
	}

	/**
	 * Adds the user's own face message to the end of the message list.
	 * 
	 * @param content
	 *            name of the face
	 */
	public void sendFaceMessage(String content) {
		RoomMessageListContent.RoomMessageContent message = new RoomMessageListContent.RoomMessageContent();
		message.setParams(new RoomMessageListContent.RoomMessageContent.Params());
		message.setType("msg");
		message.setContent(content);
		message.getParams().setSub_type("face");
		message.setUser_id(userProfile.getId());
		message.setNickname(userProfile.getNickname());
		message.setAvatar(userProfile.getPic_url());

		messageAdapter.addHistoryMessage(message);

		messageAdapter.refreshToEnd();
	}

	/**
	 * Shows a face with the sender's nick name sliding across the screen.
	 * 
	 * @param nickName
	 *            nick name of the sender
	 * @param content
	 *            name of the face, unknown names show the first face
	 */
	public void showFaceBubble(String nickName, String content) {
		int faceNumber = 0;
		// The bound of 10 matches FACE_NAMES. An unknown name falls back to index 0.
		for (int j = 0; j < 10; j++) {
			if (FACE_NAMES[j].equals(content)) {
				faceNumber = j;
				break;
			}
		}

		final View vchild = getLayoutInflater().inflate(
				R.layout.gardatra_live_room_face_item, null);
		ImageView image = (ImageView) vchild.findViewById(R.id.face_img);
		TextView textView = (TextView) vchild.findViewById(R.id.face_text);
		textView.setText(nickName);
		// faceNumber is 0..9, so AVATAR_DRAWABLE_IDS needs at least 10 entries in FACE_NAMES
		// order.
		image.setImageResource(AVATAR_DRAWABLE_IDS[faceNumber]);

		containerRelative.addView(vchild);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		vchild.setLayoutParams(params);
		// Slides from 100 px right of its spot to the screen-width offset to the left over 4 s.
		// fillAfter keeps it at the end position until hidden.
		TranslateAnimation animation = new TranslateAnimation(
				100,
				-AppHelper.calcWidthMinus(this, 0), 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(4000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The view is hidden now and handed to viewRemoveHandler a second later, rather
				// than detached inside the animation callback.
				vchild.setVisibility(View.GONE);
				vchild.clearAnimation();
				Message msg = viewRemoveHandler.obtainMessage();
				msg.obj = vchild;
				viewRemoveHandler.sendMessageDelayed(msg, 1000);
			}
		});

		vchild.startAnimation(animation);

		// The face sound is skipped when isOwnSoundRoom() is true.
		if (!isOwnSoundRoom()) {

			AppHelper.playEmojiSound(faceNumber);
		}
	}

	public void handleIncomingMessage(RoomMessageListContent.RoomMessageContent content) {
		// Null and the user's own messages are ignored.
		if (content == null) {
			return;
		}

		if (content.getUser_id().equals(userProfile.getId())) {
			return;
		}

		// Floating bubbles are shown only in portrait. In landscape only the member entry is
		// updated.
		if (!isLandscape()) {

			showFaceBubble(content.getNickname(), content.getContent());
		}

		// Makes sure a member entry exists before setting its last message, so entity is never
		// null below.
		RoomMemberListContent.RoomMember entity = null;
		if (!isMember(content.getUser_id())) {
			entity = new RoomMemberListContent.RoomMember();
			entity.setUser_id(content.getUser_id());
			entity.setAvatar(content.getAvatar());
			entity.setNickname(content.getNickname());
			entity.setCity(content.getCity());
			entity.setGender(content.getGender());
			addMember(entity);
		} else {
			entity = findMember(content.getUser_id());
		}

		entity.setMessageType(content.getParams().getSub_type());
		entity.setMessageContent(content.getContent());
	}

	public void addMember(RoomMemberListContent.RoomMember entity) {
		roomMembers.add(entity);
	}

	private boolean isMember(String userId) {
		for (RoomMemberListContent.RoomMember member : roomMembers) {
			if (member.getUser_id().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private boolean isOwner() {

		return userProfile.getId().equals(roomInfo.getUser_id());
	}

	/**
	 * Returns null when absent. Callers check isMember or add the member first.
	 */
	private RoomMemberListContent.RoomMember findMember(String userId) {
		for (RoomMemberListContent.RoomMember member : roomMembers) {
			if (member.getUser_id().equals(userId)) {
				return member;
			}
		}
		return null;
	}

	public int getMemberCapacity() {
		// Five slots per row, one fewer when the room counts as open. The default 2 rows give 10,
		// or 9 when open.
		int count = memberRows * 5;
		return isRoomOpen2() ? count - 1 : count;
	}

	public boolean isRoomOpen2() {
		// The host always counts as open. Others need is_open to be exactly "1".
		return isHost || roomInfo.getIs_open().equals("1");
	}

	public int getMemberCount() {
		return roomMembers.size();
	}

	public class ChannelListHolder {
		ArrayList<RoomChannelListContent.RoomChannel> channels = new ArrayList<RoomChannelListContent.RoomChannel>();
		String title = "";
	}

}
