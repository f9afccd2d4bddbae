package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.MusicPlayer;
import com.gardatra.base.SettingsStore;
import com.gardatra.base.ShareImageController;
import com.gardatra.base.VoiceCallback;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.KeyboardLayout;
import com.gardatra.custom.RoomCreateDialog;
import com.gardatra.custom.RoomMemberDialog;
import com.gardatra.custom.RoomOnlineDialog;
import com.gardatra.custom.particleview.ParticleView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;
import java.util.ArrayList;

import org.linphone.mediastream.DXMediastreamer;

/**
 * 直播间
 */
public class LiveRoomActivity extends Activity implements VoiceCallback,
		RoomMemberDialog.OnMemberActionListener,
		io.vov.vitamio.MediaPlayer.OnCompletionListener {

	private boolean destroyed = false;
	private VideoView videoView;
	private MediaController mediaController;
	private LinearLayout chooseSourceLayout;
	private ImageView chooseSourceIcon;
	private TextView channelNameView;
	private LinearLayout bottomLinear;
	private TextView bottomText;

	private BitmapFileCache displayOptions = new BitmapFileCache();

	private LinearLayout bottomPanel = null;
	private LinearLayout expandedPanel = null;
	private Button faceButton = null;
	private RelativeLayout topPanel;
	private ImageButton actionButton;
	private LinearLayout footerLinear;
	private TextView footerText;

	private LinearLayout footerLinear2;
	private TextView channelNameText;
	private TextView coinNumText;
	private TextView joinCountText;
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

	private LinearLayout speakButton = null;
	private RelativeLayout expandedPanel2 = null;

	private VoiceRecorder voiceRecorder = null;
	private UserProfile userProfile = null;
	private KeyboardLayout keyboardLayout = null;

	private ImageView liveSoundWaveImage;// 声音波图片

	private ShareImageController deviceInfo = null;
	private String videoUrl = "";
	private String roomId = "";
	private String videoId = "";

	private RoomInfoContent roomInfo;
	private boolean isHost = false;
	private float videoRatio = 0;
	private long lastUpdateTime = 0;

	public class ChannelListHolder {
		ArrayList<RoomChannelListContent.RoomChannel> channels = new ArrayList<RoomChannelListContent.RoomChannel>();
		String title = "";
	};

	private RoomMemberDialog channelDialog = null;
	private RoomOnlineDialog giftDialog = null;
	private RoomCreateDialog customDialog = null;
	private MusicPlayer bgmPlayer;

	private ParticleView particleView = null;

	public static final int MODE_FULLSCREEN = 1;
	public static final int MODE_AUDIO = 2;
	public static final int DEFAULT_WHAT = 0;
	public static final String SOURCE_CACHE = "cache";
	public static final String[] FACE_NAMES = { "like", "dislike", "happy",
			"jiangyou", "shocked", "sad", "angry", "moved", "cheer", "admire" };

	public static final int[] LIVE_USER_TEXT_IDS = {
			R.id.live_user_text_1,
			R.id.live_user_text_2,
			R.id.live_user_text_3,
			R.id.live_user_text_4,
			R.id.live_user_text_5 };

	public class UserInfo {

		private int index;
		private ImageView circle;
		private ProgressBar progress;
		private RelativeLayout rankLayout;
		private LinearLayout infoLayout;
		private CircleAvatar avatar;
		private TextView nameView;
		private TextView rankView;
		private ImageView rankIcon;
		private ImageView errorIcon;
		private RelativeLayout itemLayout;
		private ImageView statusIcon;
	}
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message launches a heartbeat task unless the activity is paused. The handler
			// never re-sends a message itself.
			if (!destroyed) {
				new HeartbeatTask().execute();
				super.handleMessage(msg);
			}
		}
	};

	private boolean faceInputPending = false;

	// 加载直播间成员列表
	public class MemberListTask extends AsyncTask<Void, Void, Void> {
		RoomMemberListContent response;

		@Override
		protected Void doInBackground(Void... voids) {
			response = GardatraApi.getRoomMemberList(roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void voidd) {
			// The member list is replaced only when handleResponse accepts the response. Otherwise
			// the previous list stays.
			if (AppHelper.handleResponse(response, LiveRoomActivity.this, false)) {
				memberList = response.getData().getMember_list();
			}
			super.onPostExecute(voidd);
		}
	}

	private TimerHandler elapsedTimer = null;


	public void initViews2() {
		topPanel = (RelativeLayout) findViewById(R.id.live_top_layout);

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
		footerLinear.setVisibility(View.INVISIBLE);


		footerLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any earlier dialog is dismissed first, so at most one online dialog is showing.
				if (giftDialog != null) {
					giftDialog.dismiss();
					giftDialog = null;
				}

				boolean show = false;
				// The owner always gets true here. Everyone else depends on whether the room is
				// open.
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
						// Tapping your own entry opens the self dialog instead of the member
						// dialog.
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

	private boolean isRoomOpen() {
		// A missing roomInfo or a null is_open counts as open. Only the exact string "0" means
		// closed.
		return roomInfo == null ? true : roomInfo.getIs_open() == null ? true
				: !roomInfo.getIs_open().equals("0");
	}


	public void playVideo(long timeMs) {

		showScreenGuide();

		// Playback is stopped before the new URI is set, so the previous stream does not keep
		// running.
		videoView.stopPlayback();
		// This resets the flag so that each new source goes through the initial buffering phase
		// again.
		isMuted = false;
		videoView.setVideoURI(Uri.parse(videoUrl));

		videoView
				.setOnErrorListener(new io.vov.vitamio.MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(
							io.vov.vitamio.MediaPlayer mediaPlayer, int errMsg,
							int errCode) {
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
						videoRatio = videoView.getVideoAspectRatio();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
								.getLayoutParams();
						int width = params.width;
						// The height follows the width and the video's aspect ratio. A width of
						// 720 at a ratio of 1.78 gives a height of 404.
						int height = (int) (width / videoRatio);
						params.height = height;
						videoView.setLayoutParams(params);
					}
				});

		// A time of 0 means start from the beginning. Otherwise playback seeks 3 seconds before
		// the requested time, so 60000 becomes 57000.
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
						// The first time buffering reaches 50%, playback starts and isMuted
						// becomes true. Until then the bar shows the initial buffering. After
						// that, this branch handles stalls: below 10% a playing video is paused
						// and the bar is shown. At 50% or more it resumes, but only if the bar is
						// still visible from such a pause.
						if (!isMuted && percent < 50) {
							// The percent is doubled before showBufferProgress caps it at 50 and
							// doubles it again. A report of 20 shows 80%, and anything from 25 up
							// shows 100%.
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

	public void playBgm(String url) {
		// A null or empty url is ignored and the current player keeps running. Otherwise the old
		// player is released before the new one loads.
		if (url == null)
			return;

		if (url.equals("")) {
			return;
		}

		if (bgmPlayer != null)
			bgmPlayer.release();

		bgmPlayer = new MusicPlayer();
		bgmPlayer.load(url);
	}

	public void showScreenGuide() {
		// The guide is shown only while the setting allows it. Tapping it turns the setting off
		// and removes the overlay.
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

	/**
	 * -1 shows the text with no number. Any other value is capped at 50 and then doubled, so 0 to
	 * 50 reads as 0% to 100%. For example, 40 shows "缓冲中 80%" and 70 shows "缓冲中 100%".
	 */
	public void showBufferProgress(int percent) {
		if (percent == -1) {
			bottomText.setText("缓冲中 ...");
			return;
		}
		percent = percent > 50 ? 50 : percent;
		bottomText.setText("缓冲中 " + percent * 2 + "%");
	}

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
					// This requests the opposite of the room's current open state.
					boolean result = !isRoomOpen();
					new RoomSettingTask(result, false).execute();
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

	public void updateRoomInfo(String channelName, String coinNum,
			String online, String joinCount) {
		// An empty string leaves that field unchanged. The arguments must not be null, since
		// equals is called on each one.
		if (!channelName.equals("")) {
			channelNameText.setText(channelName);
			channelNameView.setText(channelName);
		}
		if (!coinNum.equals("")) {
			coinNumText.setText(coinNum);
		}
		if (!online.equals("")) {
			// The online button stays invisible until a non-empty online count arrives.
			footerLinear.setVisibility(View.VISIBLE);
			footerText.setText(online);
		}
		if (!joinCount.equals("")) {
			joinCountText.setText(joinCount);
		}
		setupBoxButton();
	}

	public void confirmExit() {
		new AlertDialog.Builder(this)
				.setTitle("确认退出直播间？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The host path runs only when roomInfo is loaded and isOwner() is
								// true. Everyone else leaves as a guest.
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
								// The host's last reported time plus 10 s is passed in, and
								// playVideo steps back 3 s. For example, 120000 ends up seeking to
								// 127000. Both buttons clear lastUpdateTime afterwards.
								playVideo(lastUpdateTime + 10000);
								lastUpdateTime = 0;
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								playVideo(getLastPlayTime(videoId));
								lastUpdateTime = 0;
							}
						}).setCancelable(false).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the expanded panel, via message -2 after 50 ms, when that panel is
			// visible. Otherwise it asks to leave. The back key is always reported as consumed.
			if (expandedPanel2.getVisibility() == View.VISIBLE) {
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

				// If the owner is not in the member list, a member is built from roomInfo and
				// added, so the dialog always has one to show.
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

	public void leaveRoomAsGuest() {
		// QuitRoomTask is executed whether or not finish() was called.
		if (!IkanUtils.restoreUserSession(this)) {
			finish();
		}
		new QuitRoomTask(false).execute();
	}

	@Override
	protected void onPause() {
		// This flag is set on every pause, not only on teardown, so that queued refresh messages
		// stop launching heartbeat tasks. onResume clears it again.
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

		DXMediastreamer.a().d();

		unregisterHeadsetReceiver();
		super.onPause();
	}

	private HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();

	private void registerHeadsetReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, intentFilter);
	}

	private void unregisterHeadsetReceiver() {
		// This must stay paired with registerHeadsetReceiver in onResume. Unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(headsetReceiver);
	}

	@Override
	protected void onResume() {
		destroyed = false;


		userProfile = AppCache.getCurrentUser();
		deviceInfo.loadProfile();

		voiceRecorder.loadUserProfile();

		messageHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, 2000);
		chatHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, 2000);
		avatarHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, 2000);

		// isTouchEnabled starts as true and is set to false at the end of onResume. The first
		// resume therefore skips this block, and only later resumes restart audio, playback and
		// the heartbeat.
		if (!isTouchEnabled) {

			if (roomInfo != null
					&& roomInfo.getType().equals("sound_single_room")) {
				// The host restarts the sound wave only if its tag shows it was running before the
				// pause. A listener in this room type restarts the audio stream instead.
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
				if (!isFullscreen) {
					// The buffering bar appears only when a room id is set.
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


			// Pending heartbeat messages are removed before sending, so only one is queued at a
			// time.
			refreshHandler.removeMessages(DEFAULT_WHAT);
			refreshHandler.sendEmptyMessage(DEFAULT_WHAT);

			if (customDialog != null) {
				customDialog.refreshSync();
			}
		}
		refreshOwnerControls();

		// This is set after the attach listener inside the block above, and it shows the previous
		// and next buttons as disabled.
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
		isFullscreen = false;
		isTouchEnabled = false;

		registerHeadsetReceiver();
		super.onResume();
	}

	private boolean isTouchEnabled = true;
	private boolean isFullscreen = false;

	/**
	 * This counts elapsed seconds and shows them as mm:ss, so 125 shows "02:05". Minutes are not
	 * capped, so 6000 shows "100:00". Each tick posts the next one 1 s later until message 0 is
	 * removed.
	 */
	private class TimerHandler extends Handler {
		private int elapsedSeconds = 0;

		@Override
		public void handleMessage(Message msg) {
			elapsedSeconds++;
			int minutes = elapsedSeconds / 60;
			int seconds = elapsedSeconds % 60;
			liveSoundTimeText.setText(String.format("%02d:%02d", minutes,
					seconds));
			sendEmptyMessageDelayed(0, 1000);
		}
	}

	private void stopSoundWave() {
		DXMediastreamer.a().d();

		liveSoundWaveImage.setBackgroundResource(R.drawable.android_soundwave_0);
		// The tag records whether the wave is running. onResume reads it to decide whether to
		// restart.
		liveSoundWaveImage.setTag(new Boolean(false));

		if (elapsedTimer != null) {
			elapsedTimer.removeMessages(0);
		}
	}

	private void startSoundWave() {
		if (roomInfo != null && roomInfo.getOther_info() != null) {
			int audioPort = AppHelper.parseIntOrDefault(roomInfo
					.getOther_info().getAudio_port(), 0);
			// A port that is 0, or that fails to parse and falls back to 0, starts nothing and
			// leaves the wave image unchanged.
			if (audioPort != 0) {
				DXMediastreamer.a().a(
						roomInfo.getOther_info().getServer(), audioPort);

				liveSoundWaveImage
						.setBackgroundResource(R.drawable.android_sound_wave_ani);
				liveSoundWaveImage.setTag(new Boolean(true));
				AnimationDrawable anim = (AnimationDrawable) liveSoundWaveImage
						.getBackground();
				anim.start();

				// The existing timer is reused and its pending tick removed first, so only one
				// tick chain runs. The elapsed count is not reset on restart.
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

	private void startAudioStreaming() {
		if (roomInfo != null && roomInfo.getOther_info() != null) {
			int audioPort = AppHelper.parseIntOrDefault(roomInfo
					.getOther_info().getAudio_port(), 0);
			if (audioPort != 0) {
				DXMediastreamer.a().a(
						roomInfo.getOther_info().getServer(), audioPort,
						userProfile.getId());
			}
		}
	}

	private boolean isMuted = false;

}
