package com.gardatra.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.base.VoiceCallback;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.VideoInfoContent;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.KeyboardLayout;
import com.gardatra.custom.ShadeImageView;
import com.gardatra.custom.RoomMemberListener;
import com.gardatra.custom.particleview.ParticleView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;
import java.util.ArrayList;

import org.linphone.mediastream.DXMediastreamer;

/**
 * 直播间Activity
 */
public class LiveRoomActivity extends Activity implements VoiceCallback, RoomMemberListener, MediaPlayer.OnCompletionListener {

    /**
     * The value to compare against for this source, kept as a lowercase string.
     */
    public static final String SOURCE_YOUKU = "youku";

    public static final int DEFAULT_WHAT = 0;
    public static final int DEFAULT_SOURCE = 0;

    /** 表情名称集合 */
    public static final String[] FACE_NAMES = new String[] {
            "like",
            "dislike",
            "happy",
            "jiangyou",
            "shocked",
            "sad",
            "angry",
            "moved",
            "cheer",
            "admire"
    };

    /**
     * There are five text view ids, in display order.
     */
    public static final int[] USER_TEXT_IDS = new int[] {
            R.id.live_user_text_1,
            R.id.live_user_text_2,
            R.id.live_user_text_3,
            R.id.live_user_text_4,
            R.id.live_user_text_5
    };

    private VideoView videoView;
    private RelativeLayout topPanel;
    /** 控制条 */
    private LinearLayout controlBar = null;
    private ImageButton emojiButton = null;
    private ImageButton shareButton = null;
    private ImageButton giftButton = null;
    private ImageButton closeButton = null;

    private LinearLayout bottomPanel = null;
    private LinearLayout inputLayout = null;
    /** 选择输入方式：文字 */
    private Button changeWordsInputButton = null;
    /** 选择输入方式：语音 */
    private Button changeVoiceInputButton = null;
    /** 表情 */
    private Button faceButton = null;
    /** 说话按钮 */
    private LinearLayout speakButton = null;
    /** 按钮名称 */
    private TextView nameView = null;
    /** 输入框 */
    private EditText inputEdit = null;

    private RelativeLayout expandedPanel = null;
    private LinearLayout collapsedPanel = null;

    private KeyboardLayout keyboardLayout = null;
    private RelativeLayout contentLayout2 = null;

    private ShadeImageView coverImage;
    /** 聊天内容列表 */
    private ListView messageList;

    private LinearLayout containerLayout;
    private LinearLayout holderLayout;

