/*
 * Runs one live room. With a room id from the intent, RoomInfoLoader joins that room; without one,
 * RoomLoadTask creates a room for the given video or channel and makes the user its host. Once
 * roomInfo is set, video rooms resolve a source URL and play it in a Vitamio VideoView, and
 * single-voice rooms send or receive audio through DXMediastreamer. A HeartbeatTask polls room
 * messages every five seconds through refreshHandler, and processMessageList routes them to the
 * vote bar, the coin and member counts, roomMembers and MessageAdapter; voice, face and picture
 * messages go into queues that three Handlers drain one item per tick. Text, faces, songs,
 * pictures and votes are sent by AsyncTasks, and the recorder reports uploads and playback through
 * the VoiceCallback methods. The destroyed flag, set in onPause and cleared in onResume, stops and
 * restarts all of these loops.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.file.MessageBoxContent;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ChatBubble;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.MusicPlayer;
import com.gardatra.base.SettingsStore;
import com.gardatra.base.ShareImageController;
import com.gardatra.base.VoiceCallback;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.box.BoxDialog;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CommentResult;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.content.LiveInfoContent;
import com.gardatra.content.QuitLiveRoomContent;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.RoomChannelListContent.RoomChannel;
import com.gardatra.content.RoomChannelListContent.RoomChannelListType;
import com.gardatra.content.RoomContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.content.RoomMemberListContent.RoomMember;
import com.gardatra.content.RoomMessageListContent;
import com.gardatra.content.RoomMessageListContent.RoomMessageContent;
import com.gardatra.content.VideoInfoContent;
import com.gardatra.content.VideoInfoContent.BigScreenItem;
import com.gardatra.content.VideoInfoContent.VideoSourceItem;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.KeyboardLayout;
import com.gardatra.custom.RoomCreateDialog;
import com.gardatra.custom.RoomMemberDialog;
import com.gardatra.custom.RoomModifyNameDialog;
import com.gardatra.custom.RoomOnlineDialog;
import com.gardatra.custom.ShadeImageView;
import com.gardatra.custom.particleview.CoinParticleSystem;
import com.gardatra.custom.particleview.ParticleView;
import com.gardatra.download.OfflineDownloadManager;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;
import com.gardatra.net.HttpStatusException;
import com.gardatra.net.HttpUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;
import net.chilicat.m3u8.ParseException;

import org.linphone.mediastream.DXMediastreamer;

/**
 * 直播间Activity
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class LiveRoomActivity extends Activity implements VoiceCallback,
		RoomMemberDialog.RoomMemberListener, MediaPlayer.OnCompletionListener {

	// TWO_SECOND_DELAY and FIVE_SECOND_DELAY reach the queue handlers only after a subtraction, so
	// those handlers tick every 200 ms, 1 s and 4 s rather than at the named periods.
	private static final long FIVE_SECOND_DELAY = 5000;
	private static final long FIFTEEN_SECOND_DELAY = 15000;
	private static final long TWO_SECOND_DELAY = 2000;
	private static final int LIVE_USER_COUNT = 5;
	private static final String VIDEO_ITEM_TYPE = "video_item";
	private static final String EMPTY_STRING = "";
    private static final String MAX_COUNT_LABEL = "999";
	// isOwnSoundRoom reads this constant. onResume, RoomLoadTask, RoomInfoLoader and setIntentType
	// compare against the same text written as a literal, so all of them must agree for
	// single-voice rooms to be recognised.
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
	// Matches the prefix MusicLoadTask writes before a colon, the artist and the bracketed song
	// name when a picked song is shared.
	private static final String TEXT_CONST_ONE = "分享了一首歌曲";
	// Matches the caption ImageShareTask sends with every uploaded picture.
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
	// Filled only when ChannelListLoader succeeds. ChannelGalleryAdapter pages through it, and a
	// null or empty list makes that adapter report zero pages.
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

	// Set in onPause and cleared in onResume. The message, chat, avatar and refresh handlers check
	// it on each tick; while it is true they neither act nor reschedule, which ends their loops,
	// so onResume must post them again.
	private boolean destroyed = false;
	// Bitmap cache handed to ImageLoader for avatars and room pictures. refreshOwnerControls and
	// loadOwnerInfo first ask it for a bitmap by URL and call ImageLoader only on a miss.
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
	// Re-read from AppCache in onCreate and onResume. The send action and several doInBackground
	// bodies test it for null; the other readers call its getters directly.
	private UserProfile userProfile = null;
	// 键盘布局
	private KeyboardLayout keyboardLayout = null;
	// Owns the four sync toggle buttons. CommentTask sends its four is*Bound flags with every
	// message, and onResume reloads its profile.
	private ShareImageController deviceInfo = null;
	// Members seen so far. addMember appends to it as join, chat, face and vote messages arrive,
	// and MemberListLoadTask replaces it wholesale. Lookups by user id are linear scans that
	// return the first match. addMember does no duplicate check, so its callers test isMember or
	// getRoomMember first.
	private ArrayList<RoomMember> roomMembers = new ArrayList<RoomMember>();
	private String videoUrl = "";
	// 房间id
	private String roomId = "";
	// 视频Id
	private String videoId = "";
	// 视频类型
	private String intentType = "";
	// Seeds the music and picture searches. It is set by the host's rename dialog, by a
	// change_room_name message, by RoomSettingTask with a title, and by initRoomView when the room
	// name is not the default one.
	private String roomTitle = "";
	// Set to true after RoomLoadTask creates a room, or after RoomInfoLoader finds that the user
	// owns the room. It selects the owner controls in refreshOwnerControls and restoreLayout.
	// handleChangeRoom reloads the room on a channel change only while it is false.
	private boolean isHost = false;
	// Width over height, read from VideoView once a stream is prepared. 0 means not known yet, and
	// the layout methods then fall back to screen-based heights instead of dividing by it.
	private float videoRatio = 0.0f;
	// Cursor for HeartbeatTask. Empty means no batch has been processed yet, which makes the next
	// request a first request. processMessageList moves it to the created_microtime of a first_msg
	// entry and then of the last entry in each batch.
	private String lastMessageId = "";
	// Owner's playing position in ms, as reported on join. A positive value makes PlaybackStarter
	// offer a sync to guests in video rooms. Either choice in that dialog resets it to 0, so the
	// offer is made once.
	private long lastUpdateTime = 0;
	// 头像显示行数，默认是2行
	private int memberRows = 2;
	// Collected while one batch is processed: processMessageList clears it first, each music
	// message overwrites it, and after the loop one MusicLoadTask runs for the value that remains.
	// Only the last song of a batch is loaded.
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
	// Face messages from other users, waiting for chatHandler. That handler takes one per second
	// and hands it to handleIncomingMessage.
	private LinkedList<RoomMessageContent> faceMessages = new LinkedList<RoomMessageContent>();
	// 头像队列
	private LinkedList<RoomMessageContent> pendingAvatarMessages = new LinkedList<RoomMessageContent>();
	// True from onPlayStarted to onPlayStopped. While it is set, messageHandler does not start the
	// next queued voice, so clips play one at a time.
	private boolean isSending = false;
	private MessageAdapter messageAdapter = new MessageAdapter();
	// Non-null while a picture upload runs; ImageShareTask.onPostExecute clears it. While it is
	// set, the photo button only shows a toast, and avatarHandler holds back queued picture
	// messages so the user's own picture stays on screen.
	private ImageShareTask imageTask = null;
	private ParticleView particleView = null;
	// -1 marks that the current swipe has not read its starting volume yet. The first adjustVolume
	// call of a swipe captures that volume, and resetGestureState puts -1 back when the finger
	// lifts.
	private int lastVolume = -1;
	// Same sentinel role for brightness. It is negative until the first adjustBrightness call of a
	// swipe, then holds the starting level that each later step of that swipe is added to.
	private float lastBrightness = -1;
	// Clone of the chosen source. Its video_type, 0 to 3, decides which of its URLs
	// getCurrentVideoUrl returns. It is null when the room has no phone videos.
	private VideoSourceItem currentSource = null;

	// The what value used by the self-posting handler loops, so removeMessages(DEFAULT_WHAT)
	// cancels a tick that is still pending.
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
	// The ten face buttons. bindFaceButtons tags each with its index, and that index selects
	// FACE_NAMES[i] to send and AVATAR_DRAWABLE_IDS[i] to draw, so the three arrays must keep the
	// same length and order.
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

	// Drains pendingMessages. Each tick keeps only the newest 20 entries, plays the oldest through
	// voiceRecorder unless the screen is landscape, and removes it whether or not it was played.
	// It then posts itself again after 2000 - 1800 = 200 ms, so it stops only when destroyed is
	// true and must be restarted by onResume.
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!destroyed) {
				if (!pendingMessages.isEmpty() && !isSending) {
					// Keeps the 20 newest: with 25 queued, subList(0, 5).clear() drops the five
					// oldest and leaves indexes 0 to 19.
					if (pendingMessages.size() > 20) {
						pendingMessages.subList(0, pendingMessages.size() - 20).clear();
					}
					RoomMessageContent message = pendingMessages.get(0);
					if (!isLandscape()) {
						voiceRecorder.playRemote(message.getFile_url(), message);
					}
					pendingMessages.removeFirst();
				}
				messageHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, TWO_SECOND_DELAY - 1800);
				super.handleMessage(msg);
			}
		}
	};
	// Face-message loop, like messageHandler but without the isSending guard and with a period of
	// 2000 - 1000 = 1000 ms. Each tick hands at most one face to handleIncomingMessage.
	private Handler chatHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!destroyed) {
				if (!faceMessages.isEmpty()) {
					if (faceMessages.size() > 20) {
						faceMessages.subList(0, faceMessages.size() - 20).clear();
					}
					RoomMessageContent message = faceMessages.get(0);
					handleIncomingMessage(message);
					faceMessages.removeFirst();
				}
				chatHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, TWO_SECOND_DELAY - 1000);
				super.handleMessage(msg);
			}
		}
	};
	// Picture-message loop, ticking every 5000 - 1000 = 4000 ms. While imageTask runs it leaves
	// the queue untouched. Otherwise it shows the oldest picture as cover and background and the
	// sender's avatar in avatarCircle2, then drops that picture.
	private Handler avatarHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!destroyed) {
				if (!pendingAvatarMessages.isEmpty()) {
					if (pendingAvatarMessages.size() > 20) {
						pendingAvatarMessages.subList(0, pendingAvatarMessages.size() - 20).clear();
					}
					if (imageTask == null) {
						RoomMessageContent message = pendingAvatarMessages.get(0);
						ImageLoader.getInstance().display(message.getFile_url(), coverImage, null, displayOptions);
						ImageLoader.getInstance().display(message.getFile_url(), backgroundImage, null, displayOptions);
						ImageLoader.getInstance().display(message.getAvatar(), avatarCircle2, AppCache.getAvatarNullBitmap(), displayOptions);
						avatarCircle2.setVisibility(View.VISIBLE);
						pendingAvatarMessages.removeFirst();
					}
				}
				avatarHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, FIVE_SECOND_DELAY - 1000);
				super.handleMessage(msg);
			}
		}

	};
	// Starts one HeartbeatTask per message. The task posts this handler again 5 s after it
	// finishes, so the poll loop keeps itself going. Callers call removeMessages before
	// sendEmptyMessage, which drops any tick still waiting.
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!destroyed) {
				new HeartbeatTask().execute();
				super.handleMessage(msg);
			}
		}
	};
	// Removes a finished face bubble, passed in msg.obj, from containerRelative. showFaceBubble
	// posts it one second after the slide animation ends.
	private Handler viewRemoveHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			View view = (View) msg.obj;
			containerRelative.removeView(view);
			super.handleMessage(msg);
		}
	};

	// Set by the face button when the keyboard state is not -2. The next -2 message to
	// panelHandler then opens the face panel instead of collapsing the bar, and clears this flag.
	private boolean faceInputPending = false;
	// 调整底部输入栏的高度及展开、收起的面板
	private Handler panelHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.what is a panel command. -2 sizes the bar to 256 dp with the face panel when
			// faceInputPending is set, and otherwise to the 56 dp collapsed bar. -3 sets the
			// collapsed bar at 96 dp. -4 opens the face panel at 256 dp unless it is already
			// visible.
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
				// Cleared here, so a pending face request affects only the next -2 message.
				faceInputPending = false;
			} else if (msg.what == -3) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlBar.getLayoutParams();
				params.height = AppHelper.dpToPx(96.0f);
				controlBar.setLayoutParams(params);
				expandedPanel.setVisibility(View.GONE);
				collapsedPanel.setVisibility(View.VISIBLE);
			} else if (msg.what == -4) {
				// If the face panel is already open, the height is left as it is.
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
			// Posted 5 s after handleShareMessage starts a coin shower.
			particleView.clearParticleSystem();
			super.handleMessage(msg);
		}
	};
	// 播放时进度
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// what -1 hides the label and resets it to 0%. Any other what is shown as a
			// percentage, so 42 shows "42%". ImageShareTask sends 0 first, passes this handler to
			// the picture upload, and sends -1 when the upload is done.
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
	// Created by the first startSoundWave and kept afterwards, so its seconds count carries on
	// across stop and start. onDestroy clears it.
	private TimerHandler elapsedTimer = null;
	// Hides the vote overlay. showOverlay posts it 5 s ahead, and a tap on the overlay or on the
	// touch layer sends it at once.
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
			// finish() is skipped only when handleFinishRequest returns true.
			if (!IkanUtils.handleFinishRequest(LiveRoomActivity.this)) {
				finish();
			}
			super.handleMessage(msg);
		}
	};
	// Registered in onCreate for PHONE_STATE and removed in onDestroy. While the phone rings or a
	// call is active it pauses the background song, and it resumes the song when the phone goes
	// idle. With no song loaded, bgmPlayer is null and nothing happens.
	private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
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
	// Background song player. It stays null until playBgm first gets a usable URL; each later song
	// releases the previous player before loading.
	private MusicPlayer bgmPlayer;
	// False until a buffering update at or above 50% first starts playback in playVideo. Once it
	// is true, later updates pause playback below 10% and resume it at 50% instead of starting it.
	// playVideo resets it for every new stream.
	private boolean isMuted = false;
	// Registered in onResume and unregistered in onPause. The two calls must stay paired, because
	// unregisterReceiver throws for a receiver that is not registered.
	private HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();
	public class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a state extra of exactly 0 or 1 changes routing: 0 calls routeAudio(false) and
			// 1 calls routeAudio(true). Intents without the extra, and any other value, are
			// ignored.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					DXMediastreamer.getInstance().routeAudio(false);
				} else if (intent.getIntExtra("state", 0) == 1) {
					DXMediastreamer.getInstance().routeAudio(true);
				}
			}
		}
	}
	// True only until the end of the first onResume. onCreate has already started loading, so that
	// first resume skips the restart block. Every later resume sees false and restarts audio or
	// video and the poll loop.
	private boolean isTouchEnabled = true;
	// Set after any non-cancelled activity result, so that the following onResume does not replay
	// the video. onResume clears it again.
	private boolean isFullscreen = false;
	// Time of the last successful vote. Both vote buttons refuse a new vote within 15000 ms of it;
	// a failed vote leaves it unchanged.
	private long lastVoteTime = 0;
	// Media volume saved by onRecordStart or onPlayStarted and put back by onRecordFinished or
	// onPlayStopped. Both pairs share this one field.
	private int savedMediaVolume = 0;
	// Voice-call volume saved for the length of a recording and restored by onRecordFinished.
	private int savedVoiceVolume = 0;
	private int coinCount = 0;
	// Hides the volume and brightness overlay. resetGestureState schedules it 500 ms after a
	// finger lifts.
	private Handler hideOverlayHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			overlayView.setVisibility(View.GONE);
		}
	};

	// Locks the screen to portrait, keeps it on, reads the user and the three intent extras,
	// builds the views, then either joins or creates a room.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The window resizes with the keyboard and starts with it hidden. KeyboardLayout's state
		// changes then drive panelHandler.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		IkanUtils.ensureUserProfile(getApplicationContext());
		userProfile = AppCache.getCurrentUser();
		int maxWidth = AppHelper.calcWidthMinus(this, 0);
		int mazHeight = AppHelper.calcHeightMinus(this, 0);
		float aspectRatio = (mazHeight / (float) maxWidth);
		// The screen's shape picks one or two avatar rows: 1920 by 1080 gives 1.78 and two rows,
		// 1024 by 768 gives 1.33 and one row.
		memberRows = (aspectRatio > 1.5001f) ? 2 : 1;
		setContentView(R.layout.gardatra_live_room_activity);
		Intent intent = getIntent();
		// Any of these extras may be missing; hasLiveUrl treats a null or empty room id as the
		// create path.
		roomId = intent.getStringExtra("INTENT_ROOM_ID_KEY");
		videoId = intent.getStringExtra("INTENT_VIDEO_ID_KEY");
		intentType = intent.getStringExtra("INTENT_VEDIO_TYPE_KEY");

		// The views must exist before ShareImageController takes the four sync buttons looked up
		// in initViews.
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
		// A room id means joining an existing room. Without one, RoomLoadTask creates a room from
		// videoId and intentType.
		if (hasLiveUrl()) {
			isHost = false;
			exitFullscreen();
			new RoomInfoLoader().execute();
		} else {
			showAudioOnlyLayout();
			new RoomLoadTask(videoId, intentType).execute();
		}
		// The load tasks started above post their results on the main thread after onCreate
		// returns, so the recorder is in place by then.
		voiceRecorder = new VoiceRecorder(this, 6);
		voiceRecorder.setCallback(this);
		voiceRecorder.bindView(savedInstanceState, keyboardLayout);
		shareHelper = new ChatBubble(this, contentLayout2);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
	}

	// True only for a single-voice room that the current user owns. showFaceBubble plays no face
	// sound when it is true.
	private boolean isOwnSoundRoom() {
		return roomInfo != null && roomInfo.getType().equals(SOUND_SINGLE_ROOM_TYPE) && roomInfo.getUser_id().equals(userProfile.getId());
	}

	// One gallery page built by ChannelGalleryAdapter.getItem: up to 12 channels of one type, plus
	// that type's name.
	public class ChannelListHolder {
		ArrayList<RoomChannel> channels = new ArrayList<RoomChannel>();
		String title = "";
	}

	// 横屏时，在屏幕左右两侧五分之一的区域内竖向滑动
	private class EdgeSwipeListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean handled;
			// In portrait, scrolling gets only the default handling.
			if (!isLandscape()) {
				handled = super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				float startX = e1.getX();
				float startY = e1.getY();
				int currentY = (int) e2.getRawY();
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				// Only swipes that start in the outer fifths act. On a display 1280 px wide, x
				// above 1024 changes volume and x below 256 changes brightness. The amount is the
				// upward travel as a fraction of display height, so 180 px up on a 720 px height
				// gives 0.25.
				if (startX > width * 4.0 / 5.0) {
					adjustVolume((startY - currentY) / height);
				} else if (startX < width / 5.0) {
					adjustBrightness((startY - currentY) / height);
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
			// After 125 ticks the label reads 02:05. The handler posts itself again each second
			// until stopSoundWave or onDestroy removes message 0.
			seconds++;
			int minutes = seconds / 60;
			int remainSeconds = seconds % 60;
			liveSoundTimeText.setText(String.format("%02d:%02d", minutes, remainSeconds));
			sendEmptyMessageDelayed(0, 1000L);
		}
	}

    private LinearLayout containerLayout;

    private LinearLayout holderLayout;

    // Looks up the views of the main layout and wires their listeners. It must run before anything
    // reads those fields, and it ends with initViews2 and bindFaceButtons.
    private void initViews() {
        bottomLinearLayout = (LinearLayout)findViewById(R.id.wait_loading1);
        TextView text = (TextView)findViewById(R.id.wait_loading_text);
        text.setTextColor(Color.WHITE);

        keyboardLayout = (KeyboardLayout)findViewById(R.id.gardatra_live_room_root);
        // 键盘状态变化交给Handler处理
        keyboardLayout.setKeyboardStateListener(new KeyboardLayout.KeyboardStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Keyboard state changes reach panelHandler 50 ms later with the same code. Only
                // -2 and -3 are forwarded.
                switch (state) {
                    case -3:
                        panelHandler.sendEmptyMessageDelayed(-3, 50L);
                        break;
                    case -2:
                        panelHandler.sendEmptyMessageDelayed(-2, 50L);
                        break;
                    default:
                        break;
                }
            }
        });

        avatarRelative = (RelativeLayout)findViewById(R.id.live_sound_layout);
        liveSoundSpeakRoot = (RelativeLayout)findViewById(R.id.live_sound_speak_root);

        liveSoundWaveImage = (ImageView)findViewById(R.id.live_sound_wave_image);
        liveSoundTimeText = (TextView)findViewById(R.id.live_sound_time_text);
        coverImage = (ShadeImageView)findViewById(R.id.live_sound_avatar);
        backgroundImage = (ImageView)findViewById(R.id.live_sound_bg);
        // setAlpha takes 0 to 255 here, so 75 leaves the background at about 30% opacity.
        backgroundImage.setAlpha(75);
        avatarCircle2 = (CircleAvatar)findViewById(R.id.live_sound_listen_speak_avatar);
        liveSoundListenAnim = (ImageView)findViewById(R.id.live_sound_listen_speak_ani);
        liveSoundListenAnim.setVisibility(View.GONE);
        leftButton = (ImageButton)findViewById(R.id.live_sound_add_img_btn);
        liveSoundAddMusicButton = (ImageButton)findViewById(R.id.live_sound_add_music_btn);

        liveSoundAddMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openMusicSearch(LiveRoomActivity.this, roomTitle);
            }
        });
        liveSoundProgressText = (TextView)findViewById(R.id.live_sound_img_progress);
        // The tag records whether the host should be speaking: startSoundWave sets true and
        // stopSoundWave sets false. A later onResume restarts speaking for the host only while it
        // is true.
        liveSoundWaveImage.setTag(new Boolean(true));
        liveSoundWaveImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle's direction follows whatever DXMediastreamer.getInstance().isRunning() returns at the
                // moment of the tap, not any state kept in this activity.
                if (DXMediastreamer.getInstance().isRunning()) {
                    stopSoundWave();
                } else {
                    startSoundWave();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new photo can only be picked while no ImageShareTask is held in imageTask.
                if (imageTask == null) {
                    showPhotoDialog();
                } else {
                    AppHelper.showToast("图片上传中,请稍后", 10);
                }
            }
        });

        liveSoundListenRoot = (RelativeLayout)findViewById(R.id.live_sound_listen_root);
        // Returning false leaves the touch to other handlers.
        this.coverImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        avatarRelative.setVisibility(View.GONE);

        particleView = (ParticleView)findViewById(R.id.particleview);
        contentLayout2 = (RelativeLayout)findViewById(R.id.gardatra_live_room_bubble_root);
        // 表情动画
        containerRelative = (RelativeLayout)findViewById(R.id.face_anim_layout);

        overlayView = findViewById(R.id.operation_volume_brightness);
        operationBg = (ImageView)findViewById(R.id.operation_bg);
        operationPercent = (ImageView)findViewById(R.id.operation_percent);
        // 提示动画
        bottomLinear = (LinearLayout)findViewById(R.id.wait_loading_tans);
        // The buffering banner starts hidden; the playback code shows it while loading.
        bottomLinear.setVisibility(View.INVISIBLE);
        bottomText = (TextView)findViewById(R.id.text_trans);

        controlBar = (LinearLayout)findViewById(R.id.gardatra_room_input_bottom);
        android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams)controlBar
                .getLayoutParams();
        // Starts at 56 dp, the height panelHandler uses for the collapsed bar under -2.
        linearParams.height = AppHelper.dpToPx(56f);
        controlBar.setLayoutParams(linearParams);

        // These four ids are the sync toggles. onCreate hands them to ShareImageController in the
        // order emojiButton, shareButton, closeButton, giftButton.
        emojiButton = (ImageButton)findViewById(R.id.gardatra_room_sync_sina_weibo_btn);
        shareButton = (ImageButton)findViewById(R.id.gardatra_room_sync_tencent_weibo_btn);
        giftButton = (ImageButton)findViewById(R.id.gardatra_room_sync_qqzone_btn);
        closeButton = (ImageButton)findViewById(R.id.gardatra_room_sync_renren_btn);

        // 输入框
        bottomPanel = (LinearLayout)findViewById(R.id.gardatra_room_words_input_root);
        inputLayout = (LinearLayout)findViewById(R.id.gardatra_room_voice_input_root);
        // Text input shows first; the voice panel stays hidden until the switch button is tapped.
        inputLayout.setVisibility(View.INVISIBLE);
        // 输入文字按钮
        changeWordsInputButton = (Button)findViewById(R.id.gardatra_room_change_words_input_btn);
        changeWordsInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示输入框并选择文字输出
                bottomPanel.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.INVISIBLE);
            }
        });
        changeVoiceInputButton = (Button)findViewById(R.id.gardatra_room_change_voice_input_btn);
        changeVoiceInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏输入框并选择语音输出
                bottomPanel.setVisibility(View.INVISIBLE);
                inputLayout.setVisibility(View.VISIBLE);
                // An open face panel is collapsed through panelHandler; otherwise only the soft
                // keyboard needs hiding.
                if (expandedPanel.getVisibility() == View.VISIBLE) {
                    faceInputPending = false;
                    panelHandler.sendEmptyMessageDelayed(-2, 50L);
                } else {
                    AppHelper.hideSoftInput(LiveRoomActivity.this, inputEdit);
                }
            }
        });

        faceButton = (Button)findViewById(R.id.gardatra_room_send_face_btn);
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In keyboard state -2 the face panel opens directly through -4. In any other
                // state the request waits in faceInputPending while the keyboard is hidden, and
                // the next -2 message opens the panel.
                if (keyboardLayout.getState() == -2) {
                    panelHandler.sendEmptyMessageDelayed(-4, 50L);
                } else {
                    faceInputPending = true;
                    AppHelper.hideSoftInput(LiveRoomActivity.this, inputEdit);
                }
            }
        });
        expandedPanel = (RelativeLayout)findViewById(R.id.gardatra_room_face_layout);
        expandedPanel.setVisibility(View.GONE);
        collapsedPanel = (LinearLayout)findViewById(R.id.gardatra_room_input_sync_root);

        // 语音按钮
        nameView = (TextView)findViewById(R.id.gardatra_room_speak_text);
        speakButton = (LinearLayout)findViewById(R.id.gardatra_room_speak_btn);
        speakButton.setBackgroundResource(R.drawable.android_room_speak_btn_nor_bg);
        speakButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing starts a recording tagged with roomId and releasing stops it. Returning
                // true makes this listener receive the later UP event.
                int code = event.getAction();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nameView.setText("松开发送");
                    speakButton.setBackgroundResource(R.drawable.android_room_speak_btn_press_bg);
                    voiceRecorder.startRecording(roomId, "");
                } else if (code == MotionEvent.ACTION_UP) {
                    nameView.setText("按下说话");
                    speakButton.setBackgroundResource(R.drawable.android_room_speak_btn_nor_bg);
                    voiceRecorder.stopRecording();
                }
                return true;
            }
        });
        inputEdit = (EditText)findViewById(R.id.gardatra_room_words_edit);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s;
            }

            @Override
            public void afterTextChanged(Editable e) {
                selectionStart = inputEdit.getSelectionStart();
                selectionEnd = inputEdit.getSelectionEnd();
                // Once beforeText is longer than 50, the editable is cut to its first 50
                // characters, set back into the field, and the cursor is placed after them.
                if (beforeText.length() > 50) {
                    IkanUtils.showToast("内容不能超过50个字", Toast.LENGTH_SHORT);
                    // 删除多余输入的字
                    e.delete(50, e.length());
                    int onChangTextStart = e.length();
                    inputEdit.setText(e);
                    inputEdit.setSelection(onChangTextStart);
                }
            }

            private int selectionStart;
            private int selectionEnd;

            private CharSequence beforeText;
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key event with ACTION_DOWN sends anything; an editor action that comes
                // with a null event does nothing. Returning false leaves the event unconsumed.
                if (event != null) {
                    int code2 = event.getAction();
                    if (code2 == KeyEvent.ACTION_DOWN) {
                        // Without a user the login screen opens instead of posting.
                        if (userProfile == null) {
                            AppHelper.openLogin(LiveRoomActivity.this);
                        } else {
                            String text = inputEdit.getText().toString().trim();
                            if (text.length() > 0) {
                                AppHelper.hideSoftInput(LiveRoomActivity.this, inputEdit);
                                // CommentTask shows the text in the list before it is posted.
                                new CommentTask("text", text, "", "").execute();
                            } else {
                                AppHelper.showToast("内容不能为空", 10);
                            }
                        }
                    }
                }
                return false;
            }
        });

        videoView = (VideoView)findViewById(R.id.video_view);
        // onCompletion moves to the next item in video rooms.
        videoView.setOnCompletionListener(this);

        topPanel = (RelativeLayout)findViewById(R.id.video_layout);

        bottomPanel2 = (RelativeLayout)findViewById(R.id.control_top_root);
        // Hidden until the MediaController, which receives it below, shows it.
        bottomPanel2.setVisibility(View.GONE);

        chooseSourceLayout = (LinearLayout)findViewById(R.id.choose_source);
        // Hidden until refreshVideoSource finds phone videos.
        chooseSourceLayout.setVisibility(View.INVISIBLE);
        chooseSourceIcon = (ImageView)findViewById(R.id.choose_source_icon);
        chooseSourceName = (TextView)findViewById(R.id.choose_source_name);

        backButton = (ImageView)findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        channelNameView = (TextView)findViewById(R.id.episode_name);

        bottomPanel3 = (LinearLayout)findViewById(R.id.large_screen_btn);

        statusText = (TextView)findViewById(R.id.time_text);

        overlayLayout = (RelativeLayout)findViewById(R.id.live_vote_layout);
        // The vote overlay stays hidden until showOverlay is called.
        overlayLayout.setVisibility(View.GONE);
        leftVoteBar = (RelativeLayout)findViewById(R.id.vote_up_layout);
        overlayRelative3 = (RelativeLayout)findViewById(R.id.vote_down_layout);
        overlayText = (TextView)findViewById(R.id.vote_up_num);
        downCountView = (TextView)findViewById(R.id.vote_down_num);

        leftVoteBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastVoteTime changes only after a successful VoteTask, so a failed vote can be
                // retried at once. Otherwise a second tap within 15000 ms only shows a toast.
                if (System.currentTimeMillis() - lastVoteTime < 15000L) {
                    AppHelper.showToast("15秒内只能投一次票", 10);
                } else {
                    new VoteTask(true).execute();
                }
            }
        });
        overlayRelative3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastVoteTime < 15000L) {
                    AppHelper.showToast("15秒内只能投一次票", 10);
                } else {
                    new VoteTask(false).execute();
                }
            }
        });

        channelNameText = (TextView)findViewById(R.id.live_info_channel_name);
        coinNumText = (TextView)findViewById(R.id.live_info_coin_num);
        joinCountText = (TextView)findViewById(R.id.live_info_pv_num);
        coinRoot = (LinearLayout)findViewById(R.id.live_info_coin_root);

        // The MediaController is handed bottomLinear, bottomPanel2 and statusText, so those three
        // must be looked up before this line.
        mediaController = new MediaController(this, bottomLinear, bottomPanel2, statusText);
        videoView.setMediaController(mediaController);

        avatarLinear = (LinearLayout)findViewById(R.id.touch_layout);
        bottomBar = (RelativeLayout)findViewById(R.id.live_layout);

        messageList = (ListView)findViewById(R.id.live_room_message_list);
        // MessageAdapter serves historyMessages followed by liveMessages; refreshToEnd keeps this
        // list scrolled to the newest history row.
        messageList.setAdapter(messageAdapter);

        // Both need the same inflated layout and run after the lookups above.
        initViews2();

        bindFaceButtons();
    }

    // Host layout for a single-voice room: the speaking controls are visible, and the listener
    // avatar stays hidden until a picture arrives.
    private void showSpeakerLayout() {
        avatarRelative.setVisibility(View.VISIBLE);
        liveSoundListenRoot.setVisibility(View.VISIBLE);
        liveSoundSpeakRoot.setVisibility(View.VISIBLE);
        avatarCircle2.setVisibility(View.INVISIBLE);
    }

    // Guest version: the same panels, with the timer and the wave button hidden.
    private void showSpeakerLayoutWithWave() {
        avatarRelative.setVisibility(View.VISIBLE);
        liveSoundListenRoot.setVisibility(View.VISIBLE);
        liveSoundSpeakRoot.setVisibility(View.VISIBLE);
        liveSoundTimeText.setVisibility(View.INVISIBLE);
        liveSoundWaveImage.setVisibility(View.INVISIBLE);
        avatarCircle2.setVisibility(View.INVISIBLE);
    }

    // Each of the ten face cells is tagged with its index. A tap collapses the face panel and
    // sends the face name at that index, so cell 3 sends FACE_NAMES[3].
    public void bindFaceButtons() {
        for (int i = 0; i < 10; i++) {
            LinearLayout linearLayout = (LinearLayout)findViewById(AVATAR_LAYOUT_IDS[i]);
            linearLayout.setTag(i);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    faceInputPending = false;
                    panelHandler.sendEmptyMessageDelayed(-2, 50L);
                    // 发送表情消息
                    new CommentTask("face", FACE_NAMES[index], "", "").execute();
                }
            });
        }
    }

    public void playOrOpenWeb() {
        // A source whose get_web is "true" is first resolved on a web page under request code 21.
        // onActivityResult then plays the URL that comes back, or treats the source as failed.
        if (currentSource != null) {
            if (currentSource.getGet_web() != null && currentSource.getGet_web().equals("true")) {
                AppHelper.openGetVideoFromWebSimple(LiveRoomActivity.this, currentSource.getFrom_url(), 21);
                return;
            }
        }
        startPlayer();
    }

    public void startPlayer() {
        // If the decoder is already set up, PlaybackStarter resolves the URL and plays. Otherwise
        // VitamioInitTask sets the decoder up and starts PlaybackStarter itself on success.
        if (Vitamio.isInitialized(getApplicationContext())) {
            // 先判断是否初始化
            PlaybackStarter playbackStarter = new PlaybackStarter();
            playbackStarter.execute();
        } else {
            // 第一次初始化
            VitamioInitTask vitamioInitTask = new VitamioInitTask();
            vitamioInitTask.execute();
        }
    }

    // 加载进度
    private TextView statusText;


	// Looks up the owner, settings and online-count views. At first the settings button toggles
	// the settings panel; disableInput and restoreLayout later replace that listener.
	public void initViews2() {
		footerLinear2 = (LinearLayout) findViewById(R.id.live_setting_layout);
		footerLinear2.setVisibility(View.GONE);

		avatarCircle = (CircleAvatar) findViewById(R.id.live_owner_avatar);
		bottomBar2 = (LinearLayout) findViewById(
				R.id.live_room_switch_channel_btn);

		authorityButton = (LinearLayout) findViewById(
				R.id.live_room_authority_btn);
		contentLayout = (LinearLayout) findViewById(
				R.id.live_room_quit_btn);
		alphaText = (TextView) findViewById(R.id.live_room_authority_text);
		authorityTypeText = (TextView) findViewById(R.id.live_room_authority_type);
		authorityIcon = (ImageView) findViewById(R.id.live_room_authority_icon);


		epsilonText = (TextView) findViewById(R.id.live_room_owner_text);

		gammaLinear = (LinearLayout) findViewById(
				R.id.live_room_title_root);
		deltaText = (TextView) findViewById(R.id.live_room_title);

		actionButton = (ImageButton) findViewById(R.id.setting_btn);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (footerLinear2.getVisibility() != View.VISIBLE) {
					footerLinear2.setVisibility(View.VISIBLE);
				} else {
					footerLinear2.setVisibility(View.GONE);
				}
			}
		});

		footerLinear = (LinearLayout) findViewById(R.id.online_btn);
		footerText = (TextView) findViewById(R.id.online_num);
		// Stays invisible until updateRoomInfo or a join/quit message supplies a member count.
		footerLinear.setVisibility(View.INVISIBLE);


		footerLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any earlier online dialog is closed first, so only one is open.
				if (giftDialog != null) {
					giftDialog.dismiss();
					giftDialog = null;
				}

				// Owners always get true; other users get it only while the room is open.
				boolean show = false;
				if (!isOwner()) {
					show = isRoomOpen();
				} else {
					show = true;
				}

				giftDialog = new RoomOnlineDialog(LiveRoomActivity.this,
						roomInfo, show);
				giftDialog.show();
				giftDialog.setCanceledOnTouchOutside(true);
				giftDialog.setListener(new RoomOnlineDialog.OnMemberClickListener() {
					@Override
					public void onMemberClick(RoomMemberListContent.RoomMember member) {
						// Tapping another member opens their member dialog; tapping yourself opens
						// your own card.
						if (!member.getUser_id().equals(
								userProfile.getId())) {
							channelDialog = new RoomMemberDialog(
									LiveRoomActivity.this, roomInfo,
									member);
							channelDialog
									.setListener(LiveRoomActivity.this);

							channelDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											channelDialog = null;
										}
									});

							channelDialog.show();
						} else {
							showMemberMeDialog();
						}
					}
				});
			}
		});
	}

	// A missing room or a missing is_open counts as open, and only the exact string "0" means
	// closed. isRoomOpen2 is stricter: it needs host rights or "1".
	private boolean isRoomOpen() {
		return roomInfo == null ? true : roomInfo.getIs_open() == null ? true
				: !roomInfo.getIs_open().equals("0");
	}


	// Restarts playback of videoUrl: stops the old stream, resets isMuted, installs new listeners,
	// seeks if asked, then updates the prev/next buttons and records the item in history. Playback
	// itself is started by the buffering listener, not here.
	public void playVideo(long timeMs) {

		// Shows the gesture guide until it has been dismissed once.
		showScreenGuide();

		videoView.stopPlayback();
		isMuted = false;
		videoView.setVideoURI(Uri.parse(videoUrl));

		videoView
				.setOnErrorListener(new io.vov.vitamio.MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(
							io.vov.vitamio.MediaPlayer mediaPlayer, int errMsg,
							int errCode) {
						// Any player error goes to onVideoSourceFailed, which either offers other
						// sources or ends the activity. Returning true marks the error as handled.
						onVideoSourceFailed();
						return true;
					}
				});

		videoView
				.setOnInfoListener(new io.vov.vitamio.MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(
							io.vov.vitamio.MediaPlayer mediaPlayer, int what,
							int extra) {
						if (what == io.vov.vitamio.MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED)
							System.out.println(extra + " KB/S");
						return false;
					}
				});

		videoView
				.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(
							io.vov.vitamio.MediaPlayer mediaPlayer) {
						// The height follows the video's shape: 1080 px wide at a ratio of 1.78
						// gives about 606 px.
						videoRatio = videoView.getVideoAspectRatio();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
								.getLayoutParams();
						int width = params.width;
						int height = (int) (width / videoRatio);
						params.height = height;
						videoView.setLayoutParams(params);
					}
				});

		// 0 means start from the beginning. Otherwise playback starts 3 s before the requested
		// time, so 60000 ms seeks to 57000 ms.
		if (timeMs != 0) {
			try {
				videoView.setSeekWhenPrepared(timeMs - 3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		videoView
				.setOnBufferingUpdateListener(new io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(
							io.vov.vitamio.MediaPlayer mediaPlayer, int percent) {
						// Before the first start the percentage is doubled for display, and at 50%
						// playback starts and the layout is set for the current orientation. 20%
						// shows 80%. 30% becomes 60, which showBufferProgress caps at 50 and shows
						// as 100%.
						if (!isMuted && percent < 50) {
							showBufferProgress(percent * 2);
							bottomLinear.setVisibility(View.VISIBLE);
						} else if (!isMuted && percent >= 50) {
							isMuted = true;
							videoView.start();
							bottomLinear.setVisibility(View.GONE);
							showOverlay();
							updateLayoutForOrientation();
						} else if (isMuted)// 网络变差的时候
						{
							// After playback has started, the raw percentage is passed on. Below
							// 10% a playing stream pauses and the banner shows. At 50% or more, a
							// visible banner means the pause is over, so it hides and playback
							// resumes.
							showBufferProgress(percent);
							if (percent < 10) {
								if (videoView.isPlaying()) {
									bottomLinear.setVisibility(View.VISIBLE);
									videoView.pause();
									showBufferProgress(percent);
								}
							}
							if (percent >= 50)// resume
							{
								if (bottomLinear.getVisibility() == View.VISIBLE) {
									System.out.println("resume");
									bottomLinear.setVisibility(View.GONE);
									if (!videoView.isPlaying()) {
										videoView.start();
									}
									showBufferProgress(-1);
								}
							}
						}
					}
				});

		updatePlayNavButtons();
		reportCurrentItem();
	}

	// Null and empty URLs leave any current song playing.
	public void playBgm(String url) {
		if (url == null)
			return;

		if (url.equals("")) {
			return;
		}

		// Only one song player exists at a time; the old one is released before the next loads.
		if (bgmPlayer != null)
			bgmPlayer.release();

		bgmPlayer = new MusicPlayer();
		bgmPlayer.load(url);
	}

	public void showScreenGuide() {
		// The guide shows until the user taps it, which turns it off in SettingsStore.
		if (!SettingsStore.shouldShowLiveRoomGuide()) {
			return;
		}

		final View guideView = getLayoutInflater().inflate(
				R.layout.gardatra_live_room_screen_guide, null);
		keyboardLayout.addView(guideView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		guideView.setLayoutParams(params);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsStore.disableLiveRoomGuide();
				guideView.setVisibility(View.GONE);
				keyboardLayout.removeView(guideView);
			}
		});
	}

	// -1 shows the text without a number. Any other value is capped at 50 and then doubled, so 37
	// shows 74% and 80 shows 100%.
	public void showBufferProgress(int percent) {
		if (percent == -1) {
			bottomText.setText("缓冲中 ...");
			return;
		}
		percent = percent > 50 ? 50 : percent;
		bottomText.setText("缓冲中 " + percent * 2 + "%");
	}

	// For the host it fills in the owner name, avatar and open/closed state, and wires the rename
	// and authority controls. For guests it only hides the switch and authority buttons. Both get
	// the quit row, and an avatar tap that opens the user's own card.
	public void refreshOwnerControls() {
		if (isHost) {
			epsilonText.setText(userProfile.getNickname());

			bottomBar2.setVisibility(View.INVISIBLE);
			bottomBar2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videoView.setVisibility(View.INVISIBLE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});


			authorityButton.setVisibility(View.VISIBLE);
			authorityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request asks for the opposite of the current state. roomInfo and the
					// labels change only after RoomSettingTask succeeds.
					boolean result = !isRoomOpen();
					new RoomSettingTask(result, false).execute();
				}
			});

			gammaLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow = new RoomModifyNameDialog(LiveRoomActivity.this, roomInfo);
					popupWindow.setNameChangeListener(new RoomModifyNameDialog.NameChangeListener() {
						@Override
						public void onNameChanged(String newName) {
							roomTitle = newName;
							deltaText.setText(newName);
						}
					});
					popupWindow.show();
				}
			});

			if (isRoomOpen()) {
				authorityIcon
						.setImageResource(R.drawable.live_room_open_icon);
				alphaText.setText("(允许所有人加入)");
				authorityTypeText.setText("公开");
			} else {
				authorityIcon
						.setImageResource(R.drawable.live_room_close_icon);
				alphaText.setText("(只能邀请加入)");
				authorityTypeText.setText("私密");
			}

			// A cache hit is shown directly. On a miss, ImageLoader fetches the image and shows
			// the placeholder avatar meanwhile.
			Bitmap bitmap = displayOptions.getBitmap(userProfile
					.getPic_url());
			if (bitmap == null) {
				ImageLoader.getInstance().display(
						userProfile.getPic_url(), avatarCircle,
						AppCache.getAvatarNullBitmap(), displayOptions);
			} else {
				avatarCircle.setImageBitmap(bitmap);
			}
		} else {
			bottomBar2.setVisibility(View.INVISIBLE);

			authorityButton.setVisibility(View.INVISIBLE);
		}
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		avatarCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (channelDialog != null) {
					channelDialog.dismiss();
					channelDialog = null;
				}
				showMemberMeDialog();
			}
		});
	}

	// An empty argument leaves its field as it is, so "" as coinNum keeps the shown coin count.
	// Each call also rebinds the box button to a new BoxDialog.
	public void updateRoomInfo(String channelName, String coinNum,
			String online, String joinCount) {
		if (!channelName.equals("")) {
			channelNameText.setText(channelName);
			channelNameView.setText(channelName);
		}
		if (!coinNum.equals("")) {
			coinNumText.setText(coinNum);
		}
		if (!online.equals("")) {
			footerLinear.setVisibility(View.VISIBLE);
			footerText.setText(online);
		}
		if (!joinCount.equals("")) {
			joinCountText.setText(joinCount);
		}
		setupBoxButton();
	}

	// After confirmation, the owner waits for QuitRoomTask and exitHandler to close the activity,
	// while a guest finishes at once and the quit request runs afterwards.
	public void confirmExit() {
		new AlertDialog.Builder(this)
				.setTitle("确认退出直播间？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (roomInfo != null && isOwner()) {
									quitRoomAsHost();
								} else {
									leaveRoomAsGuest();
								}
							}
						}).setNegativeButton("取消", null)
				.setCancelable(false).show();
	}

	public void confirmSyncProgress() {
		new AlertDialog.Builder(this)
				.setTitle("与主播同步进度？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming jumps 10 s past the owner's reported position, less
								// playVideo's 3 s step back, so 120000 ms seeks to 127000 ms.
								// Either choice clears lastUpdateTime.
								playVideo(lastUpdateTime + 10000);
								lastUpdateTime = 0;
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining resumes from this device's own saved position.
								playVideo(getLastPlayTime(videoId));
								lastUpdateTime = 0;
							}
						}).setCancelable(false).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// Back first collapses an open face panel; only when the panel is closed does it ask to
		// leave. Other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (expandedPanel.getVisibility() == View.VISIBLE) {
				faceInputPending = false;
				panelHandler.sendEmptyMessageDelayed(-2, 50);
			} else {
				confirmExit();
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	// Guest view of the owner: shows the owner's avatar and name. A tap opens the owner's member
	// dialog, and if no member entry has been seen for the owner, one is built from roomInfo and
	// stored first.
	public void loadOwnerInfo() {
		Bitmap bitmap = displayOptions.getBitmap(roomInfo.getAvatar());
		if (bitmap == null) {
			ImageLoader.getInstance().display(roomInfo.getAvatar(), avatarCircle,
					AppCache.getAvatarNullBitmap(), displayOptions);
		} else {
			avatarCircle.setImageBitmap(bitmap);
		}
		avatarCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (channelDialog != null) {
					channelDialog.dismiss();
					channelDialog = null;
				}

				RoomMemberListContent.RoomMember member = getRoomMember(roomInfo.getUser_id());
				if (member == null) {
					member = new RoomMemberListContent.RoomMember();
					member.setUser_id(roomInfo.getUser_id());
					member.setAvatar(roomInfo.getAvatar());
					member.setNickname(roomInfo.getNickname());
					addMember(member);
				}
				channelDialog = new RoomMemberDialog(LiveRoomActivity.this,
						roomInfo, member);
				channelDialog.setListener(LiveRoomActivity.this);
				channelDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								channelDialog = null;
							}
						});
				channelDialog.show();
			}
		});
		epsilonText.setText(roomInfo.getNickname());
	}

	public void quitRoomAsHost() {
		new QuitRoomTask(true).execute();
	}

	// The activity finishes before the quit request starts, and QuitRoomTask.onPostExecute does
	// nothing more for guests.
	public void leaveRoomAsGuest() {
		if (!IkanUtils.handleFinishRequest(this)) {
			finish();
		}
		new QuitRoomTask(false).execute();
	}

	// Saves the play position, then pauses and suspends the player, stops the recorder and every
	// timed loop, and removes the headset receiver registered in onResume. destroyed is set first,
	// so any tick already queued does nothing.
	@Override
	protected void onPause() {
		destroyed = true;
		PageTracker.onPause(this);
		savePlayHistory(videoId, getPlayPosition());
		voiceRecorder.stopAll();
		videoView.pause();
		videoView.suspend();
		refreshHandler.removeMessages(DEFAULT_WHAT);
		messageHandler.removeMessages(DEFAULT_WHAT);
		chatHandler.removeMessages(DEFAULT_WHAT);
		avatarHandler.removeMessages(DEFAULT_WHAT);
		particleView.clearParticleSystem();

		DXMediastreamer.getInstance().restoreAudioState();

		unregisterHeadsetReceiver();
		super.onPause();
	}

	private void registerHeadsetReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, intentFilter);
	}

	private void unregisterHeadsetReceiver() {
		unregisterReceiver(headsetReceiver);
	}

	// Restarts the three queue loops after 2 s and reloads the user and the sync settings. On
	// every resume after the first (isTouchEnabled false) it also restarts speaking or listening
	// in a voice room, or replays the video unless an activity result just came back, and restarts
	// the poll loop.
	@Override
	protected void onResume() {
		destroyed = false;


		userProfile = AppCache.getCurrentUser();
		deviceInfo.loadProfile();

		voiceRecorder.loadUserProfile();

		messageHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, 2000);
		chatHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, 2000);
		avatarHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, 2000);

		if (!isTouchEnabled) {

			// Voice rooms: the owner resumes speaking only if the wave tag says it was speaking,
			// and listeners always rejoin the audio stream.
			if (roomInfo != null
					&& roomInfo.getType().equals("sound_single_room")) {
				if (userProfile.getId().equals(roomInfo.getUser_id())) { // 主播
					Boolean isSpeaking = (Boolean) liveSoundWaveImage.getTag();
					if (isSpeaking != null && isSpeaking) {
						startSoundWave();
					}
				} else { // 观众
					startAudioStreaming();
				}
			}
			else
			{
				// isFullscreen, set by onActivityResult, skips the replay once.
				if (!isFullscreen) {
					if (roomId != null && !roomId.equals("")) {
						showBufferProgress(-1);
						bottomLinear.setVisibility(View.VISIBLE);
					}

					mediaController
							.setOnMediaControllerAttachListener(new MediaController.OnMediaControllerAttachListener() {

								@Override
								public void onMediaControllerAttach() {
									updatePlayNavButtons();
								}
							});
					playVideo(getLastPlayTime(videoId));
				}
			}


			refreshHandler.removeMessages(DEFAULT_WHAT);
			refreshHandler.sendEmptyMessage(DEFAULT_WHAT);

			// An open room-creation dialog is asked to refresh its sync toggles.
			if (customDialog != null) {
				customDialog.refreshSync();
			}
		}
		refreshOwnerControls();

		mediaController
				.setOnMediaControllerAttachListener(new MediaController.OnMediaControllerAttachListener() {
					@Override
					public void onMediaControllerAttach() {
						mediaController.getPlayLastBtn().setBackgroundResource(
								R.drawable.play_last_dis);

						mediaController.getPlayNextBtn().setBackgroundResource(
								R.drawable.play_next_dis);
					}
				});

		PageTracker.onResume(this);
		// Both flags end up false here, so the next resume counts as a later one and replays the
		// video unless a new activity result sets isFullscreen.
		isFullscreen = false;
		isTouchEnabled = false;

		registerHeadsetReceiver();
		super.onResume();
	}

	// Stops the host's outgoing audio, shows the still wave image, stores false in the tag and
	// stops the timer's ticks.
	private void stopSoundWave() {
		DXMediastreamer.getInstance().restoreAudioState();

		liveSoundWaveImage.setBackgroundResource(R.drawable.android_soundwave_0);
		liveSoundWaveImage.setTag(new Boolean(false));

		if (elapsedTimer != null) {
			elapsedTimer.removeMessages(0);
		}
	}

	// Needs roomInfo with other_info and a port that parses to a non-zero number; otherwise
	// nothing changes, including the tag and the timer. On success it starts speaking to that
	// server and port, animates the wave and restarts the one-second timer.
	private void startSoundWave() {
		if (roomInfo != null && roomInfo.getOther_info() != null) {
			int audioPort = AppHelper.parseIntOrDefault(roomInfo
					.getOther_info().getAudio_port(), 0);
			if (audioPort != 0) {
				DXMediastreamer.getInstance().startSpeaking(
						roomInfo.getOther_info().getServer(), audioPort);

				liveSoundWaveImage
						.setBackgroundResource(R.drawable.android_sound_wave_ani);
				liveSoundWaveImage.setTag(new Boolean(true));
				AnimationDrawable anim = (AnimationDrawable) liveSoundWaveImage
						.getBackground();
				anim.start();

				if (elapsedTimer == null) {
					elapsedTimer = new TimerHandler();
					elapsedTimer.sendEmptyMessageDelayed(0, 1000);
				} else {
					elapsedTimer.removeMessages(0);
					elapsedTimer.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	}

	// Guest side of a voice room: listens on the same server and port under the user's id. A port
	// of 0 or missing other_info does nothing.
	private void startAudioStreaming() {
		if (roomInfo != null && roomInfo.getOther_info() != null) {
			int audioPort = AppHelper.parseIntOrDefault(roomInfo
					.getOther_info().getAudio_port(), 0);
			if (audioPort != 0) {
				DXMediastreamer.getInstance().startListening(
						roomInfo.getOther_info().getServer(), audioPort,
						userProfile.getId());
			}
		}
	}

	public static final int TRACK_VOICE_CHAT = 0;

	public static final int TRACK_MUSIC_CHAT = 1;

	private BitmapFileCache imageCache = new BitmapFileCache();

	private LinearLayout infoLayout;

	private TextView infoText;

	// Sets up a voice room's screen. It stays portrait, a tap on the touch layer toggles the vote
	// overlay, the room name shows, and the video view is taken out of the layout.
	public void initRoomView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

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

			// roomTitle takes the room name only when it differs from the default form, the
			// owner's nickname followed by 的直播间.
			if (!roomInfo.getRoom_name().equals(
					roomInfo.getNickname() + "的直播间")) {
				roomTitle = roomInfo.getRoom_name();
			}
		}

		videoView.setVisibility(View.GONE);

	}

	// Releases the players, the timer and the phone receiver; onPause has already removed the
	// headset receiver.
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

		if (elapsedTimer != null) {
			elapsedTimer.removeMessages(0);
			elapsedTimer = null;
		}

		NetImageSearchActivity.clearLastKeyword();
		SearchMusicActivity.clearLastKeyword();
		unregisterReceiver(phoneStateReceiver);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only video rooms advance by themselves, and only when roomInfo names a next item.
		// switchToVideo then decides whether the whole room or only this device switches.
		if (intentType.equals("INTENT_TYPE_VIDEO") && roomInfo.getNext() != null
				&& !roomInfo.getNext().equals("")) {

			switchToVideo(roomInfo.getNext());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait brings back the normal layout; any other orientation goes full screen.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			exitFullscreen();
		} else {

			enterFullscreen();
		}

	}

	// Closes every open dialog, then gives the video the whole display and hides the chat, input
	// and vote parts. A known ratio keeps the video's shape: 1280 px wide at 1.78 gives 719 px.
	// With a ratio of 0 the video takes the full display height.
	public void enterFullscreen() {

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

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPanel
				.getLayoutParams();
		params.width = metrics.widthPixels;
		params.height = metrics.heightPixels;

		topPanel.setLayoutParams(params);

		RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoParams.width = metrics.widthPixels;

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

		// In full screen, touches on the video are not consumed here.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
	}

	// Portrait layout: the video area becomes width times 0.75, so 720 px wide gives 540 px, and
	// the chat list, the input bar and the 56 dp bubble margin come back. Tapping the video shows
	// the vote overlay.
	public void exitFullscreen() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout2
				.getLayoutParams();
		contentParams.bottomMargin = AppHelper.dpToPx(56.0F);
		contentLayout2.setLayoutParams(contentParams);

		controlBar.setVisibility(View.VISIBLE);
		// panelHandler resizes the input bar to its collapsed height.
		panelHandler.sendEmptyMessageDelayed(-2, 50);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPanel
				.getLayoutParams();
		params.width = metrics.widthPixels;
		params.height = (int) (metrics.widthPixels * 0.75);

		topPanel.setLayoutParams(params);

		mediaController.setControlBarStateHide();

		RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoParams.width = metrics.widthPixels;

		if (videoRatio == 0) {
			// While the ratio is unknown the height is 75% of the display height, not of its
			// width.
			videoParams.height = (int) (metrics.heightPixels * 0.75);
		} else {
			videoParams.height = (int) (videoParams.width / videoRatio);
		}
		videoView.setLayoutParams(videoParams);

		messageList.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);

		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showOverlay();
				return true;
			}
		});
	}

	private boolean isLandscape() {
		// Any orientation other than portrait counts as landscape.
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
	}

	// Applies the layout for the current orientation; playVideo's buffering listener calls it when
	// playback first starts.
	public void updateLayoutForOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			exitFullscreen();
		} else {
			enterFullscreen();
		}

	}

	// Placeholder shown while RoomLoadTask creates a room: portrait, no video, a 4:3 header, and
	// input disabled until restoreLayout enables it.
	public void showAudioOnlyLayout() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		videoView.setVisibility(View.GONE);
		bottomLinear.setVisibility(View.GONE);
		overlayLayout.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);

		bottomPanel2.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);
		controlBar.setVisibility(View.VISIBLE);

		disableInput();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				metrics.widthPixels, (int) (metrics.widthPixels * 0.75));
		topPanel.setLayoutParams(lp);

		ImageLoader.getInstance().display(userProfile.getPic_url(),
				avatarCircle, AppCache.getAvatarNullBitmap(), imageCache);
	}

	// Restores the voice switch's behaviour and turns the text field and face button back on.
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

	// Replaces the voice switch's action with a no-op, disables text and faces, and turns the
	// settings button into a quit button.
	public void disableInput() {

		changeVoiceInputButton.setOnClickListener(new AppHelper.NoOpClickListener());
		inputEdit.setEnabled(false);
		faceButton.setEnabled(false);

		actionButton.setImageResource(R.drawable.live_room_quit);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
	}

	// Layout once a room is known: rotation follows the sensor, input is enabled, and the
	// top-right button is settings for the host or quit for a guest.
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

	// Handles one poll result in order. The last entry's created_microtime becomes the next poll
	// cursor, replacing any first_msg value from the same batch. If a music message was seen, one
	// MusicLoadTask runs after the loop.
	public void processMessageList(RoomMessageListContent roomContent) {
		musicUrl = "";
		for (int i = 0; i < roomContent.getData().size(); i++) {
			RoomMessageListContent.RoomMessageContent content = roomContent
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
				lastMessageId = content.getCreated_microtime();
			} else if (type.equals("coin_change")) {

				handleShareMessage(content);
			}

			if (i == roomContent.getData().size() - 1) {

				lastMessageId = content.getCreated_microtime();
			}
		}

		if (!musicUrl.equals("")) {
			MusicLoadTask loadTask = new MusicLoadTask(musicUrl, null, null);
			loadTask.execute();
		}
	}

	// Updates counts from a join or quit. The owner leaving resets the coin label to 0. Every join
	// adds one to the visit count, so "41" becomes "42" and unparsable text becomes "1". A join by
	// someone else who is not yet a member adds them.
	public void handleJoinOrQuit(RoomMessageListContent.RoomMessageContent content) {
		if (content.getUser_id().equals(roomInfo.getUser_id())) {
			if (content.getParams().getSub_type().equals("quit")) {
				coinNumText.setText("0");
			} else if (content.getParams().getSub_type().equals("join")) {

			}

		}

		if (content.getParams().getSub_type().equals("join")) {
			int count = AppHelper.parseIntOrDefault(joinCountText.getText()
					.toString(), 0) + 1;
			joinCountText.setText(String.valueOf(count));
		}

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
					// The received message object itself becomes a text row reading "Hi!" under
					// the joiner's name before it is stored.
					content.getParams().setSub_type("text");
					content.setContent("Hi!");
					messageAdapter.addHistoryMessage(content);

					messageAdapter.refreshToEnd();
				}
			}
		}
		footerLinear.setVisibility(View.VISIBLE);
		// The message's member field becomes the online count.
		footerText.setText(content.getParams().getMember());
	}

	// The user's own messages are skipped. For others, the sender is found or added and the row is
	// stored; by subtype, pictures queue for avatarHandler, music sets musicUrl, voices queue for
	// messageHandler and faces for chatHandler. Text, voice and face also become the member's last
	// message.
	private void handleChatMessage(RoomMessageListContent.RoomMessageContent content) {
		if (!content.getUser_id().equals(userProfile.getId())) {

			messageAdapter.addHistoryMessage(content);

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

			if (content.getParams().getSub_type().equals("pic")) {

				pendingAvatarMessages.addLast(content);
			} else if (content.getParams().getSub_type().equals("music")) {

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
			// The new name comes as the message's content.
			roomTitle = content.getContent();
			deltaText.setText(content.getContent());
		} else if (content.getParams().getSub_type()
				.equals("change_room_channel")) {
			// A guest reloads the room, which gives the host's new channel, and plays it.
			if (!isHost) {
				new RoomInfoLoader().execute();
			}
		} else if (content.getParams().getSub_type()
				.equals("change_authority")) {
			// Owners keep their own value; other users copy the new is_open from the message.
			if (!isOwner()) {

				roomInfo.setIs_open(content.getParams().getIs_open());
			}

		}
	}

	// Adds the user's own text straight to history as a msg/text row with the user's id, nickname
	// and avatar; handleChatMessage skips the server's copy.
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
		image.setImageResource(AVATAR_DRAWABLE_IDS[faceNumber]);

		containerRelative.addView(vchild);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		vchild.setLayoutParams(params);
		// The bubble slides from 100 px right of its place to the screen width left over 4 s and
		// stays where it ends until the end listener hides it.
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

				vchild.setVisibility(View.GONE);
				vchild.clearAnimation();
				// The removal is posted for one second later instead of being done inside the
				// animation callback.
				Message msg = viewRemoveHandler.obtainMessage();
				msg.obj = vchild;
				viewRemoveHandler.sendMessageDelayed(msg, 1000);
			}
		});

		vchild.startAnimation(animation);

		if (!isOwnSoundRoom()) {

			AppHelper.playEmojiSound(faceNumber);
		}
	}

	// chatHandler calls this with one face message at a time. The user's own messages are ignored.
	// In portrait the face slides across the screen, and the sender's member entry, created if
	// new, records the face as its last message.
	public void handleIncomingMessage(RoomMessageListContent.RoomMessageContent content) {
		if (content == null) {
			return;
		}

		if (content.getUser_id().equals(userProfile.getId())) {
			return;
		}

		if (!isLandscape()) {

			showFaceBubble(content.getNickname(), content.getContent());
		}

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

	// Needs both userProfile and roomInfo to be set.
	private boolean isOwner() {

		return userProfile.getId().equals(roomInfo.getUser_id());
	}

	private RoomMemberListContent.RoomMember findMember(String userId) {
		for (RoomMemberListContent.RoomMember member : roomMembers) {
			if (member.getUser_id().equals(userId)) {
				return member;
			}
		}
		return null;
	}

	// Avatar slots available: rows times 5, minus one while the room is open. Two rows give 9 when
	// open and 10 when closed.
	public int getMemberCapacity() {
		int count = memberRows * 5;
		return isRoomOpen2() ? count - 1 : count;
	}

	// Unlike isRoomOpen, this needs host rights or is_open exactly "1", and it reads roomInfo
	// without a null check.
	public boolean isRoomOpen2() {
		return isHost || roomInfo.getIs_open().equals("1");
	}

	public int getMemberCount() {
		return roomMembers.size();
	}

	public static final int DEFAULT_VALUE = 0;

	private int playVolume = 0;
	
	// Handles a vote message. Its counts redraw the bar and replace roomInfo's counts, the voter
	// is added as a member if new, and the vote goes into history, where createFaceView draws it
	// as an up or down icon.
	public void addRoomMessage(RoomMessageListContent.RoomMessageContent content) {
		
		int voteDown = AppHelper.parseIntOrDefault(content.getParams().getVote_down(), 0);
		int voteUp = AppHelper.parseIntOrDefault(content.getParams().getVote_up(), 0);
		updateVoteBar(voteUp, voteDown);
		roomInfo.setVote_down(content.getParams().getVote_down());
		roomInfo.setVote_up(content.getParams().getVote_up());
		
		if (!(isMember(content.getUser_id()))) {
			RoomMemberListContent.RoomMember member = new RoomMemberListContent.RoomMember();
			member.setUser_id(content.getUser_id());
			member.setAvatar(content.getAvatar());
			member.setNickname(content.getNickname());
			member.setCity(content.getCity());
			member.setGender(content.getGender());
			addMember(member);
		}
		
		messageAdapter.addHistoryMessage(content);
		messageAdapter.refreshToEnd();
	}
	
	// Splits the width between the up and down bars in proportion to the votes, and gives the
	// smaller side at least 70 dp. With 700 px and a 140 px minimum: 3 up and 1 down gives down
	// 700 × 1 / 4 = 175 and up 525; 1 up and 9 down gives 70, raised to 140, leaving 560; equal
	// counts, 0 and 0 included, split 350 and 350.
	public void updateVoteBar(int upCount, int downCount) {

		overlayText.setText(upCount + "");
		downCountView.setText(downCount + "");

		int orientation = getResources().getConfiguration().orientation;
		
		int width = 0;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = AppHelper.calcWidthMinus(this, 20);
		}else{
			width = AppHelper.calcHeightMinus(this, 20);
		}
		
		int minWidth = AppHelper.dpToPx(70.0F);
		
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) leftVoteBar.getLayoutParams();
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) overlayRelative3.getLayoutParams();
		if (downCount == upCount) {
			params2.width = width / 2;
			params3.width = width / 2;
		}else if(downCount == 0){
			params3.width = minWidth;
			params2.width = width - minWidth;
		}else if(upCount == 0){
			params2.width = minWidth;
			params3.width = width - minWidth;
		}else if (upCount < downCount) {
			int _width = width * upCount / (upCount + downCount);
			if (_width <= minWidth) {
				_width = minWidth;
			}
			params2.width = _width;
			params3.width = width - _width;
		}else{
			int _width = width * downCount / (upCount + downCount);
			if (_width <= minWidth) {
				_width = minWidth;
			}
			params3.width = _width;
			params2.width = width - _width;
		}
		leftVoteBar.setLayoutParams(params2);
		overlayRelative3.setLayoutParams(params3);
	}
	
    // Acts only in portrait. The message's coin count replaces the shown and the stored count. A
    // share_average message starts a 5 s coin shower for everyone but the owner, and
    // share_to_people starts one only for the named recipient; in both cases only when no shower
    // is running.
    public void handleShareMessage(RoomMessageListContent.RoomMessageContent c) {
    	if (!isLandscape()) {
    		coinNumText.setText(c.getParams().getCoin());
    		roomInfo.setCoin(c.getParams().getCoin());
    		if (c.getParams().getSub_type().equals("share_average")) {
    			if (!((particleView.hasParticleSystem())
        					|| (isOwner()))) {
        				
        				particleView.setParticleSystem(new CoinParticleSystem(particleView));
        				particleHandler.sendEmptyMessageDelayed(0, 5000);
        				AppHelper.showToast("房主分给你" + c.getParams().getShare_coin() + "个金币", 10);
        			}
    		} else if (c.getParams().getSub_type().equals("share_to_people")) {
    			if (c.getParams().getTo_user_id().equals(userProfile.getId())) {
        			if (!(particleView.hasParticleSystem())) {
        				
        				particleView.setParticleSystem(new CoinParticleSystem(particleView));
        				particleHandler.sendEmptyMessageDelayed(0, 5000);
        				AppHelper.showToast("房主分给你" + c.getParams().getShare_coin() + "个金币", 10);
        			}
        		}
    		}
    		
    	}
    	
    }

	// Maps a room type to the intent type the rest of the activity compares: "video_item" to
	// video, "999" to sport, "sound_single_room" to single voice, anything else to live.
	public void setIntentType(String _intentType) {
		if (_intentType.equals("video_item")) {
			intentType = "INTENT_TYPE_VIDEO";
		} else if (_intentType.equals("999")){
			intentType = "INTENT_TYPE_SPORT";
		} else if (_intentType.equals("sound_single_room")) {
        	intentType = "INTENT_TYPE_SOUND_SINGLE";
        } else {
			intentType = "INTENT_TYPE_LIVE";
		}
	}

    // Request 7 comes from choosePhoto and 6 from takePhoto; 6 and 24 both read temp_upload.jpg,
    // 24 at JPEG quality 100 and the others at 75. 25 loads and shares a picked song, 21 resumes a
    // web-resolved source, and 15 with result 16 hands playback to openPhone and closes. Any
    // non-cancelled result also restarts the poll loop and sets isFullscreen.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			if (requestCode != 7 && requestCode != 6 && requestCode != 24) {
				if (requestCode == 25) {
					String musicId = data.getStringExtra("INTEMT_MUSIC_URL_KEY");
					String musicName = data.getStringExtra("INTEMT_MUSIC_TITLE_KEY");
					String artist = data.getStringExtra("INTEMT_MUSIC_AUTHOR_KEY");
					new MusicLoadTask(musicId, musicName, artist).execute(new Void[0]);
				} else if (requestCode == 8) {
					if (data != null && data.getExtras() != null) {
						BitmapFactory.decodeFile(AppHelper.toImageCachePath("temp_upload.jpg"));
					}
				} else if (requestCode == 21) {
	           		// Result 22 carries the page's video URL, which replaces the source's from_url
	           		// before playback restarts; any other result counts as a failed source.
	           		if (resultCode == 22){
	           			videoUrl = data.getStringExtra("INTENT_VEDIO_URL_KEY");
	           			currentSource.setFrom_url(videoUrl);
	           			startPlayer();
	           		} else {
	           			onVideoSourceFailed();
	           		}
	           	} else if (requestCode == 15) {
	           		if (resultCode == 16) {
						AppHelper.openPhone(this, videoId, intentType, getCurrentVideoUrl(), 0L, "SCREEN");
						finish();
	           		} else {
	           			isFullscreen = false;
	           		}
	           	}
			} else if (requestCode == 7) {
				// With no data returned, the method ends before uploading, before restarting the
				// poll loop and before setting isFullscreen.
				if (data == null) {
					return;
				}
				// getPathFromUri looks up the file path behind the picked image's content URI.
				saveAndUploadPic(AppHelper.decodeBitmapDownsampled(getPathFromUri(data.getData())), 75);
			} else if (requestCode == 6) {
				saveAndUploadPic(AppHelper.decodeBitmapDownsampled(AppHelper.toImageCachePath("temp_upload.jpg")), 75);
			} else if (requestCode == 24) {
				saveAndUploadPic(AppHelper.decodeBitmapDownsampled(AppHelper.toImageCachePath("temp_upload.jpg")), 100);
			}
			
			refreshHandler.removeMessages(0);
			refreshHandler.sendEmptyMessage(0);
			isFullscreen = true;
        }
    }
    
    /**
     * With at most one source the dialog cannot be cancelled and its button closes the room.
     * Otherwise the picker reopens with the source list stored on chooseSourceLayout's tag.
     */
    public void onVideoSourceFailed() {
    	//视频源无效
		if (countVideoSources() <= 1) {
			new AlertDialog.Builder(this).
    		setTitle("\u6162\u6162\u770b\u63d0\u793a").
    		setMessage("\u7cdf\u7cd5\uff0c\u89c6\u9891\u6e90\u8dd1\u4e86\uff0c\u8bf7\u7ed9\u6162\u6162\u770b\u53cd\u9988\uff0c\u6280\u672f\u541b\u4f1a\u628a\u5b83\u8ffd\u56de\u6765\u7684!").
    		setPositiveButton("\u786e\u5b9a", 
				   	new DialogInterface.OnClickListener() {
						@Override
				   		public void onClick(DialogInterface dialog, int which) {
							LiveRoomActivity.this.finish();
							PageTracker.onEvent(LiveRoomActivity.this, "playVideoFail");
				   		}
				   	}).
		    setCancelable(false).
		    show();
    	} else {
			AppHelper.showToast("糟糕，视频源跑了，换个源再试试吧！", 10);
			// The source list comes from chooseSourceLayout's tag, set by selectPhoneVideo.
			showSourceDialog((ArrayList) chooseSourceLayout.getTag(), false);
    	}
    }
    
    // A room id, from the intent or set later by a load task, selects the join path.
    public boolean hasLiveUrl() {
    	if (roomId == null || roomId.equals("")) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
	// Information dialog; its button only closes it.
	private void showNoLiveSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LiveRoomActivity.this);
		builder.setMessage("当前频道没有直播源,请重新选择");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		Dialog d = builder.create();
		d.show();
	}
    
    // Each call restarts the 5 s hide timer, so the overlay stays up while taps keep coming; a tap
    // on the overlay hides it at once.
    public void showOverlay() {
    	
    	overlayLayout.setVisibility(View.VISIBLE); 
		overlayLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			hideHandler.sendEmptyMessage(0);
			}
    	});
		hideHandler.removeMessages(0);
		hideHandler.sendEmptyMessageDelayed(0, 5000);
    }
    
    /**
     * Only non-.mp4 URLs from the two matched hosts go through playlist lookup, and the suffix
     * check ignores case; every other URL goes through resolveYoukuUrl.
     */
    public void resolveVideoUrl(){
		// Runs on PlaybackStarter's background thread. It writes videoUrl, which playVideo reads
		// later on the main thread.
		videoUrl = getCurrentVideoUrl();
		if (videoUrl.contains("openapi.youku.com")
				|| videoUrl.contains("pptv")) {	
			if (!(videoUrl.toLowerCase().endsWith(".mp4"))) {
				net.chilicat.m3u8.f playlist = null;
				try {
					InputStream playlistStream = null;
					String playlistString = "";
					playlistStream = HttpUtil.openStream(videoUrl);
					playlistString = readPlaylistText(playlistStream);
					// On empty text, a parse or network error, or a playlist with no entries, videoUrl
					// keeps the unresolved value from getCurrentVideoUrl.
					if (playlistString.equals("")) {
						return;
					}
					// The text goes to f.a. If the returned object's b() list is not empty, the
					// c() value of its first element becomes videoUrl.
					playlist = net.chilicat.m3u8.f.a(playlistString);
				} catch (ParseException e){
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpStatusException e) {
					e.printStackTrace();
				}
				if (playlist != null) {
					if (playlist.b() != null && playlist.b().size() > 0) {
						net.chilicat.m3u8.a element = (net.chilicat.m3u8.a) playlist.b().get(0);
						videoUrl = element.c().toString();
					}
				} 
			}
		} else {
			videoUrl = AppHelper.resolveYoukuUrl(videoUrl);
		}
    }
    
    // Reads a response body into text, unpacking it when the stream is a GZIPInputStream. Text
    // without EXT-X-STREAM-INF is returned as "", which resolveVideoUrl takes as nothing to
    // resolve.
    public String readPlaylistText(InputStream inputStream) throws IOException {
    	String playlistString = "";
    	if (inputStream instanceof GZIPInputStream) {
    		GZIPInputStream gzip = (GZIPInputStream) inputStream;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream; the loop also stops on a read of 0 bytes.
			while ((length = gzip.read(buffer)) > 0) {
				baos.write(buffer, 0, length);
			}

			gzip.close();
			baos.close();

			// toString decodes the bytes with the platform's default charset.
			playlistString = baos.toString();
    	} else if (inputStream instanceof InputStream) {
    		playlistString = AppHelper.readAllText(inputStream);
    	}
    	
    	// only master playlists are accepted
    	if (!(playlistString.contains("EXT-X-STREAM-INF"))) {
			return "";
		}
		return playlistString;
    }
    
    // the first five faces count as positive reactions
    public boolean isPositiveReaction(String chatImg) {
        // A name that is not in FACE_NAMES also counts as positive.
        boolean positive = true;
        for (int i = 0; i < FACE_NAMES.length; i++) {
            if (FACE_NAMES[i].equals(chatImg)) {
                if (i >= 5) {
                    positive = false;
                }
                break;
            }
        }
        return positive;
    }
    
    // Endless pulse for a playing voice row: scales from 0.8 to 1 and fades from 1 to 0 over 500
    // ms, reversing each time.
    public void startPulseAnimation(View v){
		AnimationSet animationSet = new AnimationSet(true);
		
		AlphaAnimation a2 = new AlphaAnimation(1, 0);
		LinearInterpolator l = new LinearInterpolator();
		a2.setRepeatMode(Animation.REVERSE);
		a2.setRepeatCount(Animation.INFINITE);
		a2.setDuration(500);
		a2.setFillAfter(true);
		
		Animation a1 = new ScaleAnimation(0.8f, 1f, 0.8f, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		a1.setFillAfter(true);
		a1.setRepeatMode(Animation.REVERSE);
		a1.setRepeatCount(Animation.INFINITE);
		a1.setDuration(500);
		a1.setFillAfter(true);
		
		animationSet.addAnimation(a1);
		animationSet.addAnimation(a2);
		animationSet.setDuration(500);
		animationSet.setRepeatMode(Animation.REVERSE);
		animationSet.setRepeatCount(Animation.INFINITE);
		animationSet.setInterpolator(l);
		animationSet.setFillAfter(true);
		v.startAnimation(animationSet);
		v.setVisibility(View.VISIBLE);
	}
	
	// Stops any running animation and hides the view; hideAndClearAnimation does the same.
	public void clearAndHide(View v){
		v.clearAnimation();
		v.setVisibility(View.INVISIBLE);
	}
	
    // Endless beat: grows by 10% and fades out every 1000 ms, restarting each time instead of
    // reversing.
    public void startBeatAnimation(View v){
    	v.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		
		AlphaAnimation a2 = new AlphaAnimation(1, 0);
		LinearInterpolator l = new LinearInterpolator();
		a2.setRepeatMode(Animation.RESTART);
		a2.setRepeatCount(Animation.INFINITE);
		a2.setDuration(1000);
		a2.setFillAfter(true);
		
		Animation a1 = new ScaleAnimation(1f, 1.1f, 1f, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		a1.setFillAfter(true);
		a1.setRepeatMode(Animation.RESTART);
		a1.setRepeatCount(Animation.INFINITE);
		a1.setDuration(1000);
		a1.setFillAfter(true);
		
		animationSet.addAnimation(a1);
		animationSet.addAnimation(a2);
		animationSet.setDuration(1000);
		animationSet.setRepeatMode(Animation.RESTART);
		animationSet.setRepeatCount(Animation.INFINITE);
		animationSet.setInterpolator(l);
		animationSet.setFillAfter(true);
		v.startAnimation(animationSet);
		v.setVisibility(View.VISIBLE);
	}
    
    // Scales from 0.8 to 1 and back, with the coin sound. Six repeats in REVERSE mode give seven
    // passes of 500 ms, 3.5 s in all.
    public void playShakeAnimation(View v) {
		v.clearAnimation();
		
		Animation a2 = new ScaleAnimation(0.8f, 1f, 0.8f, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		a2.setFillAfter(true);
		a2.setDuration(500);
		a2.setRepeatMode(Animation.REVERSE);
		a2.setRepeatCount(6);
		v.startAnimation(a2);
		
		AppHelper.playCoinSound();
	}
    
	// As the bounce starts, the avatar is swapped for an icon and a sound: zan true uses
	// live_room_people_zan_icon with playZanSound, false uses the ruo pair. The drawable captured
	// beforehand is put back when the animation ends.
	public void playThumbAnimation(View v, final CircleAvatar iv, final boolean zan){
		v.clearAnimation();
		
		// Captured before the animation so that onAnimationEnd can restore it.
		final Drawable d = iv.getDrawable();
		
		Animation a1 = new ScaleAnimation(0.8f, 1f, 0.8f, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		a1.setFillAfter(true);
		a1.setDuration(500);
		a1.setRepeatMode(Animation.REVERSE);
		a1.setRepeatCount(6);
		v.startAnimation(a1);
		
		a1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (zan) {
					iv.setImageResource(R.drawable.live_room_people_zan_icon);
					AppHelper.playZanSound();
				} else {
					iv.setImageResource(R.drawable.live_room_people_ruo_icon);
					AppHelper.playRuoSound();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				iv.setImageDrawable(d);
			}
		});
	}
	
	
	public void hideAndClearAnimation(View v) {
		v.clearAnimation();
		v.setVisibility(View.INVISIBLE);
	}
	
    @Override
    public void onRecordStart(Object userTag) {
    	
    	// The saved volumes are restored in onRecordFinished, which relies on this having run first.
    	savedMediaVolume = getMediaVolume();
		savedVoiceVolume = getVoiceCallVolume();
		setMediaVolume(0);
		// Voice-call volume drops to a tenth of its maximum by integer division: 15 gives 1 and 7
		// gives 0.
		setVoiceCallVolume(getMaxVoiceCallVolume() / 10);
	}
	
	@Override
	public void onRecordFinished(Object userTag) {
		setMediaVolume(savedMediaVolume);
		setVoiceCallVolume(savedVoiceVolume);
	}

	// Builds a placeholder row for a voice clip being uploaded and shows it as sending in the live
	// part of the list. The returned message is the tag voiceRecorder passes back to onSendSuccess
	// or onSendFailed.
	@Override
	public Object prepareUpload(String path, int time) {
		final RoomMessageListContent.RoomMessageContent c = new RoomMessageListContent.RoomMessageContent();
		c.setParams(new RoomMessageListContent.RoomMessageContent.Params());
		c.setType("my_voice");
		c.getParams().setSub_type("my_voice_sending");
		c.setFile_url(path);
		c.setUser_id(userProfile.getId());
		c.setNickname(userProfile.getNickname());
		c.setAvatar(userProfile.getPic_url());
		c.setTime_lenght(time + "");
		
		messageAdapter.addLiveMessage(c);
		messageAdapter.refreshToEnd();
		
		return c;
	}

	@Override
	public void onDownloadStart(Object userTag) {
	}

	// Upload done: the placeholder leaves liveMessages, is turned into an ordinary voice message
	// and added to history, and the coin label shows the count returned by the server.
	@Override
	public void onSendSuccess(Object userTag, CommentResult result) {
		RoomMessageListContent.RoomMessageContent c = (RoomMessageListContent.RoomMessageContent) userTag;
		messageAdapter.liveMessages.remove(c);
		applyVoiceUploadResult(c, result);
		messageAdapter.addHistoryMessage(c);
		messageAdapter.refreshToEnd();
		coinNumText.setText(result.getData().getCoin() + "");
	}

	// If a file exists at the recorded path with .pcm replaced by .amr, it is renamed into the
	// audio cache under the last path segment of the server's file URL. The message then points at
	// that server URL as a normal voice message.
	private void applyVoiceUploadResult(RoomMessageListContent.RoomMessageContent c, CommentResult result) {
		//重命名pcm文件
		String oldPath = c.getFile_url().replace(".pcm", ".amr");
		File oldFile = new File(oldPath);
		if (oldFile.exists()) {
			String name = AppHelper.lastPathSegment(result.getData().getFile_url());
			File newFile = new File(IkanUtils.getAudioCachePath(name));
			oldFile.renameTo(newFile);
		}
		
		c.setType("msg");
		c.getParams().setSub_type("voice");
		c.setFile_url(result.getData().getFile_url());
	}

	@Override
	public void onSendFailed(Object userTag) {
		// Marks the row as failed; createSendingVoiceView then shows the error icon, and a tap
		// retries the upload.
		RoomMessageListContent.RoomMessageContent c = (RoomMessageListContent.RoomMessageContent) userTag;
		c.getParams().setSub_type("my_voice_fail");
		messageAdapter.refreshToEnd();
	}

	@Override
	public void onSendStart(Object userTag) {
	}

	@Override
	public void onDownloadFailed(Object userTag) {
	}

	@Override
	public void onPlayStarted(Object userTag) {
		// to_user_id "play" tells createVoiceView to pulse this row and offer stop. A null tag, as
		// sent by playVoice, has no row to mark.
		if (userTag != null) {
			RoomMessageListContent.RoomMessageContent c = (RoomMessageListContent.RoomMessageContent) userTag;
			c.getParams().setTo_user_id("play");
			messageAdapter.notifyDataSetChanged();
		}
		
		isSending = true;
		// The current media volume is handed to the recorder for playback, then media is muted.
		// onPlayStopped restores both, so the two calls must pair.
		savedMediaVolume = getMediaVolume();
		playVolume = voiceRecorder.getPlayVolume();
		voiceRecorder.setPlayVolume(savedMediaVolume);
		setMediaVolume(0);
	}

	@Override
	public void onPlayProgress(Object userTag, int progress) {
	}

	@Override
	public void onPlayStopped(Object userTag) {
		// Undoes onPlayStarted: lets messageHandler play the next clip, restores the media and
		// recorder volumes, and clears the row's marker.
		isSending = false;
		setMediaVolume(savedMediaVolume);
		voiceRecorder.setPlayVolume(playVolume);
		if (userTag != null) {
			RoomMessageListContent.RoomMessageContent c = (RoomMessageListContent.RoomMessageContent) userTag;
			c.getParams().setTo_user_id("");
			messageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCoinsGiven(String userId, int giftNum) {
		// Shows the coin count stored in roomInfo.
		coinNumText.setText(roomInfo.getCoin());
	}

	@Override
	public void onAttentionAdded(String userId) {
	}
	
	public int getMediaVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void setMediaVolume(int volume) {
		// Flag 0 sets the level without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}
	
	public int getVoiceCallVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}
	
	public int getMaxVoiceCallVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}
	
	public void setVoiceCallVolume(int volume) {
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
	}

	// For a "FALSE" result the error code is checked, otherwise the result text itself; "40004"
	// schedules the app to finish. A null result does nothing.
	public void handleApiResult(BaseContent result) {
		String ret = null;
		if (result != null) {
			if (result.getResult().equals("FALSE")){
				ret = result.getErrorcode();
			} else {
				ret = result.getResult();
			}
			if (ret.equals("40004")) {
				IKanApplication.scheduleFinish(this);
			}
		}
	}

	// Shows the user's own card. The avatar is loaded into the same view twice: first at normal
	// size with the placeholder, then from the large-image URL without one. dialog is cleared when
	// the card closes, and enterFullscreen dismisses it if it is still open.
	public void showMemberMeDialog() {
		dialog = new Dialog(LiveRoomActivity.this, R.style.dialog);
		View view = getLayoutInflater().inflate(R.layout.gardatra_room_member_me_dialog, null);
		
		Button attentionBtn = (Button)view.findViewById(R.id.gardatra_room_member_attention_btn);
		attentionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelper.openMyProfile(LiveRoomActivity.this);
				dialog.dismiss();
			}
		});
		
		ImageView iv = (ImageView) view.findViewById(R.id.gardatra_room_member_avatar);
		ImageLoader.getInstance().display(userProfile.getPic_url(), iv, AppCache.getAvatarNullBitmap(), displayOptions);
		ImageLoader.getInstance().display(AppHelper.toLargeImageUrl(userProfile.getPic_url()), iv,
				null, displayOptions);
		
		TextView textView = (TextView) view.findViewById(R.id.gardatra_room_member_name);
		textView.setText(userProfile.getNickname());
		
		dialog.setContentView(view);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = AppHelper.dpToPx(275.0F);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(params);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface d) {
				dialog = null;
			}
		});
	}

    // On success, replaces roomMembers with the server's list; on failure the current list stays.
    public class MemberListLoadTask extends AsyncTask <Void, Void, Void> {
        RoomMemberListContent memberList;

        @Override
        protected Void doInBackground(Void... v) {
            memberList = GardatraApi.getRoomMembers(roomId);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            if (AppHelper.handleResponse(memberList, LiveRoomActivity.this, false)) {
                roomMembers = memberList.getData().getMember_list();
            }

            super.onPostExecute(v);
        }
    }

    // Called by RoomMemberDialog: closes that dialog, stops any playback, and plays the address
    // with no row tag.
    @Override
    public void playVoice(String address) {
        if (channelDialog != null) {
            channelDialog.dismiss();
            channelDialog = null;
        }

        voiceRecorder.stopAll();
        voiceRecorder.playRemote(address, (Object) null);
    }

    public RoomMemberListContent.RoomMember getRoomMember(String uid) {
        for (RoomMemberListContent.RoomMember u : roomMembers) {
            if (u.getUser_id().equals(uid)) {
                return u;
            }
        }
        return null;
    }

    // Picks the URL for currentSource's video_type: 0 video_url, 1 video_url_h, 2 video_url_s, 3
    // from_url. With no source, or any other type, it returns "".
    private String getCurrentVideoUrl() {
        String url = "";

        if (currentSource != null) {
            int t = currentSource.getVideo_type();
            if (t == 0) {
                url = currentSource.getVideo_url();
            } else if (t == 1) {
                url = currentSource.getVideo_url_h();
            } else if (t == 2) {
                url = currentSource.getVideo_url_s();
            } else if (t == 3) {
                url = currentSource.getFrom_url();
            }
        }

        return url;
    }

    // Uses a clone of the first phone video as the current source and picks its first non-empty
    // URL in the order video_url, video_url_h, video_url_s, from_url, setting video_type to 0, 1,
    // 2 or 3 and the matching icon. The whole list goes on chooseSourceLayout's tag for the source
    // picker.
    public void selectPhoneVideo() {
        //选择默认源
        currentSource = new VideoSourceItem();
        currentSource = (VideoSourceItem) roomInfo.getPhone_videos().get(0).clone();

        ArrayList<VideoSourceItem> videos = roomInfo.getPhone_videos();
        chooseSourceLayout.setTag(videos);

        if (!currentSource.getVideo_url().equals("")) {
            currentSource.setVideo_type(0);
            chooseSourceIcon.setImageResource(getSiteIcon(currentSource.getSite(), 0));
        } else if (!currentSource.getVideo_url_h().equals("")) {
            currentSource.setVideo_type(1);
            chooseSourceIcon.setImageResource(getSiteIcon(currentSource.getSite(), 1));
        } else if (!currentSource.getVideo_url_s().equals("")) {
            currentSource.setVideo_type(2);
            chooseSourceIcon.setImageResource(getSiteIcon(currentSource.getSite(), 2));
        } else if (!currentSource.getFrom_url().equals("")) {
            currentSource.setVideo_type(3);
            chooseSourceIcon.setImageResource(getSiteIcon(currentSource.getSite(), 3));
        }
    }

    // Finds a drawable id by name through reflection. "cache" has its own icon, and one site name
    // is renamed before the lookup. Type 2 appends "_s" and type 1 "_h", so site "abc" with type 2
    // looks up icon_video_abc_s. A name with no matching field falls back to icon_video_others.
    public int getSiteIcon(String site, int type) {
        String name;

        if (site.equals("cache")) {

            return R.drawable.icon_video_cache;

        } else {

            if (site.equals("pptv")) {
                site = "pplive";
            }

            name = "icon_video_" + site;

            if (type == 2) {
                name += "_s";
            } else if (type == 1) {
                name += "_h";
            }

        }

        int icon = R.drawable.icon_video_others;

        // look up the drawable id by its resource name
        try {
            Field field = R.drawable.class.getDeclaredField(name);
            // For a static field, the object passed to getInt is ignored.
            icon = field.getInt(name);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return icon;
    }

    // Builds the label shown in the picker: a display name for each known site, otherwise the site
    // string itself, then a space and the quality for types 0 to 2. The cache site returns its own
    // label alone; type 3 or -1 leaves a trailing space.
    public String getSiteDisplayName(String site, int type) {
        String tSite = site;
        if (site.equals("youku")) {
            tSite = "优酷视频";
        } else if (site.equals("tudou")) {
            tSite = "土豆视频";
        } else if (site.equals("qiyi")) {
            tSite = "奇艺视频";
        } else if (site.equals("qq")) {
            tSite = "腾讯视频";
        } else if (site.equals("sohu")) {
            tSite = "搜狐视频";
        } else if (site.equals("pplive") || site.equals("pptv")) {
            tSite = "PPTV";
        } else if (site.equals("cache")) {
            return "本地缓存";
        }

        String tQuailty = "";
        if (type == 0) {
            tQuailty = "标清";
        } else if (type == 1) {
            tQuailty = "高清";
        }
        if (type == 2) {
            tQuailty = "超清";
        }

        return tSite + " " + tQuailty;

    }

    public boolean hasPhoneVideos() {
        return roomInfo.getPhone_videos() != null && roomInfo.getPhone_videos().size() != 0;
    }

    public boolean hasBigScreen() {
        return roomInfo.getBig_screen() != null && roomInfo.getBig_screen().size() > 0;
    }

    // Each call makes a new BoxDialog and rebinds the big-screen button to it. On disconnect, the
    // current URL and position are handed to openPhone and the activity closes.
    public void setupBoxButton() {
        final BoxDialog boxDialog = new BoxDialog();

        bottomPanel3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the box dialog pauses the video and keeps the controller on screen.
                boxDialog.show(LiveRoomActivity.this, hasBigScreen());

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
                AppHelper.openPhone(LiveRoomActivity.this, videoId, intentType, getCurrentVideoUrl(), getPlayPosition(), "BOX");
                finish();
            }
        });
    }

    // The int position is widened and boxed into a Long; it is 0 when there is no video view.
    public Long getPlayPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    // With phone videos, shows the source button, which is made clickable when countVideoSources
    // finds a playable entry, then selects the default source and its label. Without them, clears
    // the source and the stored list.
    public void refreshVideoSource() {
        if (hasPhoneVideos()) {

            chooseSourceLayout.setVisibility(View.VISIBLE);
            if (countVideoSources() > 0) {
                chooseSourceLayout.setBackgroundResource(R.drawable.android_player_topbar_btn_bg);
                chooseSourceLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The list comes from the tag that selectPhoneVideo sets.
                        ArrayList<VideoSourceItem> video = (ArrayList<VideoSourceItem>) v.getTag();
                        showSourceDialog(video, true);
                    }
                });
            }

            selectPhoneVideo();
            updateSourceTitle();

        } else {

            currentSource = null;
            chooseSourceLayout.setVisibility(View.INVISIBLE);
            chooseSourceLayout.setTag(null);

        }
    }

    public void updateSourceTitle() {
        if (currentSource != null) {
            // The word 视频 is stripped from the display name before it becomes the label.
            String site = getSiteDisplayName(currentSource.getSite(), currentSource.getVideo_type()).replace("视频", "");
            chooseSourceName.setText(site);
        }
    }

    // Outside video rooms both buttons show their disabled images. In video rooms, each button
    // gets a switchToVideo handler when roomInfo names a previous or next item; otherwise it gets
    // a no-op and its disabled image.
    public void updatePlayNavButtons() {
        if (mediaController != null && mediaController.getPlayLastBtn() != null && mediaController.getPlayNextBtn() != null) {
            if (!intentType.equals("INTENT_TYPE_VIDEO")) {

                mediaController.getPlayLastBtn().setBackgroundResource(R.drawable.play_last_dis);
                mediaController.getPlayNextBtn().setBackgroundResource(R.drawable.play_next_dis);

            } else {
                int c = 0;

                if (roomInfo.getPrev() == null || roomInfo.getPrev().equals("")) {
                    mediaController.getPlayLastBtn().setOnClickListener(new AppHelper.NoOpClickListener());
                    mediaController.getPlayLastBtn().setBackgroundResource(R.drawable.play_last_dis);
                    c++;
                } else {
                    mediaController.getPlayLastBtn().setBackgroundResource(R.drawable.play_last_btn_bg);
                    mediaController.getPlayLastBtn().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            switchToVideo(roomInfo.getPrev());
                        }
                    });
                }

                if (roomInfo.getNext() == null || roomInfo.getNext().equals("")) {
                    mediaController.getPlayNextBtn().setOnClickListener(new AppHelper.NoOpClickListener());
                    mediaController.getPlayNextBtn().setBackgroundResource(R.drawable.play_next_dis);
                    c++;
                } else {
                    mediaController.getPlayNextBtn().setBackgroundResource(R.drawable.play_next_btn_bg);
                    mediaController.getPlayNextBtn().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            switchToVideo(roomInfo.getNext());
                        }
                    });
                }

                if (c == 2) {
                    mediaController.getPlayLastBtn().setBackgroundResource(R.drawable.play_last_dis);
                    mediaController.getPlayNextBtn().setBackgroundResource(R.drawable.play_next_dis);
                }
            }
        }
    }

    // Counts playable choices across all phone videos: one for each non-empty video_url,
    // video_url_h and video_url_s, and one for a from_url only when get_web is "true". One item
    // with video_url and a from_url whose get_web is "false" counts 1. SourceAdapter.getCount
    // applies the same rules.
    public int countVideoSources() {
        ArrayList<VideoSourceItem> videos = roomInfo.getPhone_videos();
        int count = 0;

        if (videos != null) {
            for (VideoSourceItem v : videos) {
                if (!v.getVideo_url().equals("")) {
                    count++;
                }
                if (!v.getVideo_url_h().equals("")) {
                    count++;
                }
                if (!v.getVideo_url_s().equals("")) {
                    count++;
                }
                if (!v.getFrom_url().equals(""))
                    if (v.getGet_web().equals("true")) {
                        count++;
                    }
            }
        }
        return count;
    }

    // The owner changes the room's channel on the server, so the room follows; a guest changes
    // only what this device plays.
    public void switchToVideo(String videoId) {
        if (isOwner()) {
            RoomSwitchTask task = new RoomSwitchTask(videoId);
            task.execute();
        } else {
            VideoSwitchTask task = new VideoSwitchTask(videoId);
            task.execute();
        }
    }

    // Source picker at 60% of the screen width. onlyNew makes it cancellable by back or an outside
    // tap; otherwise, as after a failed source, the user must pick. The adapter receives the
    // dialog after it is shown so that a pick can close it.
    public void showSourceDialog(ArrayList<VideoSourceItem> video, boolean onlyNew) {
        View sourceDialogView = getLayoutInflater().inflate(R.layout.watch_control_choose_source_dialog, null);
        ListView sourceListView = (ListView) sourceDialogView.findViewById(R.id.dialog_list);

        SourceAdapter adapter = new SourceAdapter(1);
        adapter.setVideoSourceItems(video);
        sourceListView.setAdapter(adapter);
        sourceListView.setOnItemClickListener(adapter);

        Dialog dialog = new Dialog(this, R.style.dialog);

        int width = (int) (AppHelper.calcWidthMinus(this, 0) * 0.6f);
        dialog.setContentView(sourceDialogView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (onlyNew) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCancelable(false);
        }

        dialog.show();

        adapter.setDialog(dialog);
    }

    // The first step of a swipe captures the starting volume and shows the overlay; each step sets
    // start + percent × max. With max 15, start 5 and percent 0.25 the result is 5 + 3 = 8, kept
    // within 0 to 15.
    private void adjustVolume(float percent) {
        if (lastVolume == -1) {
            lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (lastVolume < 0) {
                lastVolume = 0;
            }

            operationBg.setImageResource(R.drawable.video_volumn_bg);
            overlayView.setVisibility(View.VISIBLE);
        }
        int index = (int) (percent * maxVolume) + lastVolume;

        if (index > maxVolume) {
            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        // The bar takes the same share of operation_full's width: 200 px wide at 8 of 15 gives 106
        // px.
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / maxVolume;
        operationPercent.setLayoutParams(lp);
    }

    // Same scheme for window brightness. A negative or zero start, which the window reports when
    // no override is set, is replaced by 0.5. Then 0.5 plus a 0.25 swipe gives 0.75, and results
    // are kept between 0.01 and 1.
    private void adjustBrightness(float percent) {
        if (lastBrightness < 0) {
            lastBrightness = getWindow().getAttributes().screenBrightness;

            if (lastBrightness <= 0.00f) {
                lastBrightness = 0.5f;
            }

            if (lastBrightness < 0.01f) {
                lastBrightness = 0.01f;
            }

            operationBg.setImageResource(R.drawable.video_brightness_bg);
            overlayView.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = lastBrightness + percent;

        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }

        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        float f = findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness;
        lp.width = (int) f;
        operationPercent.setLayoutParams(lp);
    }

    // The gesture detector handles edge swipes first. When it does not consume an event, a finger
    // lift ends the swipe.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    resetGestureState();
                    break;

                default:
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    // Ends a swipe: the next swipe captures fresh starting values, and the overlay hides 500 ms
    // later.
    private void resetGestureState() {
        lastVolume = -1;
        lastBrightness = -1;

        hideOverlayHandler.removeMessages(DEFAULT_WHAT);
        hideOverlayHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, 500);
    }

    // Records the current video in play history and syncs it. Virtual program ids use the still
    // image as the item picture; other ids use the room's picture.
    private void reportVideoItem() {
        ItemData item = new ItemData();
        item.setId(videoId);
        item.setIs_voter("");
        item.setItem_url(getCurrentVideoUrl());
        item.setList_id("");
        item.setList_name("");
        item.setPic_url(roomInfo.getYouku_still());
        item.setProgram_name(roomInfo.getProgram_name());
        item.setTail("");
        item.setTitle(roomInfo.getChannel_name());
        item.setWeibo("");
        item.setList_enname("");
        item.setSub_enname(roomInfo.getSub_enname());
        item.setProgram_id(roomInfo.getProgram_id());
        if (AppHelper.isVirtualProgramId(videoId)) {
            item.setItem_pic_url(roomInfo.getYouku_still());
        } else {
            item.setItem_pic_url(roomInfo.getPic_url());
        }
        ItemHistory.recordPlay(item);
        ItemHistory.syncPending();
    }

    // Live channels are recorded under videos/live with the channel logo as picture.
    private void reportLiveItem() {
        ItemData item = new ItemData();
        item.setList_enname("videos");
        item.setSub_enname("live");
        item.setId(videoId);
        item.setTitle(roomInfo.getChannel_name());
        item.setPic_url(roomInfo.getChannel_logo());

        ItemHistory.recordPlay(item);
        ItemHistory.syncPending();
    }

    // Sport channels are recorded under videos/sport with zhibo_type as their picture value.
    public void reportSportItem() {
        ItemData item = new ItemData();
        item.setList_enname("videos");
        item.setSub_enname("sport");
        item.setId(videoId);
        item.setTitle(roomInfo.getChannel_name());
        item.setPic_url(roomInfo.getZhibo_type());

        ItemHistory.recordPlay(item);
        ItemHistory.syncPending();
    }

    // Single-voice rooms are not recorded.
    public void reportCurrentItem() {
        if (intentType.equals("INTENT_TYPE_VIDEO")) {
            reportVideoItem();
        } else if (intentType.equals("INTENT_TYPE_LIVE")) {
            reportLiveItem();
        } else if (intentType.equals("INTENT_TYPE_SPORT")) {
            reportSportItem();
        }
    }

    // Updates a video's history entry; live and sport items and ids with no entry are skipped. The
    // saved time is the position, except for m3u8 streams and when less than 180 s remain: a 3600
    // s video left at 3500 s saves 0, and left at 1000 s saves 1000000 ms.
    public void savePlayHistory(String videoId, long playTime) {
        ItemData vodItem = ItemHistory.findById(videoId);
        if (vodItem == null) {
            return;
        }
        if (vodItem.getSub_enname().equals("live") || vodItem.getSub_enname().equals("sport")) {
            return;
        }

        vodItem.setLastPlayUrl(getCurrentVideoUrl());

        //缓存不记录时间
        if (OfflineDownloadManager.getInstance().getDownloadType(videoUrl).equals("m3u8")) {
            vodItem.setLastPlayTime(String.valueOf(0));
        } else if (mediaController != null) {
            //打开视频后播放位置在180秒之前记录播放时间
            if (mediaController.getVideoDuration() - playTime > 180 * 1000) {
                vodItem.setLastPlayTime(String.valueOf(playTime));
            } else {//180秒之内，清空上次播放时间
                vodItem.setLastPlayTime(String.valueOf(0));
            }
        } else {
            vodItem.setLastPlayTime(String.valueOf(0));
        }

        ItemHistory.recordPlay(vodItem);
        ItemHistory.syncPending();
    }

    // Saved position in ms; 0 when there is none or it does not parse.
    public long getLastPlayTime(String videoId) {
        ItemData vodItem = ItemHistory.findById(videoId);
        if (vodItem == null) {

            return 0;
        }
        String playTime = vodItem.getLastPlayTime();

        return AppHelper.parseLongOrDefault(playTime, 0L);
    }

    // Dialog with three ways to get a picture: camera, gallery or web search.
    void showPhotoDialog() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        View contentView = getLayoutInflater().inflate(R.layout.gardatra_room_add_pic_dialog, null);
        contentView.setMinimumWidth(screenWidth);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("选取图片");
        dialog.setView(contentView);

        final AlertDialog dialogAlert = dialog.create();
        dialogAlert.setCanceledOnTouchOutside(true);

        Button takePhotoButton = (Button) contentView.findViewById(R.id.dialog_take_photo);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();

                takePhoto();
            }
        });
        Button choosePhotoButton = (Button) contentView.findViewById(R.id.dialog_choose_photo);
        choosePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();

                choosePhoto();
            }
        });
        Button searchPhotoButton = (Button) contentView.findViewById(R.id.dialog_search_photo);
        searchPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();

                searchPhoto();
            }
        });

        dialogAlert.show();
    }

    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to temp_upload.jpg, which onActivityResult reads back for request 6.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppHelper.toImageCachePath("temp_upload.jpg"))));

        startActivityForResult(takePictureIntent, 6);
    }

    public void choosePhoto() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getIntent.setType("image/*");

        startActivityForResult(getIntent, 7);
    }

    public void searchPhoto() {
        AppHelper.openNetImageSearch(this, roomTitle);
    }

    // pixel is the JPEG quality. The bitmap is written to upload_pic.jpg and previewed as cover
    // and background with the user's avatar, then that path goes to ImageShareTask, which stores
    // it in its roomId field. If the file cannot be opened, the method ends before the preview and
    // the upload.
    public void saveAndUploadPic(Bitmap bitmap, int pixel) {
        File imageFile = new File(AppHelper.toImageCachePath("upload_pic.jpg"));
        try {
            imageFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, pixel, fos);

        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        coverImage.setImageBitmap(bitmap);
        backgroundImage.setImageBitmap(bitmap);
        ImageLoader.getInstance().display(userProfile.getPic_url(), avatarCircle2, AppCache.getAvatarNullBitmap(), imageCache);

        avatarCircle2.setVisibility(View.VISIBLE);

        imageTask = new ImageShareTask(AppHelper.toImageCachePath("upload_pic.jpg"));
        imageTask.execute();
    }

	// Creates a room for the channel given by type and roomId, the intent's video id at start. On
	// success the user becomes host and the layout and owner controls are set; then the voice room
	// starts speaking or video playback begins. Failure schedules the activity to finish.
	private class RoomLoadTask extends AsyncTask<Void, Void, Void> {

		private RoomContent roomContent = null;
		private String roomId;
		private String type;

		RoomLoadTask(String roomId, String type) {
			super();
			this.roomId = roomId;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			bottomLinearLayout.setVisibility(View.VISIBLE);
			contentLayout2.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Maps the intent type to the server's channel id: video "video_item", sport "999",
			// single voice "sound_single_room"; live and any unknown type send "".
			String channelId = "";
			if (type.equals("INTENT_TYPE_VIDEO")) {
				channelId = "video_item";
			} else if (type.equals("INTENT_TYPE_SPORT")) {
				channelId = "999";
			} else if (type.equals("INTENT_TYPE_LIVE")) {

				channelId = "";
			} else if (type.equals("INTENT_TYPE_SOUND_SINGLE")) {
				channelId = "sound_single_room";

			}
			// Without a user no request is made and roomContent stays null.
			if (userProfile != null)
				roomContent = GardatraApi.createRoom(userProfile.getId(),
						userProfile.getToken(), channelId, "", this.roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			bottomLinearLayout.setVisibility(View.GONE);
			contentLayout2.setVisibility(View.VISIBLE);
			if (AppHelper.handleResponse(roomContent, LiveRoomActivity.this,
					true) && roomContent.getData() != null) {
				roomInfo = roomContent.getData();
				LiveRoomActivity.this.roomId = roomInfo.getId();
				isHost = true;
				refreshOwnerControls();
				restoreLayout();
				updateRoomInfo(roomInfo.getChannel_name(),
						roomInfo.getCoin(), roomInfo.getMember(),
						roomInfo.getPv());

				// Voice room: the creation dialog collects a title and openness and submits them
				// through RoomSettingTask, while speaking and the poll loop start right away.
				if (roomInfo.getType().equals("sound_single_room")) {
					exitFullscreen();
					bottomLinear.setVisibility(View.INVISIBLE);

					customDialog = new RoomCreateDialog(LiveRoomActivity.this);
					customDialog.show();
					customDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {

									customDialog = null;
								}
							});
					customDialog
							.setCallback(new RoomCreateDialog.RoomCreateCallback() {

								@Override
								public void onConfirm(String title,
										boolean isOpen,
										ShareImageController dInfo) {

									RoomSettingTask task = new RoomSettingTask(
											isOpen, true, title, dInfo);
									task.execute();

								}
							});

					initRoomView();
					startSoundWave();
					showSpeakerLayout();
					refreshHandler.removeMessages(DEFAULT_WHAT);
					refreshHandler.sendEmptyMessage(DEFAULT_WHAT);

				} else {
					refreshVideoSource();
					// A web-resolved source opens its page first; the poll loop then starts from
					// onActivityResult instead of here.
					if (currentSource != null
							&& currentSource.getGet_web().equals("true")) {
						AppHelper.openGetVideoFromWebSimple(
								LiveRoomActivity.this,
								currentSource.getFrom_url(), 21);
					} else {
						playOrOpenWeb();
						refreshHandler.sendEmptyMessage(DEFAULT_WHAT);
					}
				}
			} else {
				IKanApplication.scheduleFinish(LiveRoomActivity.this);
			}

		}

	}

	// Owner moves the room to another video: the player pauses, the server is asked, then sources
	// are refreshed and playback starts. The progress dialog cannot be cancelled and is closed in
	// onPostExecute.
	private class RoomSwitchTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog = null;
		private RoomContent roomContent = null;
		private String videoId = null;

		RoomSwitchTask(String videoId) {

			super();
			this.videoId = videoId;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (userProfile != null)
				roomContent = GardatraApi.changeRoomChannel(userProfile.getId(),
						userProfile.getToken(), roomId,
						"video_item", videoId, "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.cancel();
			if (AppHelper.handleResponse(roomContent, LiveRoomActivity.this,
					true)) {
				roomInfo = roomContent.getData();
				LiveRoomActivity.this.videoId = this.videoId;
				updateRoomInfo(roomInfo.getChannel_name(), roomInfo.getCoin(),
						roomInfo.getMember(), roomInfo.getPv());
				refreshVideoSource();
				playOrOpenWeb();
			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			videoView.pause();
			progressDialog = new ProgressDialog(LiveRoomActivity.this);
			progressDialog.setMessage("切换中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	// Sends the openness to changeRoomAuthority; with hasTitle it also sends the title and the
	// four sync flags. On success roomInfo's is_open, the owner controls and, when non-empty, the
	// title are updated; on failure the result goes to handleApiResult.
	private class RoomSettingTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog = null;
		private BaseContent result = null;
		private boolean isOpen = false;
		private boolean hasTitle = false;
		private String title = null;
		private ShareImageController deviceInfo = null;

		public RoomSettingTask(boolean isOpen, boolean hasTitle) {

			super();
			this.isOpen = isOpen;
			this.hasTitle = hasTitle;
		}

		public RoomSettingTask(boolean isOpen, boolean hasTitle, String title,
				ShareImageController dInfo) {

			super();
			this.isOpen = isOpen;
			this.hasTitle = hasTitle;
			this.deviceInfo = dInfo;
			this.title = title;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = new ProgressDialog(LiveRoomActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (userProfile != null) {
				if (hasTitle) {
					result = GardatraApi.changeRoomAuthority(
							userProfile.getId(), userProfile.getToken(),
							roomId, isOpen, hasTitle, title,
							deviceInfo.isSinaBound(),
							deviceInfo.isTencentBound(),
							deviceInfo.isRenrenBound(), deviceInfo.isQqBound());
				} else {
					result = GardatraApi.changeRoomAuthority(
							userProfile.getId(), userProfile.getToken(),
							roomId, isOpen, hasTitle, "", false, false, false,
							false);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.cancel();
			if (AppHelper.handleResponse(this.result, LiveRoomActivity.this,
					true)) {
				if (isOpen) {
					roomInfo.setIs_open("1");
				} else {
					roomInfo.setIs_open("0");
				}
				refreshOwnerControls();
				if (hasTitle && !title.equals("")) {
					roomTitle = title;
					deltaText.setText(title);

				}
			} else {
				handleApiResult(this.result);
			}
		}
	}

	// onPreExecute clears the input and shows the user's own text or face before the network call.
	// A failure only brings a toast and handleApiResult, so the local copy stays in the list.
	// extra and tag carry the song URL and title for music posts.
	private class CommentTask extends AsyncTask<String, Void, Void> {

		private ProgressDialog progressDialog = null;
		private CommentResult result;
		private String content = null;
		private String type = null;
		private String extra = null;
		private String tag = null;

		public CommentTask(String type, String content, String extra, String tag) {

			super();
			this.content = content;
			this.type = type;
			this.extra = extra;
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			inputEdit.setText("");
			if (type.equals("text")) {
				sendTextMessage(content);
			} else if (type.equals("face")) {
				showFaceBubble(userProfile.getNickname(), content);
				sendFaceMessage(content);
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			if (userProfile != null) {
				result = GardatraApi.postLiveRoomText(userProfile.getId(),
						userProfile.getToken(), roomId, type, content, extra,
						tag, deviceInfo.isSinaBound(),
						deviceInfo.isTencentBound(), deviceInfo.isRenrenBound(),
						deviceInfo.isQqBound());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.cancel();
			if (!AppHelper.handleResponse(this.result, LiveRoomActivity.this,
					true)) {

				AppHelper.showToast("发送失败", 10);
				handleApiResult(this.result);
			}
		}
	}

	// Guest-side video switch: fetches channel info, copies its sources, names and neighbours into
	// roomInfo, then refreshes sources and plays. The fetched id becomes both videoId and
	// roomInfo's id.
	public class VideoSwitchTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog = null;
		private String videoId = null;
		private LiveInfoContent liveInfo = null;

		VideoSwitchTask(String videoId) {

			super();
			this.videoId = videoId;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			videoView.pause();
			progressDialog = new ProgressDialog(LiveRoomActivity.this);
			progressDialog.setMessage("切换中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			liveInfo = GardatraApi.getChannelInfo("video_item", videoId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.cancel();
			if (AppHelper.handleResponse(liveInfo, LiveRoomActivity.this,
					false)) {
				LiveRoomActivity.this.videoId = liveInfo.getData().getId();

				roomInfo.setPhone_videos(liveInfo.getData().getPhone_videos());
				roomInfo.setBig_screen(liveInfo.getData().getBig_screen());

				roomInfo.setChannel_name(liveInfo.getData().getChannel_name());
				roomInfo.setId(liveInfo.getData().getId());
				roomInfo.setPrev(liveInfo.getData().getPrev());
				roomInfo.setNext(liveInfo.getData().getNext());
				roomInfo.setSub_enname(liveInfo.getData().getSub_enname());
				channelNameView.setText(roomInfo.getChannel_name());
				refreshVideoSource();
				playOrOpenWeb();
			}
		}

	}

	// Reads the _data column of the first row; managedQuery ties the cursor to the activity's
	// lifecycle.
	public String getPathFromUri(Uri uri) {

		Cursor cursor = this.managedQuery(uri,
				new String[] { "_data" }, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow("_data");
		cursor.moveToFirst();
		String path = cursor.getString(column_index);

		return path;
	}

	// Uploads a picture file. The constructor argument is the file path from saveAndUploadPic,
	// kept in a field named roomId; the room id sent is the activity's own. progressHandler shows
	// the percentage and is hidden at the end, and imageTask is cleared so that another upload can
	// start.
	public class ImageShareTask extends AsyncTask<Void, Void, Void> {

		private CommentResult result;
		private String roomId;

		ImageShareTask(String roomId) {

			this.roomId = roomId;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (userProfile != null) {
				result = GardatraApi.postLiveRoomPicture(userProfile.getId(),
						userProfile.getToken(), LiveRoomActivity.this.roomId,
						roomId, "分享了一张图片", progressHandler);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			progressHandler.sendEmptyMessage(-1);
			imageTask = null;
			if (!AppHelper
					.handleResponse(this.result, LiveRoomActivity.this, true)) {
				AppHelper.showToast("上传失败", 10);
			}
		}

		@Override
		protected void onPreExecute() {

			progressHandler.sendEmptyMessage(0);
			super.onPreExecute();
		}

	}

	// Lists sources for the picker. sourceType 0 lists big-screen items; any other value expands
	// each VideoSourceItem into one row per playable URL, by the same rules as countVideoSources.
	public class SourceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		public class SourceViewHolder {
			ImageView icon;
			TextView name;
			ImageView selectedIcon;
		}

		private ArrayList<BigScreenItem> bigScreenItems = null;
		private ArrayList<VideoSourceItem> videoSourceItems = null;
		private Dialog dialog;
		private int sourceType = 0;

		SourceAdapter(int sourceType) {

			super();
			this.sourceType = sourceType;
		}

		@Override
		public int getCount() {

			if (sourceType != 0) {// 有多个源
				int count = 0;

				for (VideoSourceItem item : videoSourceItems) {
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
				return count;
			} else {
				return bigScreenItems.size();
			}

		}

		@Override
		public Object getItem(int position) {

			// Walks the items, counting down from position + 1 until the matching playable URL is
			// reached. Take A with video_url and video_url_h, and B with video_url_s: position 2
			// starts at 3, A's two URLs bring it to 1, and B's video_url_s brings it to 0, so B is
			// returned with video_type 2. The video_type is set on the shared item; onItemClick
			// stores a clone.
			if (sourceType != 0) {// 有多个源
				int count = position + 1;
				for (VideoSourceItem item : videoSourceItems) {
					if (!item.getVideo_url().equals("")) {
						count--;
						if (count == 0) {
							item.setVideo_type(0);
							return item;
						}
					}
					if (!item.getVideo_url_h().equals("")) {
						count--;
						if (count == 0) {
							item.setVideo_type(1);
							return item;
						}
					}

					if (!item.getVideo_url_s().equals("")) {
						count--;
						if (count == 0) {
							item.setVideo_type(2);
							return item;
						}
					}

					if (!item.getFrom_url().equals("")
							&& item.getGet_web().equals("true")) {
						count--;
						if (count == 0) {
							item.setVideo_type(3);
							return item;
						}

					}
				}
				return null;
			} else {
				return bigScreenItems.get(position);
			}

		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SourceViewHolder holder;
			if (convertView == null) {
				holder = new SourceViewHolder();
				convertView = getLayoutInflater()
						.inflate(
								com.solmevia.ui.R.layout.watch_control_choose_source_dialog_listarray,
								null);
				holder.icon = (ImageView) convertView
						.findViewById(com.solmevia.ui.R.id.source_icon);
				holder.name = (TextView) convertView
						.findViewById(com.solmevia.ui.R.id.source_name);
				holder.selectedIcon = (ImageView) convertView
						.findViewById(com.solmevia.ui.R.id.source_select_icon);
				convertView.setTag(holder);

			} else {
				holder = (SourceViewHolder) convertView.getTag();
			}

			if (sourceType != 0) {// 有多个源
				VideoSourceItem item = (VideoSourceItem) getItem(position);
				holder.name.setText(getSiteDisplayName(item.getSite(),
						item.getVideo_type()));
				holder.icon.setImageResource(getSiteIcon(item.getSite(),
						item.getVideo_type()));
				// The row is ticked when site and video_type match the current source, so
				// currentSource must be set.
				if (currentSource.getSite().equals(item.getSite())
						&& currentSource.getVideo_type() == item
								.getVideo_type()) {
					holder.selectedIcon.setVisibility(View.VISIBLE);
				} else {

					holder.selectedIcon.setVisibility(View.INVISIBLE);

				}
			} else {
				BigScreenItem item = (BigScreenItem) getItem(position);
				holder.name.setText(getSiteDisplayName(item.getSite(), -1));
				holder.icon.setImageResource(getSiteIcon(item.getSite(), 0));
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Only a different source is cloned into currentSource and started; picking the
			// current one just closes the dialog.
			VideoSourceItem item = (VideoSourceItem) getItem(position);
			if (!(currentSource.getSite().equals(item.getSite()) && currentSource
					.getVideo_type() == item.getVideo_type())) {
				currentSource = (VideoSourceItem) item.clone();
				chooseSourceIcon.setImageResource(getSiteIcon(
						currentSource.getSite(), currentSource.getVideo_type()));
				updateSourceTitle();
				videoView.pause();
				playOrOpenWeb();
			}
			dialog.dismiss();

		}

		public void setBigScreenItems(ArrayList<BigScreenItem> bigScreenItems) {

			this.bigScreenItems = bigScreenItems;
		}

		public ArrayList<BigScreenItem> getBigScreenItems() {

			return this.bigScreenItems;
		}

		public void setVideoSourceItems(
				ArrayList<VideoSourceItem> videoSourceItems) {

			this.videoSourceItems = videoSourceItems;
		}

		public ArrayList<VideoSourceItem> getVideoSourceItems() {

			return this.videoSourceItems;
		}

		public void setDialog(Dialog dialog) {

			this.dialog = dialog;
		}
	}

	public static final int INDEX_FIRST = 0;

	public static final int INDEX_SECOND = 1;

	public static final int INDEX_THIRD = 2;

	private LinearLayout statusLayout;

	private LinearLayout bottomLinear1;

	private LinearLayout bottomLinear2;

	private LinearLayout bottomLinear3;

	private TextView titleText;

	// Fetches the channel types for the gallery. A showLoading of 0 shows the loading view and
	// hides the bubble area until a successful reply.
	public class ChannelListLoader extends AsyncTask<Void, Void, Void> {

		RoomChannelListContent channelList;
		private int showLoading = 0;
		ChannelListLoader(int showLoading)
		{
			this.showLoading = showLoading;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			channelList = GardatraApi.getChannelListV4();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (AppHelper.handleResponse(channelList, LiveRoomActivity.this,
					false)) { 
				bottomLinearLayout.setVisibility(View.GONE);
				contentLayout2.setVisibility(View.VISIBLE); 
				channelListTypes = channelList.getData();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			if(showLoading == 0)
			{
				bottomLinearLayout.setVisibility(View.VISIBLE);
				contentLayout2.setVisibility(View.INVISIBLE);
			}
			super.onPreExecute();
		}
	}

	// Resolves a music URL through parseChannelXml. When a song name and an artist name are given,
	// the song is also shared as a music message; any non-empty play URL starts as the background
	// song. With an empty artist, the title is the song name alone.
	public class MusicLoadTask extends AsyncTask<Void, Void, Void> {

		private MessageBoxContent urlResult;
		private String songName = null;
		private String artistName = null;
		private String musicUrl;

		MusicLoadTask(String url, String songName, String artistName) {
			this.musicUrl = url;
			this.songName = songName;
			this.artistName = artistName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			urlResult = GardatraApi.parseChannelXml(musicUrl);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (urlResult != null) {
				String playUrl = AppHelper.replaceFileName(urlResult.getData().getUrl(),
						urlResult.getData().getFileName());
				if (!playUrl.equals("")) {

					if (songName != null && artistName != null) {
						String content = "分享了一首歌曲:" + artistName + "《" + songName
								+ "》";
						String title = artistName.equals("") ? songName
								: (artistName + "-" + songName);
						new CommentTask("music", content, musicUrl, title)
								.execute();
					}

					playBgm(playUrl);
				} else {
					AppHelper.showToast("抱歉,这首歌曲暂时无法播放", 10);
				}
			}
			super.onPostExecute(result);
		}
	}

	// Shows the buffering banner, resolves videoUrl in the background, then plays. Guests in video
	// rooms with a known owner position get the sync dialog; everyone else resumes from history.
	public class PlaybackStarter extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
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
		protected void onPostExecute(Void result) {

			if (!isOwner() && intentType.equals("INTENT_TYPE_VIDEO") && lastUpdateTime > 0)
			{
				confirmSyncProgress();
			} else {
				playVideo(getLastPlayTime(videoId));
			}
			super.onPostExecute(result);
		}

	}

	// Joins the room from the intent. On success it stores roomInfo, the ids and the owner's
	// position, sets host or guest controls, the vote bar and the counts, maps the room type
	// through setIntentType, starts voice streaming or video, and restarts the poll loop. Failure
	// schedules the activity to finish.
	public class RoomInfoLoader extends AsyncTask<Void, Void, Void> {

		private RoomContent roomResult;

		@Override
		protected void onPreExecute() {
			bottomLinearLayout.setVisibility(View.VISIBLE);
			contentLayout2.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		};

		@Override
		protected Void doInBackground(Void... params) {
			roomResult = GardatraApi.joinLiveRoom(userProfile.getId(), userProfile.getToken(), roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if(AppHelper.handleResponse(roomResult, LiveRoomActivity.this, false))
			{
				bottomLinearLayout.setVisibility(View.GONE);
				contentLayout2.setVisibility(View.VISIBLE);
				roomInfo = roomResult.getData();
				roomId = roomResult.getData().getId();
				videoId = roomResult.getData().getChannel_id();
				//主播当前播放进度
				lastUpdateTime = AppHelper.parseLongOrDefault(roomResult.getData().getOwner_playing_time(), 0L);
				
				if(isOwner())
				{
					isHost = true;
					refreshOwnerControls();
				}
				else
				{ 
					isHost = false;
					loadOwnerInfo();
				}
				// Counts that do not parse become 0.
				updateVoteBar(AppHelper.parseIntOrDefault(roomResult.getData().getVote_up(), 0), AppHelper.parseIntOrDefault(roomResult.getData().getVote_down(), 0));
 
				restoreLayout();

				updateRoomInfo(roomInfo.getChannel_name(), roomInfo.getCoin(), roomInfo.getMember(), roomInfo.getPv());
 
				setIntentType(roomInfo.getType());

				if (roomResult.getData().getType().equals("sound_single_room")) {

					bottomLinear.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().display(
							roomInfo.getLatest_file_url(), coverImage, null,
							displayOptions);

					ImageLoader.getInstance().display(
							roomInfo.getLatest_file_url(), backgroundImage,
							null, displayOptions);

					// The latest shared song starts playing; it is not shared again, because no
					// names are passed.
					if (!roomInfo.getLatest_music_url().equals("")) {
						new MusicLoadTask(roomInfo.getLatest_music_url(),
								null, null).execute();
					}

					initRoomView();

					if (userProfile.getId().equals(roomInfo.getUser_id())) {
						startSoundWave();
						showSpeakerLayout(); 	
					} else { 
						startAudioStreaming();
						showSpeakerLayoutWithWave();
					}
				} else {
					refreshVideoSource();
					playOrOpenWeb();
				}

				refreshHandler.removeMessages(0);
				refreshHandler.sendEmptyMessage(0);
			}
			else {
				IKanApplication.scheduleFinish(LiveRoomActivity.this);
			}
			super.onPostExecute(result);
		}
	}

	// One poll for room messages since lastMessageId. The owner reports the video position so that
	// guests can sync, and everyone else sends 0. Whatever the result, the next poll is scheduled
	// 5 s later.
	public class HeartbeatTask extends AsyncTask<Void, Void, Void> {

		RoomMessageListContent messageList;

		@Override
		protected Void doInBackground(Void... params) {
			boolean firstRequest = false;
			if (lastMessageId.equals("")) {
				firstRequest = true;
			}
			// Without a room id no request is made and messageList stays null.
			if (roomId != null && !roomId.equals("")) {
				Long zero = 0L;
				// the owner reports its playback position, viewers send 0
				Long position = isOwner() ? Long.valueOf(videoView.getCurrentPosition()) : zero;
				messageList = GardatraApi.getRoomMessages(userProfile.getId(), roomId,
						lastMessageId, firstRequest, position);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (AppHelper.handleResponse(messageList, LiveRoomActivity.this, false)) {
				processMessageList(messageList);
			} else {
				handleApiResult((BaseContent) messageList);
			}
			refreshHandler.removeMessages(0);
			refreshHandler.sendEmptyMessageDelayed(0, 5000);
			super.onPostExecute(result);
		}
	}

	// Tells the server the user left. showDialog covers the owner's wait. Only for hosts does
	// onPostExecute close the activity through exitHandler, whatever the server answered.
	private class QuitRoomTask extends AsyncTask<Void, Void, Void> {
		QuitLiveRoomContent quitResult;
		ProgressDialog loadingDialog;
		private boolean showDialog = false;

		QuitRoomTask(boolean show) {
			showDialog = show;
		}

		@Override
		protected void onPreExecute() {
			if (showDialog) {
				loadingDialog = new ProgressDialog(LiveRoomActivity.this);
				loadingDialog.setCancelable(false);
				loadingDialog.setMessage("正在退出房间，请稍候");
				loadingDialog.show();
			}
			super.onPreExecute();
		};

		@Override
		protected Void doInBackground(Void... params) {
			if(userProfile == null || roomId == null || roomId.equals("") )
			{
				//not logged in or not in the room
				return null;
			}
			quitResult = GardatraApi.quitLiveRoom(userProfile.getId(),
					userProfile.getToken(), roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(isHost)
			{
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				if (AppHelper.handleResponse(quitResult, LiveRoomActivity.this,
						false)) {
					exitHandler.sendEmptyMessage(0);
				} else {
					exitHandler.sendEmptyMessage(0);
				}
			}
			super.onPostExecute(result);
		}
	}

	// Shows channels in pages of 12 per type. Types with 30 and 5 channels give 3 + 1 = 4 pages:
	// 12, 12 and 6 from the first type, then 5 from the second.
	public class ChannelGalleryAdapter extends BaseAdapter {

		private static final int CHANNELS_PER_PAGE = 12;
		private final int layoutIds[] = { R.id.channel_layout_1,
				R.id.channel_layout_2, R.id.channel_layout_3,
				R.id.channel_layout_4, R.id.channel_layout_5,
				R.id.channel_layout_6, R.id.channel_layout_7,
				R.id.channel_layout_8, R.id.channel_layout_9,
				R.id.channel_layout_10, R.id.channel_layout_11,
				R.id.channel_layout_12 };
		private final int textIds[] = { R.id.channel_text_1, R.id.channel_text_2,
				R.id.channel_text_3, R.id.channel_text_4, R.id.channel_text_5,
				R.id.channel_text_6, R.id.channel_text_7, R.id.channel_text_8,
				R.id.channel_text_9, R.id.channel_text_10, R.id.channel_text_11,
				R.id.channel_text_12 };

		public class ChannelViewHolder {
			private LinearLayout[] layouts = new LinearLayout[12];
			private TextView[] texts = new TextView[12];
		}

		@Override
		public int getCount() {
			int count = 0;
			if (channelListTypes == null || channelListTypes.size() <= 0)
				return count;

			for (RoomChannelListContent.RoomChannelListType type : channelListTypes) {
				if (type == null || type.getChannels() == null
						|| type.getChannels().size() == 0) {
					continue;
				}
				if (type.getChannels().size() % CHANNELS_PER_PAGE == 0) {
					count += type.getChannels().size() / CHANNELS_PER_PAGE;
				} else {
					count += type.getChannels().size() / CHANNELS_PER_PAGE + 1;
				}
			}
			return count;
		}

		/**
		 * Walks the types, subtracting each type's page count from position until the page falls
		 * inside one type.
		 */
		@Override
		public Object getItem(int position) {
			ChannelListHolder holder = new ChannelListHolder();
			for (int i = 0; i < channelListTypes.size(); i++) {
				RoomChannelListContent.RoomChannelListType type = channelListTypes.get(i);
				if (type == null || type.getChannels() == null
						|| type.getChannels().size() == 0) {
					continue;
				}

				int count = 0;
				if (type.getChannels().size() % CHANNELS_PER_PAGE == 0) {
					count = type.getChannels().size() / CHANNELS_PER_PAGE;
				} else {
					count = type.getChannels().size() / CHANNELS_PER_PAGE + 1;
				}
				// Position 0 within a type is its first page, holding at most 12 channels.
				if (position == 0) {
					if (count > 1) {
						for (int j = 0; j < CHANNELS_PER_PAGE; j++) {
							holder.channels.add(type.getChannels().get(j));
						}
					} else {
						for (int j = 0; j < type.getChannels().size(); j++) {
							holder.channels.add(type.getChannels().get(j));
						}
					}

					holder.title = type.getType_name();
					break;
				}
				if ((position + 1) < count) {
					for (int j = position * CHANNELS_PER_PAGE; j < (position + 1)
							* CHANNELS_PER_PAGE; j++) {
						holder.channels.add(type.getChannels().get(j));
					}

					holder.title = type.getType_name();
					break;
				} else if ((position + 1) == count) {
					for (int j = position * CHANNELS_PER_PAGE; j < type
							.getChannels().size(); j++) {
						holder.channels.add(type.getChannels().get(j));
					}

					holder.title = type.getType_name();
					break;
				}
				position -= count;
			}
			return holder;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ChannelViewHolder holder = null;
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.gardatra_live_room_channel_gallery_item, null);

				int pos = 0;
				holder = new ChannelViewHolder();

				for (int id : layoutIds) {
					holder.layouts[pos] = (LinearLayout) convertView
							.findViewById(id);
					holder.texts[pos] = (TextView) convertView
							.findViewById(textIds[pos]);
					pos++;
				}
				convertView.setTag(holder);

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// swallow clicks on the page background
					}
				});
			} else {
				holder = (ChannelViewHolder) convertView.getTag();
			}

			// Each cell is a quarter of the width with a 4:3 shape: 1056 px gives 264 by 198 px.
			int with = AppHelper.calcWidthMinus(LiveRoomActivity.this, 24);
			for (int i = 0; i < CHANNELS_PER_PAGE; i++) {
				holder.layouts[i].setLayoutParams(new LinearLayout.LayoutParams(with / 4,
						(with / 4) * 3 / 4));
				holder.layouts[i]
						.setBackgroundResource(R.drawable.android_live_room_choose_channel_bg);
			}

			ChannelListHolder channelList = (ChannelListHolder) getItem(position);
			for (int i = 0; i < CHANNELS_PER_PAGE; i++) {
				if (i < channelList.channels.size()) {
					final RoomChannelListContent.RoomChannel channel = channelList.channels
							.get(i);
					
					holder.texts[i].setText(channel.getChannel_name());
					holder.layouts[i].setVisibility(View.VISIBLE);
					holder.layouts[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(isHost)
							{
								channel.getLive_site().equals("");
							}
							else{
								
								// For guests, a channel with an empty live_site creates a room for
								// it; any other channel only shows a notice dialog.
								if(channel.getLive_site().equals(""))
								{
									new RoomLoadTask(channel.getId(), channel.getChannel_type()).execute();
								}
								else
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(LiveRoomActivity.this);
									builder.setTitle("声明");
									builder.setMessage("你将访问电视直播服务提供商的网站，点击右上角的\"加入直播间\"即可。慢慢看仅提供流媒体的播放功能，版权归原提供商所有。");
									builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// the button only closes the dialog
										}
									});
									builder.create().show();
								}
							}
						}
					});
				} else {
					holder.layouts[i].setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

	}

	private BitmapFileCache bitmapCache = new BitmapFileCache();
	
	// Chat rows: server-confirmed messages in historyMessages, followed by the user's uploading
	// voice clips in liveMessages. Positions past the history index into the live list.
	public class MessageAdapter extends BaseAdapter {
		
		private ArrayList<RoomMessageContent> historyMessages = new ArrayList<RoomMessageContent>();
		private ArrayList<RoomMessageContent> liveMessages = new ArrayList<RoomMessageContent>();

		private void addHistoryMessage(RoomMessageContent item) {
			historyMessages.add(item);
		}
		
		private void addLiveMessage(RoomMessageContent item) {
			liveMessages.add(item);
		}
		
		@Override
		public int getCount() {
			return this.historyMessages.size() + this.liveMessages.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null for a position past both lists.
			RoomMessageContent ret = null;
			if (arg0<historyMessages.size()) {
				ret = historyMessages.get(arg0);
			} else {
				arg0 = arg0-historyMessages.size();
				if (arg0<liveMessages.size()) {
					ret = liveMessages.get(arg0);
				}
			}
			return ret;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			View ret = null;
			switch (getItemViewType(arg0)) {
			case 0: {
				ret = createTextView(arg0, convertView);
				break;
			}
			case 1: {
				ret = createFaceView(arg0, convertView);
				break;
			}
			case 2: {
				ret = createVoiceView(arg0, convertView);
				break;
			}
			case 3: {
				ret = createSendingVoiceView(arg0, convertView);
				break;
			}
			default:{
				break;
			}
			}
			return ret;
		}

		@Override
		public int getItemViewType(int position) {
			// Mapping: text and unknown msg subtypes are 0, faces and every vote 1, voice 2, an
			// uploading clip 3. Other types fall to BaseAdapter's default of 0.
			RoomMessageListContent.RoomMessageContent t = (RoomMessageListContent.RoomMessageContent) getItem(position);
			if (t==null) {
				return 4;
			}
			if (t.getType().equals("msg")) {
				if (t.getParams().getSub_type().equals("text")) {
					return 0;
				}else if (t.getParams().getSub_type().equals("voice")) {
					return 2;
				}else if (t.getParams().getSub_type().equals("face")) {
					return 1;
				}
				return 0;
			} else if (t.getType().equals("vote")) {
				return 1;
			} else if (t.getType().equals("my_voice")) {
				return 3;
			} 
			return super.getItemViewType(position);
		}
		
		@Override
		public int getViewTypeCount() {
			return 4;
		}
		
		/**
		 * A recycled row is reused only when its holder's index is 0, the text row; otherwise a
		 * new row is inflated. The other builders follow the same rule with their own index.
		 */
		public View createTextView(final int position, View convertView) {
			
			ViewHolder holder = null;
			if (convertView!=null) {
				holder =(ViewHolder)convertView.getTag();
				if (holder.index!=0) {
					holder = null;
				}
			}
			
			if (holder==null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gardatra_live_room_message_text_listarray, null);
				holder.avatar=(CircleAvatar) convertView.findViewById(R.id.live_user_avatar);
				holder.circle = (ImageView) convertView.findViewById(R.id.live_user_circle);
				holder.nameView=(TextView) convertView.findViewById(R.id.live_user_text);
				holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.live_user_text_layout);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.live_user_crown);
				holder.index = 0;
				convertView.setTag(holder);
				
			}
			
			final RoomMessageContent message = (RoomMessageContent) getItem(position);
			
			ImageLoader.getInstance().display(message.getAvatar(), holder.avatar, AppCache.getAvatarNullBitmap(), bitmapCache);
			
			holder.circle.setVisibility(View.INVISIBLE);
			holder.nameView.setText(message.getContent());
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(channelDialog!=null) {
						channelDialog.dismiss();
						channelDialog=null;
					}
					
					if (!message.getUser_id().equals(userProfile.getId())) {
						
						channelDialog = new RoomMemberDialog(LiveRoomActivity.this, roomInfo, LiveRoomActivity.this.getRoomMember(message.getUser_id()));
						channelDialog.setListener(LiveRoomActivity.this);
						channelDialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								channelDialog=null;
							}
						});
						channelDialog.show();
						
					} else {
						showMemberMeDialog();
					}

				}
			});
			if (message.getUser_id().equals(userProfile.getId())) {
				holder.infoLayout.setBackgroundResource(R.drawable.live_room_me_message_bg);
			}else {
				holder.infoLayout.setBackgroundResource(R.drawable.live_room_other_message_bg);
			}
			// The crown shows on rows from the room owner.
			if (message.getUser_id().equals(roomInfo.getUser_id())) {
				holder.container.setVisibility(View.VISIBLE);
			} else {
				holder.container.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		public View createVoiceView(final int position, View convertView) {
			
			ViewHolder holder = null;
			if (convertView!=null) {
				holder =(ViewHolder)convertView.getTag();
				if (holder.index!=2) {
					holder = null;
				}
			}
			
			if (holder==null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gardatra_live_room_message_voice_listarray, null);
				holder.avatar=(CircleAvatar) convertView.findViewById(R.id.live_user_avatar);
				holder.circle = (ImageView) convertView.findViewById(R.id.live_user_circle);
				holder.rankContainer=(RelativeLayout) convertView.findViewById(R.id.live_user_voice);
				holder.rankIcon = (ImageView) convertView.findViewById(R.id.live_user_voice_play);
				holder.rankText=(TextView) convertView.findViewById(R.id.live_user_voice_time);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.live_user_crown);
				holder.index = 2;
				convertView.setTag(holder);
			}
			
			final RoomMessageContent message = (RoomMessageContent) getItem(position);
			ImageLoader.getInstance().display(message.getAvatar(), holder.avatar, AppCache.getAvatarNullBitmap(), bitmapCache);
			
			holder.circle.setVisibility(View.INVISIBLE);
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(channelDialog!=null) {
						channelDialog.dismiss();
						channelDialog=null;
					}
					
					if (!message.getUser_id().equals(userProfile.getId())) {
						
						channelDialog = new RoomMemberDialog(LiveRoomActivity.this, roomInfo, LiveRoomActivity.this.getRoomMember(message.getUser_id()));
						channelDialog.setListener(LiveRoomActivity.this);
						channelDialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								channelDialog=null;
							}
						});
						channelDialog.show();
						
					} else {
						showMemberMeDialog();
					}

				}
			});
			// The "play" marker set by onPlayStarted turns the row into a pulsing stop button;
			// without it, a tap plays the clip.
			if (message.getParams().getTo_user_id().equals("play")) {
				startPulseAnimation(holder.circle);
				holder.rankContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						voiceRecorder.stopPlayback();
					}
				});
				if (message.getUser_id().equals(userProfile.getId())) {
					holder.rankIcon.setImageResource(R.drawable.live_room_voice_stop_me);
				}else {
					holder.rankIcon.setImageResource(R.drawable.live_room_voice_stop_other);
				}
			} else {
				hideAndClearAnimation(holder.circle);
				holder.rankContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						voiceRecorder.playRemote(message.getFile_url(), message);
					}
				});
				if (message.getUser_id().equals(userProfile.getId())) {
					holder.rankIcon.setImageResource(R.drawable.live_room_voice_play_me);
				}else {
					holder.rankIcon.setImageResource(R.drawable.live_room_voice_play_other);
				}
			}
			if (message.getUser_id().equals(userProfile.getId())) {
				holder.rankContainer.setBackgroundResource(R.drawable.live_room_me_message_bg);
			}else {
				holder.rankContainer.setBackgroundResource(R.drawable.live_room_other_message_bg);
			}
			if (message.getUser_id().equals(roomInfo.getUser_id())) {
				holder.container.setVisibility(View.VISIBLE);
			} else {
				holder.container.setVisibility(View.INVISIBLE);
			}
			// Clip length from the message, followed by a double-quote sign.
			holder.rankText.setText(message.getTime_lenght()+"\"");
			
			return convertView;
		}
		
		/**
		 * Row for the user's own clip still in liveMessages: a spinner while sending, or an error
		 * icon whose tap retries the upload and switches the row back to sending.
		 */
		public View createSendingVoiceView(final int position, View convertView) {
			ViewHolder holder = null;
			if (convertView!=null) {
				holder =(ViewHolder)convertView.getTag();
				if (holder.index!=3) {
					holder = null;
				}
			}
			
			if (holder==null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gardatra_live_room_message_fake_voice_listarray, null);
				holder.avatar=(CircleAvatar) convertView.findViewById(R.id.live_user_avatar);
				holder.circle = (ImageView) convertView.findViewById(R.id.live_user_circle);
				
				holder.rankContainer=(RelativeLayout) convertView.findViewById(R.id.live_user_voice);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.live_user_voice_progress);
				holder.errorIcon = (ImageView) convertView.findViewById(R.id.live_user_voice_error);
				
				holder.container = (RelativeLayout) convertView.findViewById(R.id.live_user_crown);
				holder.index = 3;
				convertView.setTag(holder);
				
			}
			
			final RoomMessageContent message = (RoomMessageContent) getItem(position);
			ImageLoader.getInstance().display(message.getAvatar(), holder.avatar, AppCache.getAvatarNullBitmap(), bitmapCache);
			
			holder.circle.setVisibility(View.INVISIBLE);
			holder.avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(channelDialog!=null) {
						channelDialog.dismiss();
						channelDialog=null;
					}
					
					showMemberMeDialog();
					
				}
			});
			
			holder.rankContainer.setBackgroundResource(R.drawable.live_room_me_message_bg);
			
			if (message.getParams().getSub_type().equals("my_voice_sending")) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.errorIcon.setVisibility(View.INVISIBLE);
				holder.rankContainer.setOnClickListener(new AppHelper.NoOpClickListener());
			}else {
				holder.progress.setVisibility(View.INVISIBLE);
				holder.errorIcon.setVisibility(View.VISIBLE);
				holder.rankContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						voiceRecorder.uploadPath(message, message.getFile_url());
						message.getParams().setSub_type("my_voice_sending");
						messageAdapter.notifyDataSetChanged();
					}
				});
			}
			if (message.getUser_id().equals(roomInfo.getUser_id())) {
				holder.container.setVisibility(View.VISIBLE);
			} else {
				holder.container.setVisibility(View.INVISIBLE);
			}
			return convertView; 
		}
		
		
		/**
		 * Votes show the up or down icon by sub_type. Faces show the icon for their name, or index
		 * 0 when the name is unknown.
		 */
		public View createFaceView(final int position, View convertView) {
			ViewHolder holder = null;
			if (convertView!=null) {
				holder =(ViewHolder)convertView.getTag();
				if (holder.index!=1) {
					holder = null;
				}
			}
			
			if (holder==null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gardatra_live_room_message_face_listarray, null);
				holder.avatar=(CircleAvatar) convertView.findViewById(R.id.live_user_avatar);
				holder.circle = (ImageView) convertView.findViewById(R.id.live_user_circle);
				
				holder.badgeIcon=(ImageView) convertView.findViewById(R.id.live_user_face);
				
				holder.container = (RelativeLayout) convertView.findViewById(R.id.live_user_crown);
				holder.index = 1;
				convertView.setTag(holder);
				
			}
			
			final RoomMessageContent message = (RoomMessageContent) getItem(position);
			ImageLoader.getInstance().display(message.getAvatar(), holder.avatar, AppCache.getAvatarNullBitmap(), bitmapCache);
			
			holder.circle.setVisibility(View.INVISIBLE);
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(channelDialog!=null) {
						channelDialog.dismiss();
						channelDialog=null;
					}
					
					if (!message.getUser_id().equals(userProfile.getId())) {
						
						channelDialog = new RoomMemberDialog(LiveRoomActivity.this, roomInfo, LiveRoomActivity.this.getRoomMember(message.getUser_id()));
						channelDialog.setListener(LiveRoomActivity.this);
						channelDialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								channelDialog=null;
							}
						});
						channelDialog.show();
						
					} else {
						showMemberMeDialog();
					}

				}
			});
			
			if (message.getType().equals("vote")) {
				if (message.getParams().getSub_type().equals("vote_up")) {
					holder.badgeIcon.setImageResource(R.drawable.live_room_people_zan_icon);
				} else{
					holder.badgeIcon.setImageResource(R.drawable.live_room_people_ruo_icon);
				}
			}else if (message.getParams().getSub_type().equals("face")) {
				// unknown face names fall back to the first icon
				int faceIndex = 0;
				for (int i=0;i<10;i++) {
					if (FACE_NAMES[i].equals(message.getContent())) {
						faceIndex = i;
						break;
					}
				}
				holder.badgeIcon.setImageResource(AVATAR_DRAWABLE_IDS[faceIndex]);
			}
			
			if (message.getUser_id().equals(roomInfo.getUser_id())) {
				holder.container.setVisibility(View.VISIBLE);
			} else {
				holder.container.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		/**
		 * Scrolls to the last history row; rows from liveMessages sit below it.
		 */
		public void refreshToEnd() {
			this.notifyDataSetChanged();
			messageList.setSelection(this.historyMessages.size()-1);
		}
		
	}
	
	// Makes sure the Vitamio decoder is ready. If it is not initialized, reflection calls the
	// library's private extractLibs with the bundled R.raw.libarm, and true is reported once that
	// call returns. Any reflection failure gives false, which leads to restoreUserSession or a
	// scheduled finish.
	public class VitamioInitTask extends
			AsyncTask<Void, Void, Boolean> {
		ProgressDialog loadingDialog;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean initialized = false;
			if (Vitamio.isInitialized(getApplicationContext())){
				initialized = true;
			}
			else {
				// Init Vitamio Module Manually for ARM
				Class c;
				try {
					c = Class.forName("io.vov.vitamio.Vitamio");
					Method extarctLibs = c.getDeclaredMethod("extractLibs",
							Context.class, int.class);
					extarctLibs.setAccessible(true);
					extarctLibs.invoke(c, getApplicationContext(),
							R.raw.libarm);
					return true;
				} catch (NoSuchMethodException nsme) {
					Log.e("InitActivity", "extractLibs", nsme);
					nsme.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			return initialized;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			loadingDialog.cancel();
			if (result) {
				new PlaybackStarter().execute();
			} else {
				if (!IkanUtils.restoreUserSession(LiveRoomActivity.this)){
					IKanApplication.scheduleFinish(LiveRoomActivity.this);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new ProgressDialog(LiveRoomActivity.this);
			loadingDialog.setCancelable(false);
			loadingDialog
					.setMessage(getString(R.string.load_video_decoder));
			loadingDialog.show();
			super.onPreExecute();
		}
		
	}
	
	// index is the row type the holder was built for, 0 to 3; the create methods reuse a row only
	// when it matches.
	public class ViewHolder {
		private CircleAvatar avatar;
		private ImageView circle;
		private RelativeLayout container;
		private TextView nameView;
		private LinearLayout infoLayout;
		private RelativeLayout rankContainer;
		private ImageView rankIcon;
		private TextView rankText;
		private ImageView badgeIcon;
		private ProgressBar progress;
		private ImageView errorIcon;
		// which row layout this holder belongs to (matches the item view type)
		private int index;
	}

	// Sends an up or down vote. On success it stamps lastVoteTime and adds one to the count read
	// from the on-screen label before redrawing the bar, so 3 up becomes 4; the next vote message
	// from a poll then sets the server's counts.
	public class VoteTask extends AsyncTask<Void, Void, Void>	{  //投票task
		private BaseContent response = null;
		private ProgressDialog progressDialog = null;
		private boolean upvote;  //是否为赞

    	VoteTask(boolean isUp) {
    		upvote = isUp;
    	}

		@Override
		protected Void doInBackground(Void... params) {
			String action = upvote ? "vote_up":"vote_down";
			response = GardatraApi.voteLiveRoom(userProfile.getId(), userProfile.getToken(), roomId, action);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)	{
				progressDialog.cancel();
			}
			if (AppHelper.handleResponse(response, LiveRoomActivity.this, false)){
				lastVoteTime = System.currentTimeMillis();
				int upCount = AppHelper.parseIntOrDefault( overlayText.getText().toString(), 0);
				int downCount = AppHelper.parseIntOrDefault( downCountView.getText().toString(), 0);
				if (upvote) {
					upCount += 1;
				} else	{
					downCount += 1;
				}
				updateVoteBar(upCount, downCount);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(LiveRoomActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

}
