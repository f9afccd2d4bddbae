package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.VoiceCallback;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CommentResult;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.content.RoomMessageListContent;
import com.gardatra.content.VideoInfoContent;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.RoomMemberDialog.RoomMemberListener;
import com.gardatra.custom.particleview.CoinParticleSystem;
import com.gardatra.custom.particleview.ParticleView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.HttpStatusException;
import com.gardatra.net.HttpUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import net.chilicat.m3u8.ParseException;

public class LiveRoomActivity extends Activity implements VoiceCallback, RoomMemberListener,
		MediaPlayer.OnCompletionListener {

	public static final int DEFAULT_VALUE = 0;
	public static final String FACE_NAMES[] = {
		"like","dislike","happy","jiangyou","shocked","sad","angry","moved","cheer","admire"
	};
	public static final int[] LIVE_USER_TEXT_IDS = {
		R.id.live_user_text_1,
		R.id.live_user_text_2,
		R.id.live_user_text_3,
		R.id.live_user_text_4,
		R.id.live_user_text_5
	};

    private VideoView videoView = null;
    private LinearLayout chooseSourceLayout = null;
    private RelativeLayout overlayLayout = null;
    
    private RelativeLayout leftVoteBar = null;
	private RelativeLayout overlayRelative3 = null;
	private TextView overlayText = null;
	private TextView downCountView = null;
	private TextView coinNumText = null;
	private LinearLayout contentLayout = null;
	private TextView authorityTypeText = null;
	private TextView alphaText = null;
	private ImageView authorityIcon = null;
	private RoomInfoContent roomInfo = null;
	private AudioManager am = null;
	private boolean destory = false;
	
	private BitmapFileCache displayOptions = new BitmapFileCache();
	private LinearLayout controlBar = null;
	private ImageButton emojiButton = null;
	private ImageButton shareButton = null;
	private ImageButton giftButton = null;
	private ImageButton closeButton = null;
	private LinearLayout bottomPanel = null;
	private LinearLayout collapsedPanel = null;
	private VoiceRecorder voiceRecorder = null;
	private UserProfile userProfile = null;
	private String url = "";
	private String roomId = "";
	private String videoId = "";
	private String intentType = "";
	private Dialog dialog = null;
	private LinkedList<RoomMessageListContent.RoomMessageContent> pendingMessages = new LinkedList<RoomMessageListContent.RoomMessageContent>();
	
	private boolean isSending = false;
	
	private MessageAdapter messageAdapter = new MessageAdapter();
	private ParticleView particleView = null; //粒子系统容器
	private VideoInfoContent.VideoSourceItem currentSource = null;

	/**
	 * Once destory is set, queued messages start no new HeartbeatTask.
	 */
	private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (destory) {
        		return;
        	}
        	new HeartbeatTask().execute(new Void[0]);
            super.handleMessage(msg);
        }
	};
	
	/**
	 * Posted 5000 ms after each particle start, so the coin effect runs for about five seconds.
	 */
	private Handler particleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	particleView.stop();
            super.handleMessage(msg);
        }
	};
	
	private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	overlayLayout.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
	};

	private boolean isFullscreen = false;
	private int oriMediaVolume = 0;
	private int playVolume = 0;
	private int oriCallVolume = 0;

	public class ChannelGroup {
		ArrayList<RoomChannelListContent.RoomChannel> channels = new ArrayList<RoomChannelListContent.RoomChannel>();
		String name = "";
	}
	
	/**
	 * Non-numeric vote counts are shown as 0, but roomInfo keeps the raw strings. An unknown
	 * sender is added as a member before the message is appended.
	 */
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
	
	/**
	 * Left bar shows up votes, right shows down votes; each side gets its share of the span but
	 * never less than minWidth, and the two always sum to width.
	 */
	public void updateVoteBar(int upCount, int downCount) {

		overlayText.setText(upCount + "");
		downCountView.setText(downCount + "");

		// The total span comes from width in portrait and from height in landscape, minus 20 in
		// both cases.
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
		// Equal counts, including both zero, split the span in half, so there is no division by
		// zero.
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
			// Multiply before dividing to keep integer precision: width 1000, up 1, down 3 gives
			// 250 left and 750 right; up 1, down 99 gives 10, raised to minWidth.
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
	
    /**
     * Ignored in landscape. Sub_type must be non-null.
     */
    public void handleShareMessage(RoomMessageListContent.RoomMessageContent c) {
    	if (!isLandscape()) {
    		coinNumText.setText(c.getParams().getCoin());
    		roomInfo.setCoin(c.getParams().getCoin());
    		if (c.getParams().getSub_type().equals("share_average")) {
    			// An even share is not animated for the owner or while particles are already
    			// running.
    			if (!((particleView.isRunning())
        					|| (isOwner()))) {
        				
        				particleView.start(new CoinParticleSystem(particleView));
        				particleHandler.sendEmptyMessageDelayed(0, 5000);
        				AppHelper.showToast("房主分给你" + c.getParams().getShare_coin() + "个金币", 10);
        			}
    		} else if (c.getParams().getSub_type().equals("share_to_people")) {
    			// A targeted share is animated only for the receiving user.
    			if (c.getParams().getTo_user_id().equals(userProfile.getId())) {
        			if (!(particleView.isRunning())) {
        				
        				particleView.start(new CoinParticleSystem(particleView));
        				particleHandler.sendEmptyMessageDelayed(0, 5000);
        				AppHelper.showToast("房主分给你" + c.getParams().getShare_coin() + "个金币", 10);
        			}
        		}
    		}
    		
    	}
    	
    }

	/**
	 * "999" maps to the sport type. Any unknown value falls back to live, and a null argument
	 * throws.
	 */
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			if (requestCode != 7 && requestCode != 6 && requestCode != 24) {
				if (requestCode == 25) {
					// These extra keys must match the sender's spelling exactly.
					String musicId = data.getStringExtra("INTEMT_MUSIC_URL_KEY");
					String musicName = data.getStringExtra("INTEMT_MUSIC_TITLE_KEY");
					String artist = data.getStringExtra("INTEMT_MUSIC_AUTHOR_KEY");
					new MusicLoadTask(musicId, musicName, artist).execute(new Void[0]);
				} else if (requestCode == 8) {
					if (data != null && data.getExtras() != null) {
						BitmapFactory.decodeFile(AppHelper.getImageCachePath("temp_upload.jpg"));
					}
				} else if (requestCode == 21) {
	           		if (resultCode == 22){
	           			url = data.getStringExtra("INTENT_VEDIO_URL_KEY");
	           			// Assumes currentSource is already set before this request code comes
	           			// back.
	           			currentSource.setFrom_url(url);
	           			startPlayer();
	           		} else {
	           			onVideoSourceFailed();
	           		}
	           	} else if (requestCode == 15) {
	           		if (resultCode == 16) {
						AppHelper.launchPlayer(this, videoId, intentType, getCurrentVideoUrl(), 0L, "SCREEN");
						finish();
	           		} else {
	           			isFullscreen = false;
	           		}
	           	}
			} else if (requestCode == 7) {
				if (data == null) {
					return;
				}
				// Gallery picks (7) and camera shots (6) upload at quality 75, while code 24
				// uploads the same temp file at 100.
				saveAndUploadPic(AppHelper.compressImage(getPathFromUri(data.getData())), 75);
			} else if (requestCode == 6) {
				saveAndUploadPic(AppHelper.compressImage(AppHelper.getImageCachePath("temp_upload.jpg")), 75);
			} else if (requestCode == 24) {
				saveAndUploadPic(AppHelper.compressImage(AppHelper.getImageCachePath("temp_upload.jpg")), 100);
			}
			
			// Remove before send, so only one immediate heartbeat is queued however many results
			// come in.
			refreshHandler.removeMessages(0);
			refreshHandler.sendEmptyMessage(0);
			isFullscreen = true;
        }
    }
    
    /**
     * With a single source the dialog cannot be cancelled and its button closes the room.
     * Otherwise the picker reopens with the source list stored on chooseSourceLayout's tag.
     */
    public void onVideoSourceFailed() {
    	//视频源无效
		if (countVideoSources() == 1) {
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
			showSourceDialog((ArrayList) chooseSourceLayout.getTag(), false);
    	}
    }
    
    /**
     * This checks roomId, not url.
     */
    public boolean hasLiveUrl() {
    	if (roomId == null || roomId.equals("")) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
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
    
    /**
     * Removing the pending hide first means repeated calls restart the 5 s timer instead of
     * stacking hides; a tap hides at once.
     */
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
     * check ignores case; every other URL goes through buildPlayUrl.
     */
    public void resolveVideoUrl(){
		url = getCurrentVideoUrl();
		if (url.contains("openapi.youku.com")
				|| url.contains("pptv")) {	
			if (!(url.toLowerCase().endsWith(".mp4"))) {
				net.chilicat.m3u8.f playlist = null;
				try {
					InputStream playlistStream = null;
					String playlistString = "";
					playlistStream = HttpUtil.openStream(url);
					playlistString = readPlaylistText(playlistStream);
					// On empty text, a parse or network error, or a playlist with no entries, url
					// keeps the unresolved value from getCurrentVideoUrl.
					if (playlistString.equals("")) {
						return;
					}
					playlist = net.chilicat.m3u8.f.a(playlistString);
				} catch (ParseException e){
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpStatusException e) {
					e.printStackTrace();
				}
				// Only the first playlist entry is used.
				if (playlist != null) {
					if (playlist.b() != null && playlist.b().size() > 0) {
						net.chilicat.m3u8.a element = (net.chilicat.m3u8.a) playlist.b().get(0);
						url = element.c().toString();
					}
				} 
			}
		} else {
			url = AppHelper.buildPlayUrl(url);
		}
    }
    
    /**
     * Returns "" for a null stream or for text without EXT-X-STREAM-INF; callers treat "" as no
     * playlist.
     */
    public String readPlaylistText(InputStream inputStream) throws IOException {
    	String playlistString = "";
    	// Gzip bodies are read in 1 KB chunks and turned into a string with the platform default
    	// charset.
    	if (inputStream instanceof GZIPInputStream) {
    		GZIPInputStream gzip = (GZIPInputStream) inputStream;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = gzip.read(buffer)) > 0) {
				baos.write(buffer, 0, length);
			}

			gzip.close();
			baos.close();

			playlistString = baos.toString();
    	} else if (inputStream instanceof InputStream) {
    		playlistString = AppHelper.readStream(inputStream);
    	}
    	
    	// only master playlists are accepted
    	if (!(playlistString.contains("EXT-X-STREAM-INF"))) {
			return "";
		}
		return playlistString;
    }
    
    // the first five faces count as positive reactions
    public boolean isPositiveReaction(String chatImg) {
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
    
    /**
     * Fades and scales back and forth every 500 ms with no end; only clearAnimation, as in
     * clearAndHide, stops it.
     */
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
	
	public void clearAndHide(View v){
		v.clearAnimation();
		v.setVisibility(View.INVISIBLE);
	}
	
    /**
     * Restarts the grow-and-fade from scratch every second instead of reversing.
     */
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
    
    public void playShakeAnimation(View v) {
		v.clearAnimation();
		
		Animation a2 = new ScaleAnimation(0.8f, 1f, 0.8f, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		a2.setFillAfter(true);
		a2.setDuration(500);
		a2.setRepeatMode(Animation.REVERSE);
		a2.setRepeatCount(6);
		v.startAnimation(a2);
		
		AppHelper.playShakeEffect();
	}
    
	public void playThumbAnimation(View v, final CircleAvatar iv, final boolean zan){
		v.clearAnimation();
		
		// The original drawable is kept so it can be put back when the shake ends.
		final Drawable d = iv.getDrawable();
		
		Animation a1 = new ScaleAnimation(0.8f, 1f, 0.8f, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		a1.setFillAfter(true);
		a1.setDuration(500);
		a1.setRepeatMode(Animation.REVERSE);
		// Six reverse repeats make seven 500 ms passes, about 3.5 s, with the zan or ruo icon
		// shown throughout.
		a1.setRepeatCount(6);
		v.startAnimation(a1);
		
		a1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (zan) {
					iv.setImageResource(R.drawable.live_room_people_zan_icon);
					AppHelper.playZanEffect();
				} else {
					iv.setImageResource(R.drawable.live_room_people_ruo_icon);
					AppHelper.playRuoEffect();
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
    	
    	// The saved volumes are restored in onRecordEnd, which relies on this having run first.
    	oriMediaVolume = getMediaVolume();
		oriCallVolume = getVoiceCallVolume();
		setMediaVolume(0);
		// Integer division: a maximum of 5 gives 0, and 15 gives 1.
		setVoiceCallVolume(getMaxVoiceCallVolume() / 10);
	}
	
	@Override
	public void onRecordEnd(Object userTag) {
		setMediaVolume(oriMediaVolume);
		setVoiceCallVolume(oriCallVolume);
	}

	@Override
	public Object onVoiceRecorded(String path, int time) {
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
	public void onRecordCancel(Object userTag) {
	}

	@Override
	public void onVoiceUploaded(Object userTag, CommentResult result) {
		// Moves the placeholder from the live list to history, under the server's file URL.
		RoomMessageListContent.RoomMessageContent c = (RoomMessageListContent.RoomMessageContent) userTag;
		messageAdapter.liveMessages.remove(c);
		applyVoiceUploadResult(c, result);
		messageAdapter.addHistoryMessage(c);
		messageAdapter.refreshToEnd();
		coinNumText.setText(result.getData().getCoin() + "");
	}

	private void applyVoiceUploadResult(RoomMessageListContent.RoomMessageContent c, CommentResult result) {
		//重命名pcm文件
		String oldPath = c.getFile_url().replace(".pcm", ".amr");
		File oldFile = new File(oldPath);
		if (oldFile.exists()) {
			String name = AppHelper.getFileName(result.getData().getFile_url());
			File newFile = new File(IkanUtils.getAudioCachePath(name));
			oldFile.renameTo(newFile);
		}
		
		c.setType("msg");
		c.getParams().setSub_type("voice");
		c.setFile_url(result.getData().getFile_url());
	}

	@Override
	public void onVoiceUploadFailed(Object userTag) {
		// On failure the message stays in the live list and is only marked failed.
		RoomMessageListContent.RoomMessageContent c = (RoomMessageListContent.RoomMessageContent) userTag;
		c.getParams().setSub_type("my_voice_fail");
		messageAdapter.refreshToEnd();
	}

	@Override
	public void onVoiceUploadStart(Object userTag) {
	}

	@Override
	public void onPlayFailed(Object userTag) {
	}

	@Override
	public void onPlayStart(Object userTag) {
		if (userTag != null) {
			RoomMessageListContent.RoomMessageContent c = (RoomMessageListContent.RoomMessageContent) userTag;
			// to_user_id doubles as a playing marker here: "play" while playing, "" once stopped.
			c.getParams().setTo_user_id("play");
			messageAdapter.notifyDataSetChanged();
		}
		
		isSending = true;
		// The current media volume is handed to the recorder for playback, then media is muted.
		// onPlayStop restores both, so the two calls must pair.
		oriMediaVolume = getMediaVolume();
		playVolume = voiceRecorder.getPlayVolume();
		voiceRecorder.setPlayVolume(oriMediaVolume);
		setMediaVolume(0);
	}

	@Override
	public void onPlayProgress(Object userTag, int progress) {
	}

	@Override
	public void onPlayStop(Object userTag) {
		isSending = false;
		setMediaVolume(oriMediaVolume);
		voiceRecorder.setPlayVolume(playVolume);
		if (userTag != null) {
			RoomMessageListContent.RoomMessageContent c = (RoomMessageListContent.RoomMessageContent) userTag;
			c.getParams().setTo_user_id("");
			messageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGiftSent(String userId, int giftNum) {
		coinNumText.setText(roomInfo.getCoin());
	}

	@Override
	public void onFollowChanged(String userId) {
	}
	
	public int getMediaVolume() {
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void setMediaVolume(int volume) {
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}
	
	public int getVoiceCallVolume() {
		return am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}
	
	public int getMaxVoiceCallVolume() {
		return am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}
	
	public void setVoiceCallVolume(int volume) {
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
	}

	public void handleApiResult(BaseContent result) {
		String ret = null;
		if (result != null) {
			// "FALSE" means the error code is checked instead. Code "40004" schedules the finish,
			// and a null result is ignored.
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

	public void showMemberMeDialog() {
		dialog = new Dialog(LiveRoomActivity.this, R.style.dialog);
		View view = getLayoutInflater().inflate(R.layout.gardatra_room_member_me_dialog, null);
		
		Button attentionBtn = (Button)view.findViewById(R.id.gardatra_room_member_attention_btn);
		attentionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelper.openUserCenter(LiveRoomActivity.this);
				dialog.dismiss();
			}
		});
		
		ImageView iv = (ImageView) view.findViewById(R.id.gardatra_room_member_avatar);
		// Both loads target the same view: first the normal avatar with a placeholder, then the
		// large one.
		ImageLoader.getInstance().display(userProfile.getPic_url(), iv, AppCache.getAvatarNullBitmap(), displayOptions);
		ImageLoader.getInstance().display(AppHelper.getLargeAvatarUrl(userProfile.getPic_url()), iv,
				null, displayOptions);
		
		TextView textView = (TextView) view.findViewById(R.id.gardatra_room_member_name);
		textView.setText(userProfile.getNickname());
		
		dialog.setContentView(view);
		// Layout params exist only after setContentView, because the view was inflated with a null
		// parent.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = AppHelper.dpToPx(275.0F);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(params);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Clearing the field on dismiss lets later code test dialog for null.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface d) {
				dialog = null;
			}
		});
	}
	
}
