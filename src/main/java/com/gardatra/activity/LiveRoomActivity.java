package com.gardatra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ChatBubble;
import com.gardatra.base.MusicPlayer;
import com.gardatra.base.ShareImageController;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.base.VoiceCallback;
import com.gardatra.content.RoomChannelListContent.RoomChannel;
import com.gardatra.content.RoomChannelListContent.RoomChannelListType;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent.RoomMember;
import com.gardatra.content.RoomMessageListContent.RoomMessageContent;
import com.gardatra.content.VideoInfoContent.VideoSourceItem;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.KeyboardLayout;
import com.gardatra.custom.RoomCreateDialog;
import com.gardatra.custom.RoomMemberDialog;
import com.gardatra.custom.RoomModifyNameDialog;
import com.gardatra.custom.RoomOnlineDialog;
import com.gardatra.custom.ShadeImageView;
import com.gardatra.custom.particleview.ParticleView;
import com.gardatra.image.ImageLoader;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;
import java.util.ArrayList;
import java.util.LinkedList;

import org.linphone.mediastream.DXMediastreamer;

public class LiveRoomActivity extends Activity implements VoiceCallback,
		RoomMemberDialog.RoomMemberListener, MediaPlayer.OnCompletionListener {

	private static final long FIVE_SECOND_DELAY = 5000;
	private static final long FIFTEEN_SECOND_DELAY = 15000;
	private static final long TWO_SECOND_DELAY = 2000;
	private static final int LIVE_USER_COUNT = 5;
	private static final String VIDEO_ITEM_TYPE = "video_item";
	private static final String EMPTY_STRING = "";
    private static final String MAX_COUNT_LABEL = "999";
	private static final String SOUND_SINGLE_ROOM_TYPE = "sound_single_room";
	private static final int MESSAGE_TYPE_0 = 0;
	private static final int MESSAGE_TYPE_1 = 1;
	private static final int MESSAGE_TYPE_2 = 2;
	private static final int MESSAGE_TYPE_3 = 3;
	private static final int MESSAGE_TYPE_4 = 4;
	private static final String CHANGE_ROOM_MSG = "change_room";
	private static final String CHANGE_ROOM_NAME_MSG = "change_room_name";
	private static final String CHANGE_AUTHORITY_MSG = "change_authority";
	private static final String CHANGE_ROOM_CHANNEL_MSG = "change_room_channel";
	private static final String JOIN_OR_QUIT_MSG = "join_or_quit";
	private static final String JOIN_MSG = "join";
	private static final String QUIT_MSG = "quit";
	private static final String VOTE_MSG = "vote";
	private static final String VOTE_UP_MSG = "vote_up";
	private static final String VOTE_DOWN_MSG = "vote_down";
	private static final String MSG_TYPE = "msg";
	private static final String TEXT_MSG_TYPE = "text";
	private static final String VOICE_MSG_TYPE = "voice";
	private static final String FACE_MSG_TYPE = "face";
	private static final String PIC_MSG_TYPE = "pic";
	private static final String MUSIC_MSG_TYPE = "music";
	private static final String FIRST_MSG_TYPE = "first_msg";
	private static final String COIN_CHANGE_MSG = "coin_change";
	private static final String SHARE_TO_PEOPLE_MSG = "share_to_people";
	private static final String SHARE_AVERAGE_MSG = "share_average";
	private static final String MY_VOICE_MSG = "my_voice";
	private static final String MY_VOICE_SENDING_MSG = "my_voice_sending";
	private static final String MY_VOICE_FAIL_MSG = "my_voice_fail";
	private static final int CODE_ZERO = 0;
	private static final int CODE_ONE = 1;
	private static final String TEXT_CONST_ONE = "分享了一首歌曲";
	private static final String TEXT_CONST_TWO = "分享了一张图片";

	private VideoView videoView;
	private RelativeLayout topPanel, bottomPanel2;
	private ImageView backButton;
	private LinearLayout bottomPanel3;
	private TextView roomName;
	private TextView channelNameView;
	private LinearLayout chooseSourceLayout;
	private ImageView chooseSourceIcon;
	private LinearLayout bottomLinear;
	private TextView bottomText;
	private RelativeLayout containerRelative;
	private RelativeLayout bottomBar;
	private ImageButton actionButton;
	private LinearLayout footerLinear;
	private TextView footerText;
	private LinearLayout footerLinear2;
	private ListView messageList;
	private View overlayView;
	private ImageView operationBg;
	private ImageView operationPercent;
	private RelativeLayout overlayLayout;
	private RelativeLayout leftVoteBar;
	private RelativeLayout overlayRelative3;
	private TextView overlayText;
	private TextView downCountView;
	private TextView channelNameText;
	private TextView coinNumText;
	private TextView joinCountText;
	private LinearLayout coinRoot;
	private ArrayList<RoomChannelListType> channelListTypes;
	private TextView chooseSourceName;
	private LinearLayout bottomBar2;
	private LinearLayout authorityButton;
	private LinearLayout contentLayout;
	private TextView alphaText;
	private TextView authorityTypeText;
	private ImageView authorityIcon;
	private LinearLayout gammaLinear;
	private TextView deltaText;
	private TextView epsilonText;
	private CircleAvatar avatarCircle;
	private LinearLayout avatarLinear;
	private RelativeLayout avatarRelative;
	private ShadeImageView coverImage;
	private ImageView backgroundImage;
	private RelativeLayout liveSoundSpeakRoot;
	private ImageView liveSoundWaveImage;
	private TextView liveSoundTimeText;
	private ImageButton leftButton;
	private ImageButton liveSoundAddMusicButton;
	private TextView liveSoundProgressText;
	private RelativeLayout liveSoundListenRoot;
	private CircleAvatar avatarCircle2;
	private ImageView liveSoundListenAnim;
	private LinearLayout liveLayout;
	// 播放器UI
	private MediaController mediaController;
	// 最大音量
	private int maxVolume;
	// 手势检测
	private GestureDetector gestureDetector;
	private LinearLayout bottomLinearLayout;
	private AudioManager audioManager;
	// 房间信息
	private RoomInfoContent roomInfo;

	private boolean destroyed = false;
	private BitmapFileCache displayOptions = new BitmapFileCache();
	private LinearLayout controlBar = null;
	private ImageButton emojiButton = null;
	private ImageButton shareButton = null;
	private ImageButton giftButton = null;
	private ImageButton closeButton = null;
	private LinearLayout bottomPanel = null;
	private LinearLayout inputLayout = null;
	private Button changeWordsInputButton = null;
	private Button changeVoiceInputButton = null;
	private Button faceButton = null;
	private LinearLayout speakButton = null;
	private TextView nameView = null;
	private EditText inputEdit = null;
	private RelativeLayout expandedPanel = null;
	private LinearLayout collapsedPanel = null;
	// 声音录制类
	private VoiceRecorder voiceRecorder = null;
	private UserProfile userProfile = null;
	// 键盘布局
	private KeyboardLayout keyboardLayout = null;
	private ShareImageController deviceInfo = null;
	private ArrayList<RoomMember> roomMembers = new ArrayList<RoomMember>();
	private String videoUrl = "";
	// 房间id
	private String roomId = "";
	// 视频Id
	private String videoId = "";
	// 视频类型
	private String intentType = "";
	private String roomTitle = "";
	private boolean isHost = false;
	private float videoRatio = 0.0f;
	private String lastMessageId = "";
	private long lastUpdateTime = 0;
	// 头像显示行数，默认是2行
	private int memberRows = 2;
	private String musicUrl = "";
	private int lastFocusIndex = Integer.MIN_VALUE;
	private ChatBubble shareHelper = null;
	private RelativeLayout contentLayout2 = null;
	private RoomMemberDialog channelDialog = null;
	private RoomModifyNameDialog popupWindow = null;
	private RoomOnlineDialog giftDialog = null;
	private RoomCreateDialog customDialog = null;
	private Dialog dialog = null;
	// 声音队列
	private LinkedList<RoomMessageContent> pendingMessages = new LinkedList<RoomMessageContent>();
	private LinkedList<RoomMessageContent> faceMessages = new LinkedList<RoomMessageContent>();
	// 头像队列
	private LinkedList<RoomMessageContent> pendingAvatarMessages = new LinkedList<RoomMessageContent>();
	private boolean isSending = false;
	private MessageAdapter messageAdapter = new MessageAdapter();
	private ImageShareTask imageTask = null;
	private ParticleView particleView = null;
	private int lastVolume = -1;
	private float lastBrightness = -1;
	private VideoSourceItem currentSource = null;

	public static final int DEFAULT_WHAT = 0;
	public static final int MODE_FULLSCREEN = 1;
	public static final int MODE_AUDIO = 2;
	public static final int SOURCE_TYPE_3 = 3;
	// "youku"
	public static final String SOURCE_YOUKU = "youku";
	// "tudou"
	public static final String TUDOU_SITE = "tudou";
	// "qiyi"
	public static final String SOURCE_QIYI = "qiyi";
	// "qq"
	public static final String QQ_SITE = "qq";
	// "sohu"
	public static final String SOHU_SITE = "sohu";
	// "pplive"
	public static final String PPLIVE_SITE = "pplive";
	// "pptv"
	public static final String SOURCE_PPTV = "pptv";
	public static final String SOURCE_CACHE = "cache";
	public static final int DEFAULT_SOURCE = 0;
	public static final int SOURCE_FLAG_1 = 1;
	public static final String TEMP_UPLOAD_FILE_NAME = "temp_upload.jpg";
	public static final int[] AVATAR_LAYOUT_IDS = new int[] { R.id.avatar_layout_1, R.id.avatar_layout_2, R.id.avatar_layout_3, R.id.avatar_layout_4, R.id.avatar_layout_5, R.id.avatar_layout_6, R.id.avatar_layout_7, R.id.avatar_layout_8, R.id.avatar_layout_9, R.id.avatar_layout_10 };
	// 头像类型
	public static final int[] AVATAR_DRAWABLE_IDS = new int[] { R.drawable.avatar_love, R.drawable.avatar_dislike, R.drawable.avatar_happy, R.drawable.avatar_jiangyou, R.drawable.avatar_shocked, R.drawable.avatar_sad, R.drawable.avatar_angry, R.drawable.avatar_moved, R.drawable.avatar_cheer, R.drawable.avatar_admire, };
	// android表情名
	public static final String[] FACE_NAMES = new String[] { "like", "dislike", "happy", "jiangyou", "shocked", "sad", "angry", "moved", "cheer", "admire" };
	// user头像
	public static final int[] LIVE_USER_IDS = new int[] { R.id.live_user_1, R.id.live_user_2, R.id.live_user_3, R.id.live_user_4, R.id.live_user_5 };
	public static final int[] LIVE_USER_CIRCLE_IDS = new int[] { R.id.live_user_circle_1, R.id.live_user_circle_2, R.id.live_user_circle_3, R.id.live_user_circle_4, R.id.live_user_circle_5 };
	public static final int[] LIVE_USER_LAYOUT_IDS = new int[] { R.id.live_user_layout_1, R.id.live_user_layout_2, R.id.live_user_layout_3, R.id.live_user_layout_4, R.id.live_user_layout_5 };
	public static final int[] LIVE_USER_TEXT_IDS = new int[] { R.id.live_user_text_1, R.id.live_user_text_2, R.id.live_user_text_3, R.id.live_user_text_4, R.id.live_user_text_5 };

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Once destroyed is set, the message is dropped without re-posting, which ends this
			// loop; the other polling handlers stop the same way.
			if (!destroyed) {
				if (!pendingMessages.isEmpty() && !isSending) {
					if (pendingMessages.size() > 20) {
						// Only the newest 20 queued voice messages are kept, so a burst cannot
						// back up playback; with 25 queued, the first 5 are dropped before
						// anything plays.
						pendingMessages.removeAll(pendingMessages.subList(0, pendingMessages.size() - 20));
					}
					RoomMessageContent message = pendingMessages.get(0);
					// In landscape the voice is not played, but the message is still removed
					// below, so voices that arrive while the screen is turned are skipped for
					// good.
					if (!isLandscape()) {
						voiceRecorder.playRemote(message.getFile_url(), message);
					}
					pendingMessages.removeFirst();
				}
				// The loop re-posts itself every 200 ms (2000 - 1800) for as long as the activity
				// is not destroyed, so one message posted elsewhere keeps the queue draining.
				messageHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, TWO_SECOND_DELAY - 1800);
				super.handleMessage(msg);
			}
		}
	};
	private Handler chatHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!destroyed) {
				if (!faceMessages.isEmpty()) {
					if (faceMessages.size() > 20) {
						faceMessages.removeAll(faceMessages.subList(0, faceMessages.size() - 20));
					}
					RoomMessageContent message = faceMessages.get(0);
					handleIncomingMessage(message);
					faceMessages.removeFirst();
				}
				// The face queue is drained at one message per second (2000 - 1000).
				chatHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, TWO_SECOND_DELAY - 1000);
				super.handleMessage(msg);
			}
		}
	};
	private Handler avatarHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!destroyed) {
				if (!pendingAvatarMessages.isEmpty()) {
					if (pendingAvatarMessages.size() > 20) {
						pendingAvatarMessages.removeAll(pendingAvatarMessages.subList(0, pendingAvatarMessages.size() - 20));
					}
					// While imageTask is non-null, the head of the queue stays put and is retried
					// on the next tick, so an in-flight image task is never overwritten.
					if (imageTask == null) {
						RoomMessageContent message = pendingAvatarMessages.get(0);
						ImageLoader.getInstance().display(message.getFile_url(), coverImage, null, displayOptions);
						ImageLoader.getInstance().display(message.getFile_url(), backgroundImage, null, displayOptions);
						ImageLoader.getInstance().display(message.getAvatar(), avatarCircle2, AppCache.getAvatarNullBitmap(), displayOptions);
						avatarCircle2.setVisibility(View.VISIBLE);
						pendingAvatarMessages.removeFirst();
					}
				}
				// The avatar queue advances every 4 seconds (5000 - 1000), so each shared image
				// stays on screen at least that long.
				avatarHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, FIVE_SECOND_DELAY - 1000);
				super.handleMessage(msg);
			}
		}

	};
	/**
	 * A heartbeat is started once per message and nothing here re-posts it, so each further
	 * refresh needs a new message.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!destroyed) {
				new HeartbeatTask().execute();
				super.handleMessage(msg);
			}
		}
	};
	private Handler viewRemoveHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.obj must hold a View, and it is removed from containerRelative only; views added
			// to other parents are not affected.
			View view = (View) msg.obj;
			containerRelative.removeView(view);
			super.handleMessage(msg);
		}
	};

	/**
	 * Set before posting -2 to request the expanded face panel. It is consumed, and reset, by that
	 * message.
	 */
	private boolean faceInputPending = false;
	// 调整底部输入栏的高度及展开、收起的面板
	private Handler panelHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The what codes used here: -2 applies the pending face-input state, -3 sets a 96dp
			// bar with the collapsed panel, and -4 expands to 256dp unless already expanded.
			if (msg.what == -2) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlBar.getLayoutParams();
				if (faceInputPending) {
					params.height = AppHelper.dpToPx(256.0f);
					expandedPanel.setVisibility(View.VISIBLE);
					collapsedPanel.setVisibility(View.GONE);
				} else {
					params.height = AppHelper.dpToPx(56.0f);
					expandedPanel.setVisibility(View.GONE);
					collapsedPanel.setVisibility(View.VISIBLE);
				}
				controlBar.setLayoutParams(params);
				// The flag is cleared after each -2, so the next -2 collapses the bar unless
				// faceInputPending is set again before it.
				faceInputPending = false;
			} else if (msg.what == -3) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlBar.getLayoutParams();
				params.height = AppHelper.dpToPx(96.0f);
				controlBar.setLayoutParams(params);
				expandedPanel.setVisibility(View.GONE);
				collapsedPanel.setVisibility(View.VISIBLE);
			} else if (msg.what == -4) {
				// Returns before calling super when already expanded, so a repeated -4 leaves the
				// layout untouched.
				if (expandedPanel.getVisibility() == View.VISIBLE) {
					return;
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlBar.getLayoutParams();
				params.height = AppHelper.dpToPx(256.0f);
				controlBar.setLayoutParams(params);
				expandedPanel.setVisibility(View.VISIBLE);
				collapsedPanel.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};

	private Handler particleHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			particleView.clearParticleSystem();
			super.handleMessage(msg);
		}
	};
	// 播放时进度
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A what of -1 hides the progress text and resets it to 0%. Any other what is shown as
			// a percentage as is, so senders must pass 0–100.
			if (msg.what == -1) {
				liveSoundProgressText.setVisibility(View.INVISIBLE);
				liveSoundProgressText.setText("0%");
			} else {
				liveSoundProgressText.setVisibility(View.VISIBLE);
				liveSoundProgressText.setText(msg.what + "%");
			}
			super.handleMessage(msg);
		}
	};
	private TimerHandler elapsedTimer = null;
	private Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			overlayLayout.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// finish() is called only when handleFinishRequest returns false.
			if (!IkanUtils.handleFinishRequest(LiveRoomActivity.this)) {
				finish();
			}
			super.handleMessage(msg);
		}
	};
	private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An outgoing call pauses the background music. On a phone-state change, the music
			// resumes only when the call state is idle and pauses while ringing or off-hook.
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				if (bgmPlayer != null) {
					bgmPlayer.pause();
				}
			} else {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (manager.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (bgmPlayer != null) {
						bgmPlayer.play();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (bgmPlayer != null) {
						bgmPlayer.pause();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (bgmPlayer != null) {
						bgmPlayer.pause();
					}
					break;
				default:
					break;
				}
			}

		}
	};
	private MusicPlayer bgmPlayer;
	private boolean isMuted = false;
	private HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();
	public class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only state 0 and state 1 are acted on. A missing extra or any other value leaves the
			// stream setting unchanged.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					DXMediastreamer.a().a(false);
				} else if (intent.getIntExtra("state", 0) == 1) {
					DXMediastreamer.a().a(true);
				}
			}
		}
	}
	private boolean isTouchEnabled = true;
	private boolean isFullscreen = false;
	private long lastVoteTime = 0;
	private int savedMediaVolume = 0;
	private int savedVoiceVolume = 0;
	private int coinCount = 0;
	private Handler hideOverlayHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			overlayView.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Keeps the screen on for the whole time the room is in the foreground.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Resize mode lets the input bar move above the soft keyboard, and the keyboard stays
		// hidden on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		IkanUtils.ensureUserProfile(getApplicationContext());
		userProfile = AppCache.getCurrentUser();
		int maxWidth = AppHelper.calcWidthMinus(this, 0);
		int mazHeight = AppHelper.calcHeightMinus(this, 0);
		float aspectRatio = (mazHeight / (float) maxWidth);
		// Taller screens get two rows of avatars and others get one. For example, 1920/1080 ≈ 1.78
		// gives 2 rows, 1280/800 = 1.6 gives 2 rows, and 960/640 = 1.5 gives 1 row, because of the
		// 1.5001 threshold.
		memberRows = (aspectRatio > 1.5001f) ? 2 : 1;
		setContentView(R.layout.gardatra_live_room_activity);
		Intent intent = getIntent();
		// The extra keys must match the launching intent exactly. A missing extra replaces the ""
		// default with null.
		roomId = intent.getStringExtra("INTENT_ROOM_ID_KEY");
		videoId = intent.getStringExtra("INTENT_VIDEO_ID_KEY");
		intentType = intent.getStringExtra("INTENT_VEDIO_TYPE_KEY");

		initViews();
		deviceInfo = new ShareImageController(this,
				emojiButton, shareButton,
				closeButton, giftButton);
		deviceInfo.setQqImages(R.drawable.android_room_qqzone_off,
				R.drawable.android_room_qqzone_on);
		deviceInfo.setRenrenImages(R.drawable.android_room_renren_off,
				R.drawable.android_room_renren_on);
		deviceInfo.setSinaImages(R.drawable.android_room_sina_off,
				R.drawable.android_room_sina_on);
		deviceInfo.setTencentImages(R.drawable.android_room_tencent_off,
				R.drawable.android_room_tencent_on);
		// 最大音量
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		gestureDetector = new GestureDetector(this, new EdgeSwipeListener());
		// With a live URL the user joins as a viewer, with fullscreen exited, and only room info
		// is loaded. Otherwise the audio-only layout is shown and the room is loaded by video id
		// and type.
		if (hasLiveUrl()) {
			isHost = false;
			exitFullscreen();
			new RoomInfoLoader().execute();
		} else {
			showAudioOnlyLayout();
			new RoomLoadTask(videoId, intentType).execute();
		}
		// The 6 is passed to VoiceRecorder as is. The recorder binds to keyboardLayout, so
		// initViews() must have run first.
		voiceRecorder = new VoiceRecorder(this, 6);
		voiceRecorder.setCallback(this);
		voiceRecorder.bindView(savedInstanceState, keyboardLayout);
		shareHelper = new ChatBubble(this, contentLayout2);
		// Only PHONE_STATE is registered here, so the receiver's NEW_OUTGOING_CALL branch runs
		// only if that action is delivered by another registration.
		registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
	}

	/**
	 * True only after room info has loaded, the room is a single sound room, and its owner id
	 * equals the current user's id.
	 */
	private boolean isOwnSoundRoom() {
		return roomInfo != null && roomInfo.getType().equals(SOUND_SINGLE_ROOM_TYPE) && roomInfo.getUser_id().equals(userProfile.getId());
	}

	public class ChannelListHolder {
		ArrayList<RoomChannel> channels = new ArrayList<RoomChannel>();
		String title = "";
	}

	// 横屏时，在屏幕左右两侧五分之一的区域内竖向滑动
	private class EdgeSwipeListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean handled;
			if (!isLandscape()) {
				handled = super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				float startX = e1.getX();
				float startY = e1.getY();
				int currentY = (int) e2.getRawY();
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				// On a 1920-wide display, the right zone starts past x = 1536 and the left zone
				// ends at x = 384.
				if (startX > width * 4.0 / 5.0) {
					onRightEdgeScroll((startY - currentY) / height);
				} else if (startX < width / 5.0) {
					onLeftEdgeScroll((startY - currentY) / height);
				}
				handled = super.onScroll(e1, e2, distanceX, distanceY);
			}
			return handled;
		}
	}

	// 每秒刷新一次已用时间（分:秒）
	private class TimerHandler extends Handler {
		private int seconds = 0;

		@Override
		public void handleMessage(android.os.Message msg) {
			// The counter is incremented before formatting, so the first tick shows 00:01. For
			// example, 125 s shows 02:05, and from 100 minutes on the minutes field grows to three
			// digits.
			seconds++;
			int minutes = seconds / 60;
			int remainSeconds = seconds % 60;
			liveSoundTimeText.setText(String.format("%02d:%02d", minutes, remainSeconds));
			sendEmptyMessageDelayed(0, 1000L);
		}
	}

}