    private void initViews() {
        bottomLinearLayout = (LinearLayout)findViewById(R.id.wait_loading1);
        TextView text = (TextView)findViewById(R.id.wait_loading_text);
        text.setTextColor(Color.WHITE);

        keyboardLayout = (KeyboardLayout)findViewById(R.id.gardatra_live_room_root);
        // 键盘状态变化交给Handler处理
        keyboardLayout.setKeyboardStateListener(new KeyboardLayout.KeyboardStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Only states -3 and -2 are forwarded, with the state itself as the message what
                // and a 50 ms delay. All other states are ignored.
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
        // ImageView.setAlpha(int) uses a 0–255 scale, so 75 gives roughly 29% opacity (75 / 255 ≈
        // 0.29).
        backgroundImage.setAlpha(75);
        avatarCircle2 = (CircleAvatar)findViewById(R.id.live_sound_listen_speak_avatar);
        liveSoundListenAnim = (ImageView)findViewById(R.id.live_sound_listen_speak_ani);
        liveSoundListenAnim.setVisibility(View.GONE);
        leftButton = (ImageButton)findViewById(R.id.live_sound_add_img_btn);
        liveSoundAddMusicButton = (ImageButton)findViewById(R.id.live_sound_add_music_btn);

        liveSoundAddMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.startAddMusic(LiveRoomActivity.this, roomTitle);
            }
        });
        liveSoundProgressText = (TextView)findViewById(R.id.live_sound_img_progress);
        liveSoundWaveImage.setTag(new Boolean(true));
        liveSoundWaveImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle's direction follows whatever DXMediastreamer.a().c() returns at the
                // moment of the tap, not any state kept in this activity.
                if (DXMediastreamer.a().c()) {
                    stopSoundWave();
                } else {
                    startSoundWave();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new photo can only be picked while no ImageUploadTask is held in imageTask.
                if (imageTask == null) {
                    showPhotoDialog();
                } else {
                    AppHelper.showToast("图片上传中,请稍后", 10);
                }
            }
        });

        liveSoundListenRoot = (RelativeLayout)findViewById(R.id.live_sound_listen_root);
        this.coverImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the touch unconsumed, so it still reaches the view's
                // normal handling.
                return false;
            }
        });
        avatarRelative.setVisibility(View.GONE);

        particleView = (ParticleView)findViewById(R.id.particleview);
        contentLayout2 = (RelativeLayout)findViewById(R.id.gardatra_live_room_bubble_root);
        // 表情动画
        faceAnimLayout = (RelativeLayout)findViewById(R.id.face_anim_layout);

        volumeBrightnessView = findViewById(R.id.operation_volume_brightness);
        operationBG = (ImageView)findViewById(R.id.operation_bg);
        operationPercent = (ImageView)findViewById(R.id.operation_percent);
        // 提示动画
        transTips = (LinearLayout)findViewById(R.id.wait_loading_tans);
        transTips.setVisibility(View.INVISIBLE);
        tipsText = (TextView)findViewById(R.id.text_trans);

        controlBar = (LinearLayout)findViewById(R.id.gardatra_room_input_bottom);
        android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams)controlBar
                .getLayoutParams();
        // The control bar height is fixed in code to 56 dp, converted to pixels for the current
        // screen density.
        linearParams.height = AppHelper.dipToPx(56f);
        controlBar.setLayoutParams(linearParams);

        emojiButton = (ImageButton)findViewById(R.id.gardatra_room_sync_sina_weibo_btn);
        shareButton = (ImageButton)findViewById(R.id.gardatra_room_sync_tencent_weibo_btn);
        giftButton = (ImageButton)findViewById(R.id.gardatra_room_sync_qqzone_btn);
        closeButton = (ImageButton)findViewById(R.id.gardatra_room_sync_renren_btn);

        // 输入框
        bottomPanel = (LinearLayout)findViewById(R.id.gardatra_room_words_input_root);
        inputLayout = (LinearLayout)findViewById(R.id.gardatra_room_voice_input_root);
        // The voice input starts hidden, so text input is the default.
        inputLayout.setVisibility(View.INVISIBLE);
        // 输入文字按钮
        changeWordsInputButton = (Button)findViewById(R.id.gardatra_room_change_words_input_btn);
        changeWordsInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示输入框并选择文字输出
                bottomPanel.setVisibility(View.VISIBLE);
                // Text and voice inputs are mutually exclusive. One root is always made visible
                // while the other becomes invisible.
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
                // With the face panel open there is no keyboard to toggle, so the pending face
                // request is cleared and -2 is posted instead.
                if (expandedPanel.getVisibility() == View.VISIBLE) {
                    faceInputPending = false;
                    panelHandler.sendEmptyMessageDelayed(-2, 50L);
                } else {
                    AppHelper.toggleSoftInput(LiveRoomActivity.this, inputEdit);
                }
            }
        });

        faceButton = (Button)findViewById(R.id.gardatra_room_send_face_btn);
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In keyboard state -2, -4 is posted directly. Otherwise faceInputPending is set
                // before the soft keyboard is toggled, so the request is recorded while the
                // keyboard changes.
                if (keyboardLayout.getState() == -2) {
                    panelHandler.sendEmptyMessageDelayed(-4, 50L);
                } else {
                    faceInputPending = true;
                    AppHelper.toggleSoftInput(LiveRoomActivity.this, inputEdit);
                }
            }
        });
        expandedPanel = (RelativeLayout)findViewById(R.id.gardatra_room_face_layout);
        // The face panel starts gone. The buttons below test its visibility to decide between
        // posting -2 and toggling the keyboard.
        expandedPanel.setVisibility(View.GONE);
        collapsedPanel = (LinearLayout)findViewById(R.id.gardatra_room_input_sync_root);

        // 语音按钮
        nameView = (TextView)findViewById(R.id.gardatra_room_speak_text);
        speakButton = (LinearLayout)findViewById(R.id.gardatra_room_speak_btn);
        speakButton.setBackgroundResource(R.drawable.android_room_speak_btn_nor_bg);
        speakButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int code = event.getAction();
                // Returning true below consumes ACTION_DOWN, which is what makes the matching
                // ACTION_UP arrive here. Press starts recording and release stops it.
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
                // The length is checked on the text captured before the edit. When it exceeds 50,
                // everything from index 50 on is cut. For example, pasting into a 48-character
                // text to make 60 leaves the first 50.
                if (beforeText.length() > 50) {
                    IkanUtils.showToast("内容不能超过50个字", Toast.LENGTH_SHORT);
                    // 删除多余输入的字
                    e.delete(50, e.length());
                    // The length is read after the cut, so the cursor lands at the end of the kept
                    // text, at most 50.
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
                // The event is null when the soft keyboard's action button fires, so only a key
                // event is handled here, and only its ACTION_DOWN half. That keeps one Enter press
                // from sending twice.
                if (event != null) {
                    int code2 = event.getAction();
                    if (code2 == KeyEvent.ACTION_DOWN) {
                        if (userProfile == null) {
                            AppHelper.startLogin(LiveRoomActivity.this);
                        } else {
                            // Leading and trailing spaces are dropped, so input made only of
                            // whitespace counts as empty and is not sent.
                            String text = inputEdit.getText().toString().trim();
                            if (text.length() > 0) {
                                AppHelper.toggleSoftInput(LiveRoomActivity.this, inputEdit);
                                new CommentTask("text", text, "", "").execute();
                            } else {
                                AppHelper.showToast("内容不能为空", 10);
                            }
                        }
                    }
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });

        videoView = (VideoView)findViewById(R.id.video_view);
        videoView.setOnCompletionListener(this);

        topPanel = (RelativeLayout)findViewById(R.id.video_layout);

        bottomPanel2 = (RelativeLayout)findViewById(R.id.control_top_root);
        bottomPanel2.setVisibility(View.GONE);

        chooseSourceLayout = (LinearLayout)findViewById(R.id.choose_source);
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

        voteLayout = (RelativeLayout)findViewById(R.id.live_vote_layout);
        voteLayout.setVisibility(View.GONE);
        voteUpLayout = (RelativeLayout)findViewById(R.id.vote_up_layout);
        voteDownLayout = (RelativeLayout)findViewById(R.id.vote_down_layout);
        voteUpNumText = (TextView)findViewById(R.id.vote_up_num);
        voteDownNumText = (TextView)findViewById(R.id.vote_down_num);

        voteUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least 15000 ms must pass since lastVoteTime. With its starting value of 0,
                // the first vote always passes the check.
                if (System.currentTimeMillis() - lastVoteTime < 15000L) {
                    AppHelper.showToast("15秒内只能投一次票", 10);
                } else {
                    new VoteTask(true).execute();
                }
            }
        });
        voteDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastVoteTime < 15000L) {
                    AppHelper.showToast("15秒内只能投一次票", 10);
                } else {
                    new VoteTask(false).execute();
                }
            }
        });

        liveInfoChannelName = (TextView)findViewById(R.id.live_info_channel_name);
        liveInfoCoinNum = (TextView)findViewById(R.id.live_info_coin_num);
        liveInfoPvNum = (TextView)findViewById(R.id.live_info_pv_num);
        liveInfoCoinRoot = (LinearLayout)findViewById(R.id.live_info_coin_root);

        // The MediaController is handed transTips, bottomPanel2 and statusText, so those three
        // must be looked up before this line.
        mediaController = new MediaController(this, transTips, bottomPanel2, statusText);
        videoView.setMediaController(mediaController);

        avatarLinear = (LinearLayout)findViewById(R.id.touch_layout);
        liveLayout = (LinearLayout)findViewById(R.id.live_layout);

        messageList = (ListView)findViewById(R.id.live_room_message_list);
        // messageAdapter is created at field initialisation, so it already exists when the list is
        // bound.
        messageList.setAdapter(messageAdapter);

        initViews2();

        // Face buttons are bound last, after all other views are in place.
        bindFaceButtons();
    }

    /**
     * This shows the sound layout and both speaker roots while hiding the second avatar.
     */
    private void showSpeakerLayout() {
        avatarRelative.setVisibility(View.VISIBLE);
        liveSoundListenRoot.setVisibility(View.VISIBLE);
        liveSoundSpeakRoot.setVisibility(View.VISIBLE);
        avatarCircle2.setVisibility(View.INVISIBLE);
    }

    /**
     * This is the same as showSpeakerLayout, but it also hides the time text and the wave image.
     */
    private void showSpeakerLayoutWithWave() {
        avatarRelative.setVisibility(View.VISIBLE);
        liveSoundListenRoot.setVisibility(View.VISIBLE);
        liveSoundSpeakRoot.setVisibility(View.VISIBLE);
        liveSoundTimeText.setVisibility(View.INVISIBLE);
        liveSoundWaveImage.setVisibility(View.INVISIBLE);
        avatarCircle2.setVisibility(View.INVISIBLE);
    }

    private VoiceRecorder voiceRecorder = null;
    private UserProfile userProfile = null;
    private String roomId = "";
    private String roomTitle = "";

    /**
     * This holder starts with an empty channel list and an empty title, never null.
     */
    public class ChannelListHolder {
        ArrayList<RoomChannelListContent.RoomChannel> channels = new ArrayList<RoomChannelListContent.RoomChannel>();
        String title = "";
    }

    private MessageAdapter messageAdapter = new MessageAdapter();

    public void bindFaceButtons() {
        // The bound is 10 to match the ten entries of FACE_NAMES. Each layout's tag is its index,
        // which picks the face name sent.
        for (int i = 0; i < 10; i++) {
            LinearLayout linearLayout = (LinearLayout)findViewById(AVATAR_LAYOUT_IDS[i]);
            linearLayout.setTag(i);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    // Choosing a face clears the pending flag and posts -2 before the face comment
                    // is sent.
                    faceInputPending = false;
                    panelHandler.sendEmptyMessageDelayed(-2, 50L);
                    // 发送表情消息
                    new CommentTask("face", FACE_NAMES[index], "", "").execute();
                }
            });
        }
    }

    /**
     * A source whose get_web is exactly "true" opens its from_url in a web page instead of
     * playing. With no source, or any other value, the player starts.
     */
    public void playOrOpenWeb() {
        if (currentSource != null) {
            if (currentSource.getGet_web() != null && currentSource.getGet_web().equals("true")) {
                AppHelper.openWebPage(LiveRoomActivity.this, currentSource.getFrom_url(), 21);
                return;
            }
        }
        startPlayer();
    }

    /** 播放资源 */
    private VideoInfoContent.VideoSourceItem currentSource = null;

    /**
     * Playback only starts once Vitamio reports it is initialised. Otherwise the init task runs
     * instead.
     */
    public void startPlayer() {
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

    /**
     * The video URL is resolved off the UI thread. The progress tips are shown before it starts
     * and the playback choice is made afterwards on the UI thread.
     */
    public class PlaybackStarter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showBufferProgress(-1);
            transTips.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            resolveVideoUrl();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // For a non-owner viewing an INTENT_TYPE_VIDEO room with a positive lastUpdateTime,
            // the user is asked about syncing progress. Every other case resumes from the last
            // saved play time for videoId.
            if (!isOwner() && intentType.equals("INTENT_TYPE_VIDEO") && lastUpdateTime > 0L) {

                confirmSyncProgress();
            } else {
                playVideo(getLastPlayTime(videoId));
            }
            super.onPostExecute(result);
        }
    }

    // 是否处于输入表情状态
    private boolean faceInputPending = false;

    /**
     * A value of 0 means no vote yet, which always satisfies the 15-second gap.
     */
    private long lastVoteTime = 0L;

    /**
     * A null value means no image upload is running, and only then can a new photo be picked.
     */
    private ImageUploadTask imageTask = null;
    private ParticleView particleView = null;

    private ImageView backgroundImage;
    private ImageView liveSoundWaveImage;
    private ImageButton leftButton;
    private ImageButton liveSoundAddMusicButton;
    private TextView liveSoundProgressText;
    private TextView liveSoundTimeText;

    private RelativeLayout liveSoundSpeakRoot;
    private RelativeLayout liveSoundListenRoot;
    private RelativeLayout avatarRelative;
    private RelativeLayout faceAnimLayout;
    private CircleAvatar avatarCircle2;

    private ImageView liveSoundListenAnim;

    private TextView liveInfoChannelName;
    private TextView liveInfoCoinNum;
    private TextView liveInfoPvNum;
    private LinearLayout liveInfoCoinRoot;
    private TextView chooseSourceName;
    private ImageView chooseSourceIcon;

    private ImageView backButton;
    private MediaController mediaController;

    private LinearLayout avatarLinear;
    private LinearLayout liveLayout;

    private LinearLayout chooseSourceLayout;

    private TextView channelNameView;
    private LinearLayout bottomPanel3;

    // 标题控制
    private RelativeLayout bottomPanel2;
    private LinearLayout bottomLinearLayout;

    // 加载进度
    private TextView statusText;

    private ImageView operationBG;
    private ImageView operationPercent;
    private LinearLayout transTips;
    private TextView tipsText;
    private View volumeBrightnessView;
    private RelativeLayout voteLayout;
    private RelativeLayout voteUpLayout;
    private RelativeLayout voteDownLayout;
    private TextView voteUpNumText;
    private TextView voteDownNumText;

}
