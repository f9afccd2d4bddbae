package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.gardatra.base.ItemHistory;
import com.gardatra.base.ShareImageController;
import com.gardatra.base.VoiceCallback;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.box.BoxDialog;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.content.VideoInfoContent.VideoSourceItem;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.KeyboardLayout;
import com.gardatra.custom.RoomMemberDialog;
import com.gardatra.custom.ShadeImageView;
import com.gardatra.download.OfflineDownloadManager;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressWarnings({"rawtypes","unchecked"})
public class LiveRoomActivity extends Activity implements VoiceCallback, RoomMemberDialog.RoomMemberListener, MediaPlayer.OnCompletionListener {

    // Message code used to hide the gesture overlay.
    public static final int DEFAULT_WHAT = 0;

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_AUDIO = 2;

    private RelativeLayout topPanel;

    private LinearLayout bottomPanel3;

    private LinearLayout chooseSourceLayout;
    private ImageView chooseSourceIcon;
    private View overlayView;
    private ImageView operationBg;
    private ImageView operationPercent;
    private TextView chooseSourceName;
    private LinearLayout contentLayout;
    private TextView alphaText;

    private ImageView authorityIcon;

    private LinearLayout gammaLinear;
    private TextView deltaText;
    private TextView epsilonText;
    private ShadeImageView coverImage;
    private ImageView backgroundImage;
    private CircleAvatar avatarCircle2;

    private int maxVolume;

    private GestureDetector gestureDetector;

    private RoomInfoContent roomInfo;

    private AudioManager audioManager;

    public static final String[] FACE_NAMES = {"like", "dislike", "happy", "jiangyou", "shocked", "sad", "angry", "moved", "cheer", "admire"};

    private BitmapFileCache imageCache = new BitmapFileCache();

    private VideoView videoView;

    private MediaController mediaController;

    private LinearLayout inputLayout = null;
    private Button changeWordsInputButton = null;
    private Button changeVoiceInputButton = null;
    private Button faceButton = null;
    private LinearLayout speakButton = null;
    private TextView nameView = null;
    private EditText inputEdit = null;
    private RelativeLayout expandedPanel = null;
    private LinearLayout collapsedPanel = null;

    private VoiceRecorder voiceRecorder = null;
    private UserProfile userProfile = null;

    private KeyboardLayout keyboardLayout = null;

    private ShareImageController deviceInfo = null;

    private ArrayList<RoomMemberListContent.RoomMember> roomMembers = new ArrayList<RoomMemberListContent.RoomMember>();

    private String videoUrl = "";

    private String videoId = "";

    private String intentType = "";

    private String roomTitle = "";

    private RoomMemberDialog channelDialog = null;

    private ImageShareTask imageTask = null;

    // -1 means no volume or brightness gesture is in progress.
    private int lastVolume = -1;
    private float lastBrightness = -1;

    private VideoSourceItem currentSource = null;

    public static final int[] LIVE_USER_TEXT_IDS = new int[]{R.id.live_user_text_1, R.id.live_user_text_2, R.id.live_user_text_3, R.id.live_user_text_4, R.id.live_user_text_5};

    public class ChannelListHolder {
        ArrayList<RoomChannelListContent.RoomChannel> channels = new ArrayList<RoomChannelListContent.RoomChannel>();
        String title = "";
    }

    // Loads the member list off the main thread. roomMembers is replaced only when handleResponse
    // accepts the reply; otherwise the previous list stays.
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

    // Any open member dialog is closed and all audio is stopped first, so only the remote clip
    // plays.
    @Override
    public void playVoice(String address) {
        if (channelDialog != null) {
            channelDialog.dismiss();
            channelDialog = null;
        }

        voiceRecorder.stopAll();
        voiceRecorder.playRemote(address, (Object) null);
    }

    // Linear scan that returns the first member with a matching user id, or null. Member ids must
    // be non-null.
    public RoomMemberListContent.RoomMember getRoomMember(String uid) {
        for (RoomMemberListContent.RoomMember u : roomMembers) {
            if (u.getUser_id().equals(uid)) {
                return u;
            }
        }
        return null;
    }

    // Picks the URL field matching video_type 0..3. Returns "" for a null source or any other
    // type.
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

    // Requires a non-empty phone video list. The first entry is used, and its type is set by
    // priority: plain URL 0, then _h 1, then _s 2, then from_url 3. If all four are empty, the
    // type and icon are left unchanged.
    public void selectPhoneVideo() {
        //选择默认源
        currentSource = new VideoSourceItem();
        currentSource = (VideoSourceItem) roomInfo.getPhone_videos().get(0).clone();

        ArrayList<VideoSourceItem> videos = roomInfo.getPhone_videos();
        // The click listener in refreshVideoSource reads this tag, so it must be set before the
        // user taps.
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

    // "cache" has a fixed icon. Otherwise the name is icon_video_<site> with "_h" for type 1 and
    // "_s" for type 2, and types 0 and 3 get no suffix. For example, youku with type 1 gives
    // icon_video_youku_h. "pptv" is renamed to "pplive" first.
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
            // The id is read from the static R.drawable field by reflection, so the argument to
            // getInt is ignored. Any lookup failure keeps icon_video_others.
            Field field = R.drawable.class.getDeclaredField(name);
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

    // Unknown sites show their raw key. "cache" returns without a quality, and type 3 gives an
    // empty quality, so the result ends with a space.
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

    // Opening the box dialog pauses playback and pins the controller on screen. On disconnect, the
    // current URL and position are handed to the phone player and this screen finishes.
    public void setupBoxButton() {
        final BoxDialog boxDialog = new BoxDialog();

        bottomPanel3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

    // Returns 0 before the video view exists.
    public Long getPlayPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    // The picker listener is attached only when at least one playable source exists. With no phone
    // videos, the source is cleared and the layout is hidden but still keeps its space.
    public void refreshVideoSource() {
        if (hasPhoneVideos()) {

            chooseSourceLayout.setVisibility(View.VISIBLE);
            if (countVideoSources() > 0) {
                chooseSourceLayout.setBackgroundResource(R.drawable.android_player_topbar_btn_bg);
                chooseSourceLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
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
            // The "视频" suffix is dropped for the title bar, so "优酷视频 高清" becomes "优酷 高清".
            String site = getSiteDisplayName(currentSource.getSite(), currentSource.getVideo_type()).replace("视频", "");
            chooseSourceName.setText(site);
        }
    }

    // For non-video intent types, only the button images are switched to disabled and the
    // listeners are left as they are. For videos, a missing prev or next gets a no-op listener and
    // the disabled image. c counts the missing neighbours, and 2 means both are absent.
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

    // Counts every non-empty URL field across all sources, and from_url counts only when get_web
    // is "true". For example, one source with a plain and an _h URL gives 2. The getters must not
    // return null, since equals is called on them.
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

    // The owner switches with RoomSwitchTask and everyone else with VideoSwitchTask.
    public void switchToVideo(String videoId) {
        if (isOwner()) {
            RoomSwitchTask task = new RoomSwitchTask(videoId);
            task.execute();
        } else {
            VideoSwitchTask task = new VideoSwitchTask(videoId);
            task.execute();
        }
    }

    // The dialog is 60% of the width from calcWidthMinus. With onlyNew it can be dismissed by back
    // or an outside touch; otherwise it cannot be cancelled. The adapter receives the dialog only
    // after show.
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

    // The base volume is read once per gesture, and the swipe percent is scaled by maxVolume and
    // added to it. For example, with maxVolume 15, a base of 5 and a percent of 0.2, the index is
    // 3 + 5 = 8, clamped to 0..maxVolume. maxVolume must be non-zero because the bar width divides
    // by it.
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
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / maxVolume;
        operationPercent.setLayoutParams(lp);
    }

    // The base is read once per gesture. A negative window brightness means the system setting is
    // in use, so 0.5 is taken as the start, and the base is floored at 0.01.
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
        // The result is clamped to 0.01..1.0. For example, a base of 0.5 and a percent of 0.3 give
        // 0.8, and the bar is drawn at 80% of the full width.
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

    private Handler hideOverlayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            overlayView.setVisibility(View.GONE);
        }

    };

    // Events the detector consumes stop here. An unconsumed ACTION_UP ends the gesture, and
    // ACTION_MASK strips the pointer index from the action.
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

    // The -1 sentinels make the next gesture re-read its base volume and brightness. The pending
    // hide is removed before a new one is sent, so the overlay hides 500 ms after the last finger
    // lift only.
    private void resetGestureState() {
        lastVolume = -1;
        lastBrightness = -1;

        hideOverlayHandler.removeMessages(DEFAULT_WHAT);
        hideOverlayHandler.sendEmptyMessageDelayed(DEFAULT_WHAT, 500);
    }

    // Fields that do not apply are set to "". Virtual program ids use the still image as the item
    // picture.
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

    // Intent types other than video, live and sport record nothing.
    public void reportCurrentItem() {
        if (intentType.equals("INTENT_TYPE_VIDEO")) {
            reportVideoItem();
        } else if (intentType.equals("INTENT_TYPE_LIVE")) {
            reportLiveItem();
        } else if (intentType.equals("INTENT_TYPE_SPORT")) {
            reportSportItem();
        }
    }

    // Only entries already in the history are updated, and live and sport entries are skipped.
    // m3u8 files always store 0. Otherwise the position is kept only if more than 180 s remain:
    // with a 600000 ms duration, 400000 is stored but 450000 resets to 0.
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
        if (OfflineDownloadManager.getInstance().getFileType(videoUrl).equals("m3u8")) {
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

    // Returns 0 when there is no entry or the stored time does not parse.
    public long getLastPlayTime(String videoId) {
        ItemData vodItem = ItemHistory.findById(videoId);
        if (vodItem == null) {

            return 0;
        }
        String playTime = vodItem.getLastPlayTime();

        return AppHelper.parseLongOrDefault(playTime, 0L);
    }

    // The content is stretched to the full screen width, and each button dismisses the dialog
    // before acting.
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

    // Request code 6 marks the camera result in onActivityResult, and the photo is written to
    // temp_upload.jpg in the image cache.
    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppHelper.toImageCachePath("temp_upload.jpg"))));

        startActivityForResult(takePictureIntent, 6);
    }

    public void choosePhoto() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getIntent.setType("image/*");

        // Request code 7 marks the picker result.
        startActivityForResult(getIntent, 7);
    }

    public void searchPhoto() {
        AppHelper.openNetImageSearch(this, roomTitle);
    }

    // pixel is the JPEG quality passed to Bitmap.compress, 0..100. upload_pic.jpg is overwritten
    // on every call.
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

        // The stream is closed before the upload task starts, because the task reads the same
        // path.
        coverImage.setImageBitmap(bitmap);
        backgroundImage.setImageBitmap(bitmap);
        ImageLoader.getInstance().display(userProfile.getPic_url(), avatarCircle2, AppCache.getAvatarNullBitmap(), imageCache);

        avatarCircle2.setVisibility(View.VISIBLE);

        imageTask = new ImageShareTask(AppHelper.toImageCachePath("upload_pic.jpg"));
        imageTask.execute();
    }


}
