/*
 * Drives a playback-and-comments screen for one of three kinds of content: an on-demand video, a
 * live channel or a sport match, chosen by the type extra in the launching intent. onCreate starts
 * a VideoInfoLoadTask. Its result fills videoInfo, liveInfo or sportInfo, then refreshContent
 * rebuilds the header (cover, connect and disconnect buttons, source chooser, episode or order
 * controls), and then a CommentLoadTask fetches the first page of comments. Playback goes either
 * to the phone through playVideo with the selected videoSource, or to a linked big screen through
 * PlayTask; the connected state is tracked by connectButton's tag together with IkanUtils' screen
 * name. Most methods branch on videoType and read the matching info object without null checks, so
 * they may run only after a load has filled it.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.AppHelper.NoOpClickListener;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.SettingsStore;
import com.gardatra.base.UserDataUploadTask;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.content.LiveInfoContent;
import com.gardatra.content.LiveInfoContent.LiveInfoWrapper;
import com.gardatra.content.SportDetailContent;
import com.gardatra.content.SportDetailContent.SprotInfoDataWrapper;
import com.gardatra.content.TopicItemCommentContent;
import com.gardatra.content.TopicItemCommentListContent;
import com.gardatra.content.VideoInfoContent;
import com.gardatra.content.VideoInfoContent.BigScreenItem;
import com.gardatra.content.VideoInfoContent.VideoInfoWrapper;
import com.gardatra.content.VideoInfoContent.VideoSourceItem;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

/**
 * 看视频页面
 */
public class WatchControlActivity extends Activity {

	/**
	 * 取消预约
	 */
	public static final int ORDER_TYPE_CANCEL = 0;
	/**
	 * 预约
	 */
	public static final int ORDER_TYPE_BOOK = 1;
	public static final int SITE_TYPE_RESERVED = 2;
	public static final int SITE_TYPE_RESERVED_2 = 3;
	/**
	 * Site identifiers compared with the getSite() values of sources in getSourceLabel and
	 * getSiteIconRes; SITE_PPLIVE and SITE_PPTV share one label, and SITE_PPTV is mapped onto the
	 * SITE_PPLIVE icon name.
	 */
	public static final String SITE_YOUKU = "youku";
	public static final String SITE_TUDOU = "tudou";
	public static final String SITE_QIYI = "qiyi";
	public static final String SITE_QQ = "qq";
	public static final String SITE_SOHU = "sohu";
	public static final String SITE_PPLIVE = "pplive";
	public static final String SITE_PPTV = "pptv";
	public static final int SOURCE_TYPE_NORMAL = 1;
	public static final int SOURCE_TYPE_NONE = 0;

	public static final int VIEW_STATE_HIDDEN = 0;
	public static final int VIEW_STATE_SHOWN = 1;

	/**
	 * Boxed into the tags of commentControlButton and slideControlButton. setPlayState,
	 * showConnectedState and PlayTask cast those tags back to Boolean, so whatever is stored there
	 * must be a Boolean.
	 */
	private static final boolean ENABLE_FLAG = true;
	private static final boolean DISABLE_FLAG = false;

	/**
	 * 加载状态
	 */
	private static final int STATE_LOAD_0 = 0;
	/**
	 * These values play three roles. As VideoInfoLoadTask's type, 0 is a first load with the
	 * in-page spinner and 1 is a reload with a progress dialog. As its content_type, 2 is video, 3
	 * is live and 4 is sport. As getConnectState results, 1 means no screen name, 0 means a named
	 * screen that is not playing this item, and 2 means playing here.
	 */
	private static final int STATE_LOAD_1 = 1;
	private static final int STATE_LOAD_2 = 2;
	private static final int STATE_LOAD_3 = 3;
	private static final int STATE_LOAD_4 = 4;

	/**
	 * 模式状态
	 */
	private static final int PLAY_MODE_0 = 0;
	/**
	 * Modes for PlayTask and setPlayState: 0, 1 and 5 push a video, live channel or sport match to
	 * the big screen; 2 and 3 flip the comment and slide overlays; 4 disconnects.
	 */
	private static final int PLAY_MODE_1 = 1;
	private static final int PLAY_MODE_2 = 2;
	private static final int PLAY_MODE_3 = 3;
	private static final int PLAY_MODE_4 = 4;
	private static final int PLAY_MODE_5 = 5;

	/**
	 * 动作
	 */
	private static final int ACTION_0 = 0;
	private static final int ACTION_1 = 1;
	private static final int ACTION_2 = 2;

	// 最后点评论时间
	private static long lastCommentTime = 0;
	/**
	 * Static, like lastCommentTime, so the cooldown carries over to a new instance of this screen.
	 * SendCommentTask sets it to 2 after a successful visible post, and the send button blocks a
	 * new post within 10000 ms only while it is 2.
	 */
	private static int commentCooldownState = 0;

	private ImageView sourceArrowIcon;
	private TextView connectText;
	private Button disconnectButton;
	private TextView feedbackText;
	private ImageView screenCoverIcon;
	private LinearLayout episodeLayout;
	private LinearLayout lastEpisodeButton;
	private ImageView lastEpisodeIcon;
	private Button chooseEpisodeButton;
	private LinearLayout nextEpisodeButton;
	private ImageView nextEpisodeIcon;
	private Button switchChannelButton;
	private LinearLayout playFinishButton;
	private RelativeLayout orderButtonLayout;
	private ImageView orderIcon;
	private RelativeLayout orderProgress;
	private TextView orderStateText;
	private LinearLayout orderStateRoot;
	private RelativeLayout titleLeftButton;
	private ListView commentList;
	private TextView titleText;
	private RelativeLayout titleRightButton;
	private ImageView shareIcon;
	private LinearLayout loadingLayout;
	private LayoutInflater inflater;
	private CommentAdapter commentAdapter;
	private RelativeLayout commentInputLayout;
	private EditText commentEdit;
	private Button sendButton;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	private RelativeLayout loadMoreLayout = null;
	private View loadMoreView = null;
	/**
	 * refreshContent replaces this with the id of the loaded item. CommentLoadTask compares its
	 * requestId with it, so results for an item that is no longer shown are dropped.
	 */
	private String videoId;
	private String eventId;
	private String videoTitle;
	private String videoType;
	private int screenWidth;
	private UserProfile userProfile;
	private View headView;
	// 顶部视频界面
	private RelativeLayout videoLayout;
	private ImageView videoImage;
	private ImageView playIcon;
	private LinearLayout controlLayout;
	private ImageView commentControlButton;
	private ImageView slideControlButton;
	private TextView videoNameText;
	private LinearLayout connectButton;
	private LinearLayout chooseSourceLayout;
	private ImageView chooseSourceIcon;
	/**
	 * Passed as the cache argument to ImageLoader.display for both comment avatars and the cover
	 * image, and released in onDestroy.
	 */
	private BitmapFileCache imageLoader = new BitmapFileCache();
	private CommentLoadTask commentLoadTask = null;
	private VideoInfoLoadTask videoLoadTask = null;
	/**
	 * Only the one of videoInfo, liveInfo and sportInfo that matches videoType is filled, by
	 * VideoInfoLoadTask.onPostExecute; the others stay null.
	 */
	private VideoInfoWrapper videoInfo = null;
	private LiveInfoWrapper liveInfo = null;
	private SprotInfoDataWrapper sportInfo = null;
	/**
	 * A clone of the phone source picked in the chooser. Its video_type tells playVideo which URL
	 * to use: 0 the plain URL, 1 the _h URL, 2 the _s URL, and 3 leaves the URL empty so only
	 * from_url is passed on.
	 */
	private VideoSourceItem videoSource = null;
	/**
	 * A clone of the selected big-screen entry; PlayTask reads its site and swf id. Disconnecting
	 * sets it to null, so the next connected updateSourceButton falls back to the first entry.
	 */
	private BigScreenItem bigScreenItem = null;
	/**
	 * Set in onActivityResult, which the platform calls before onResume, so the resume that
	 * follows a returned result skips refreshContent. onPause clears it.
	 */
	private boolean returningFromResult = false;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		IkanUtils.ensureUserProfile(this.getApplicationContext());
		setContentView(R.layout.gardatra_watch_control_activity);
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		// The extra keys must match what the launching code writes, including the
		// INTENT_VEDIO_TYPE_KEY spelling. videoType has to be non-null because it is compared with
		// equals throughout the class.
		videoId = intent.getStringExtra("INTENT_VIDEO_ID_KEY");
		videoTitle = intent.getStringExtra("INTENT_VIDEO_TITLE_KEY");
		videoType = intent.getStringExtra("INTENT_VEDIO_TYPE_KEY");
		// Runs after videoType is read, because initHeadView inflates a different header layout
		// for each type.
		initViews();

		userProfile = AppCache.getCurrentUser();
		// 视频
		if (videoType.equals("INTENT_TYPE_VIDEO")) {
			videoLoadTask = new VideoInfoLoadTask(videoId, STATE_LOAD_0, STATE_LOAD_2);
			videoLoadTask.execute();
		} else if (videoType.equals("INTENT_TYPE_LIVE")) {
			videoLoadTask = new VideoInfoLoadTask(videoId, STATE_LOAD_0, STATE_LOAD_3);
			videoLoadTask.execute();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			videoLoadTask = new VideoInfoLoadTask(videoId, STATE_LOAD_0, STATE_LOAD_4);
			videoLoadTask.execute();
		}
	}

	/**
	 * Builds the page around one ListView: the per-type header goes in as the list header, the
	 * load-more view as its footer, and the comment input sits outside the list. The list stays
	 * INVISIBLE until a load succeeds.
	 */
	public void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		// Must be set before initHeadView, because initHeaderViews sizes the video area from it.
		screenWidth = dm.widthPixels;
		// 头布局
		initHeadView();
		commentInputLayout = (RelativeLayout) findViewById(R.id.send_comment_layout);
		commentEdit = (EditText) findViewById(R.id.send_comment_edittext);
		sendButton = (Button) findViewById(R.id.send_comment_btn);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IkanUtils.hideKeyboard(WatchControlActivity.this, commentEdit);
				// When logged out, the login screen opens and nothing is sent; the keyboard is
				// hidden first in either case.
				if (userProfile == null) {
					AppHelper.openLogin(WatchControlActivity.this);
				} else {
					if (commentEdit.getText().toString().trim().length() > 0) {
						// 如果是两次时间在10秒内
						if (System.currentTimeMillis() - lastCommentTime < 10000 && commentCooldownState == 2) {
							// Example: a post succeeded at time t. A send at t+4000 ms lands here
							// and shows the too-fast dialog, while one at t+12000 ms starts a new
							// SendCommentTask.
							showDialog(getString(R.string.send_too_fast_hint));
						} else {
							(new SendCommentTask(commentEdit.getText().toString().trim(), false)).execute();
						}
					} else {
						// Text that trims to nothing is refused with a toast, so a whitespace-only
						// post never reaches the server.
						IkanUtils.showToast("回复不能为空", 0);
					}
				}
			}
		});
		// The footer is added once and never removed. showLoadMore, hideLoadMore and
		// showLoadingMore only change its height, children and clickability.
		loadMoreView = inflater.inflate(R.layout.gardatra_list_loadmore, null);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.gardatra_list_load_text);
		loadMoreText.setTextColor(Color.WHITE);
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.gardatra_list_loadmore_root);
		commentList = (ListView) findViewById(R.id.comment_list);
		commentList.setVisibility(View.INVISIBLE);
		commentAdapter = new CommentAdapter();
		// The header and footer are added before setAdapter, because ListView on older platform
		// versions rejects headers and footers added after an adapter is set.
		commentList.addHeaderView(headView);
		commentList.addFooterView(loadMoreView);
		commentList.setAdapter(commentAdapter);
		// Starts collapsed, since there are no comments to page through yet.
		hideLoadMore();
		titleText = (TextView) findViewById(R.id.gardatra_second_titlebar3_title);
		// 设置为单行
		titleText.setSingleLine(true);
		if (null != videoTitle) {
			// Titles with a weighted length of 12 or more get 14 dip text and shorter ones 16 dip,
			// so longer titles fit the single-line title bar.
			if (AppHelper.countWeightedChars(videoTitle) >= 12) {
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}
			titleText.setText(videoTitle);
		}
		titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_leftbutton);
		titleLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same back handling as the hardware key in onKeyDown: IkanUtils gets the first
				// chance, and the activity finishes only when it declines.
				if (!IkanUtils.handleBackPress(WatchControlActivity.this)) {
					finish();
				}
			}
		});
		titleRightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_rightbutton);
		shareIcon = (ImageView) findViewById(R.id.gardatra_second_titlebar3_rightbutton_image);
		shareIcon.setImageResource(R.drawable.android_common_btn_share);
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
		TextView waitText = (TextView) findViewById(R.id.wait_loading_text);
		waitText.setTextColor(Color.WHITE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to IkanUtils.handleBackPress first; only when it returns false does
		// the default handling, which finishes the activity, run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (IkanUtils.handleBackPress(this)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Called from PlayTask.onPreExecute on the UI thread, so any flag it flips is already stored
	 * when doInBackground reads it. Modes 0, 1 and 5 give the header its connected look and tag
	 * connectButton with the item id, which makes getConnectState return STATE_LOAD_2. Modes 2 and
	 * 3 invert one overlay flag, and mode 4 changes nothing here.
	 */
	public void setPlayState(int playType) {
		if (playType == PLAY_MODE_0 || playType == PLAY_MODE_1 || playType == PLAY_MODE_5) {
			controlLayout.setVisibility(View.VISIBLE);
			videoImage.setVisibility(View.INVISIBLE);
			playIcon.setVisibility(View.INVISIBLE);
			screenCoverIcon.setVisibility(View.INVISIBLE);
			// While playing, the connect button is inert; a new push comes only from the source
			// chooser or after a disconnect.
			connectButton.setOnClickListener(new NoOpClickListener());
			connectText.setText("播放中...");
			connectButton.setBackgroundResource(R.drawable.play_button_left_pressdown);
			if (playType == PLAY_MODE_0) {
				connectButton.setTag(videoInfo.getItem_id());
			} else if (playType == PLAY_MODE_1) {
				connectButton.setTag(liveInfo.getId());
			} else if (playType == PLAY_MODE_5) {
				connectButton.setTag(sportInfo.getId());
			}
			disconnectButton.setVisibility(View.VISIBLE);
			// 开弹幕状态
			commentControlButton.setTag(ENABLE_FLAG);
			commentControlButton.setImageResource(R.drawable.android_button_enable);
			slideControlButton.setTag(ENABLE_FLAG);
			slideControlButton.setImageResource(R.drawable.android_button_enable);
			// Refreshes the chooser, which now lists big-screen entries because the connect state
			// has just become STATE_LOAD_2.
			updateSourceButton();
		} else if (playType == PLAY_MODE_2) {
			// Example: a tag of true becomes false and shows the disabled image; PlayTask then
			// sends that new false value to the screen and to IkanUtils.
			if ((Boolean) commentControlButton.getTag()) {
				commentControlButton.setTag(DISABLE_FLAG);
				commentControlButton.setImageResource(R.drawable.android_button_disable);
			} else {
				commentControlButton.setTag(ENABLE_FLAG);
				commentControlButton.setImageResource(R.drawable.android_button_enable);
			}
		} else if (playType == PLAY_MODE_3) {
			if ((Boolean) slideControlButton.getTag()) {
				slideControlButton.setTag(DISABLE_FLAG);
				slideControlButton.setImageResource(R.drawable.android_button_disable);
			} else {
				slideControlButton.setTag(ENABLE_FLAG);
				slideControlButton.setImageResource(R.drawable.android_button_enable);
			}
		}
	}

	/**
	 * 断开屏幕连接
	 */
	void showDisconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否断开当前的连接？");

		// The PlayTask is built before setScreenName clears the name, because its constructor
		// captures the current name for disconnectPush. The lines after it reset the tags and the
		// selected big screen to the unconnected state, and refreshContent redraws the header.
		builder.setPositiveButton("断开", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				(new PlayTask(PLAY_MODE_4)).execute();
				IkanUtils.setScreenName("");
				IkanUtils.clearIntentExtras();
				connectButton.setTag(null);
				commentControlButton.setTag(ENABLE_FLAG);
				slideControlButton.setTag(ENABLE_FLAG);
				bigScreenItem = null;
				refreshContent();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds the header name from sub_enname: "juji" gives program name, " - " and title; "huaxu"
	 * gives the title alone; anything else gives the program name.
	 */
	public String getVideoTitle(VideoInfoWrapper videoInfo) {
		if (videoInfo.getSub_enname().equals("juji"))
			return videoInfo.getProgram_name() + " - " + videoInfo.getTitle();
		else if (videoInfo.getSub_enname().equals("huaxu"))
			return videoInfo.getTitle();
		return videoInfo.getProgram_name();
	}

	/**
	 * Live needs both a non-empty video_swf_id and at least one big-screen entry; video needs only
	 * the entry; sport also needs is_playing equal to 1. An unknown type gives false.
	 */
	public boolean hasBigScreen() {
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			// Live items count as screen-capable through video_swf_id and a non-empty big_screen list.
			return liveInfo.getVideo_swf_id() != null && !liveInfo.getVideo_swf_id().equals("")
					&& liveInfo.getBig_screen() != null && liveInfo.getBig_screen().size() > 0;
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			return videoInfo.getBig_screen() != null && videoInfo.getBig_screen().size() > 0;
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			return sportInfo.getBig_screen() != null && sportInfo.getBig_screen().size() > 0
					&& sportInfo.getIs_playing() == 1;
		}
		return false;
	}

	/**
	 * Same pattern for phone playback: the type's phone_videos list must be non-empty, and for
	 * sport the match must also be playing.
	 */
	public boolean hasPhoneVideos() {
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			return liveInfo.getPhone_videos() != null && liveInfo.getPhone_videos().size() > 0;
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			return videoInfo.getPhone_videos() != null && videoInfo.getPhone_videos().size() > 0;
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			return sportInfo.getPhone_videos() != null && sportInfo.getPhone_videos().size() > 0
					&& sportInfo.getIs_playing() == 1;
		}
		return false;
	}

	/**
	 * Reached from the play icon, so hasPhoneVideos has held and updateSourceButton has set
	 * videoSource. video_type 0, 1 or 2 selects the matching URL; type 3 keeps video_url empty and
	 * relies on from_url.
	 */
	public void playVideo() {
		String video_url = "";
		int video_type = videoSource.getVideo_type();
		if (video_type == 0) {
			video_url = videoSource.getVideo_url();
		} else if (video_type == 1) {
			video_url = videoSource.getVideo_url_h();
		} else if (video_type == 2) {
			video_url = videoSource.getVideo_url_s();
		}
		String from_url = videoSource.getFrom_url();
		String show_web = videoSource.getShow_web();
		String get_web = videoSource.getGet_web();
		// Parses the first three characters of the release string: "4.4.2" gives 4.4. A string
		// shorter than three characters throws IndexOutOfBoundsException, and a non-numeric prefix
		// throws NumberFormatException; both keep the 2.2 default.
		float sdkVersion = 2.2f;
		try {
			sdkVersion = Float.valueOf(Build.VERSION.RELEASE.substring(0, 3));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			// 版本号不足三个字符时保留默认值
			e.printStackTrace();
		}
		
		/**
		 * 播放电影的时候记录播放记录
		 */
		if(videoType.equals("INTENT_TYPE_LIVE")){
			reportLiveWatch();
		}else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			reportVideoWatch();
		}else if (videoType.equals("INTENT_TYPE_SPORT")) {
			reportSportWatch();
		}
		
		// Below 2.1 the URL goes straight to a video intent. Otherwise the web-based opener is
		// used, but only when get_web and show_web are not both "false".
		if (sdkVersion < 2.1) {
			AppHelper.openVideoIntent(this, video_url);
		} else {
			if (get_web.equals("false") && show_web.equals("false")) {

			} else {
				AppHelper.openGetVideoFromWeb(this, video_url, from_url, show_web, get_web, videoId,eventId);

			}
		}
		// Logged-in users also get a usage upload marked "on_phone"; sport uses the match id
		// instead of videoId.
		if (userProfile != null) {

			if (videoType.equals("INTENT_TYPE_LIVE")) {
				UserDataUploadTask.startUploadAlt(this, userProfile.getId(), videoId, "on_phone");
			} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
				UserDataUploadTask.startUpload(this, userProfile.getId(), videoId, "on_phone");
			} else if (videoType.equals("INTENT_TYPE_SPORT")) {
				UserDataUploadTask.startWatchMatch(this, userProfile.getId(), sportInfo.getId());
			}
		}
	}
	
	/**
	 * 存储视频的播放记录
	 */
	private void reportVideoWatch(){
		// Copies the loaded video's fields into an ItemData, records it with ItemHistory and then
		// syncs pending records. PlayTask also calls this, from its background thread.
		ItemData data = new ItemData();
		data.setId(videoInfo.getId());
		data.setIs_voter(videoInfo.getIs_voter());
		data.setItem_url(videoInfo.getItem_url());
		data.setList_id(videoInfo.getList_id());
		data.setList_name(videoInfo.getList_name());
		data.setPic_url(videoInfo.getYouku_still());
		data.setProgram_name(videoInfo.getProgram_name());
		data.setTail(videoInfo.getTail());
		data.setTitle(videoInfo.getTitle());
		data.setWeibo(videoInfo.getWeibo());
		data.setList_enname(videoInfo.getList_enname());
		data.setSub_enname(videoInfo.getSub_enname());
		data.setProgram_id(videoInfo.getProgram_id());
		data.setItem_pic_url(videoInfo.getPic_url());
		ItemHistory.recordPlay(data);
		ItemHistory.syncPending();
	}
	
	/**
	 * 存储频道的播放记录
	 */
	private void reportLiveWatch() {
		// 发送观看历史
		ItemData data = new ItemData();
		// Live and sport records share list_enname "videos" and differ only in sub_enname. Id and
		// title come from the videoId and videoTitle fields; for live, refreshContent has already
		// set videoTitle to the channel name.
		data.setList_enname("videos");
		data.setSub_enname("live");
		data.setId(videoId);
		data.setTitle(videoTitle);
		data.setPic_url(liveInfo.getChannel_logo());
		ItemHistory.recordPlay(data);
		ItemHistory.syncPending();
	}
	
	/**
	 * 点击了体育频道的播放
	 */
	public void reportSportWatch() {
		// 发送观看历史
		ItemData data = new ItemData();
		data.setList_enname("videos");
		data.setSub_enname("sport");
		data.setId(videoId);
		data.setTitle(videoTitle);
		data.setPic_url(sportInfo.getZhibo_type());
		ItemHistory.recordPlay(data);
		ItemHistory.syncPending();
	}

	@Override
	protected void onPause() {
		// Clearing the flag here means only the resume directly after onActivityResult skips the
		// refresh.
		super.onPause();
		PageTracker.onPagePause(this);
		returningFromResult = false;
	}

	@Override
	protected void onResume() {
		// The user is read again because a login started from this screen may have finished
		// meanwhile. Right after onCreate videoLoadTask is still set, so the first resume leaves
		// the refresh to the task's onPostExecute.
		userProfile = AppCache.getCurrentUser();
		if (null == videoLoadTask && !returningFromResult) {
			refreshContent();
		}
		super.onResume();
		PageTracker.onPageResume(this);
	}

	/**
	 * Depends on two pieces of state: IkanUtils' screen name, which says a screen is linked, and
	 * connectButton's tag, which setPlayState or a matching load sets when this item is playing
	 * there.
	 */
	public int getConnectState() {
		if (IkanUtils.getScreenName().equals("")) {
			// 还没连接状态
			return STATE_LOAD_1;
		} else {
			if (connectButton.getTag() == null) {
				return STATE_LOAD_0;
			} else {
				return STATE_LOAD_2;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 15 comes from the connect button's openCapture call; result 16 pushes the
		// current item with the PlayTask for its type. Request 17 is shared by the episode chooser
		// and the channel switcher, and result 18 carries the chosen id and type.
		returningFromResult = true;
		// 选择什么连接方式
		if (requestCode == 15 && resultCode == 16) {
			if (videoType.equals("INTENT_TYPE_LIVE")) {
				(new PlayTask(PLAY_MODE_1)).execute();
			} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
				(new PlayTask(PLAY_MODE_0)).execute();
			} else if (videoType.equals("INTENT_TYPE_SPORT")) {
				(new PlayTask(PLAY_MODE_5)).execute();
			}
		} else if (requestCode == 17 && resultCode == 18) {
			String intent_video_id = data.getStringExtra("INTENT_VIDEO_ID_KEY");
			// The returned title is not kept; the title is taken from the loaded data instead.
			data.getStringExtra("INTENT_VIDEO_TITLE_KEY");
			// 接下来还是直播还是点视频
			String intent_video_type = data.getStringExtra("INTENT_VEDIO_TYPE_KEY");
			// Picking the item already shown returns without a reload.
			if (videoId.equals(intent_video_id)) {
				return;
			} else {
				// 刷新数据
				// 切换直播频道或视频
				if (intent_video_type.equals("INTENT_TYPE_VIDEO")) {
					// Reloads use type STATE_LOAD_1, so a failure shows a toast and the current
					// item stays on screen.
					videoLoadTask = new VideoInfoLoadTask(intent_video_id, STATE_LOAD_1, STATE_LOAD_2);
					videoLoadTask.execute();
				} else if (videoType.equals("INTENT_TYPE_LIVE")) {
					videoLoadTask = new VideoInfoLoadTask(intent_video_id, STATE_LOAD_1, STATE_LOAD_3);
					videoLoadTask.execute();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches one item by content_type and installs it on success. Type STATE_LOAD_0 uses the
	 * in-page loading layout and finishes the activity on failure; STATE_LOAD_1 uses a cancelable
	 * progress dialog and shows a toast. onPostExecute clears the activity's videoLoadTask field,
	 * which onResume checks to see whether a load is still running.
	 */
	public class VideoInfoLoadTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = new ProgressDialog(WatchControlActivity.this);
		private VideoInfoContent videoContent;
		private String video_id;
		private LiveInfoContent liveContent;
		private SportDetailContent sportContent;
		private int type;
		private int content_type;

		VideoInfoLoadTask(String video_id, int type, int content_type) {
			this.video_id = video_id;
			this.type = type;
			this.content_type = content_type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Logged-out requests send an empty user id; the live request takes no user id at all.
			String user_id = "";
			if (userProfile != null){
				user_id = userProfile.getId();
			}
			if (content_type == STATE_LOAD_2) {
				videoContent = GardatraApi.getItemFullInfo(video_id, user_id);
			} else if (content_type == STATE_LOAD_3) {
				liveContent = GardatraApi.getChannelShow(video_id);
			} else if (content_type == STATE_LOAD_4) {
				sportContent = GardatraApi.getMatchDetailInfo(video_id, user_id);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only the reload path opened a dialog; the first load instead hid the list and input,
			// which are shown again here.
			if (type == STATE_LOAD_1) {
				progressDialog.dismiss();
			} else {
				loadingLayout.setVisibility(View.GONE);
				commentInputLayout.setVisibility(View.VISIBLE);
			}
			// 展点视频
			if (content_type == STATE_LOAD_2
					&& AppHelper.handleResponse(videoContent, WatchControlActivity.this, false)
					&& videoContent.getData() != null) {
				// Success needs handleResponse to accept the response and a non-null data object;
				// otherwise the final else branch handles the failure.
				commentList.setVisibility(View.VISIBLE);
				videoInfo = videoContent.getData();
				eventId = videoInfo.getEvent_id();
				// A reload while already playing on the big screen pushes the new item at once.
				// Otherwise, when a screen is named and IkanUtils says its pushed item matches
				// videoId, the connected tag and both overlay flags are restored from IkanUtils,
				// so getConnectState then returns STATE_LOAD_2.
				if (type == STATE_LOAD_1 && getConnectState() == STATE_LOAD_2) {
					(new PlayTask(PLAY_MODE_0)).execute();
				} else if (!IkanUtils.getScreenName().equals("")) {
					if (IkanUtils.matchesIntentItemId(videoId)) {
						connectButton.setTag(STATE_LOAD_2);
						commentControlButton.setTag(IkanUtils.isWatchVideoCommentEnabled());
						slideControlButton.setTag(IkanUtils.isWatchVideoSlideEnabled());
					}
				}
				// refreshContent runs before the comment task is created, so videoId already holds
				// the new item's id, which becomes the task's requestId.
				refreshContent();
				// Video comments are keyed by item_id and live or sport comments by program_id;
				// the empty token asks for the first page.
				commentLoadTask = new CommentLoadTask(videoContent.getData().getItem_id(), "", videoId, 0);
				commentLoadTask.execute();
			} else if (content_type == STATE_LOAD_3
					&& AppHelper.handleResponse(liveContent, WatchControlActivity.this, false)
					&& liveContent.getData() != null) {
				commentList.setVisibility(View.VISIBLE);
				liveInfo = liveContent.getData();
				if (type == STATE_LOAD_1 && getConnectState() == STATE_LOAD_2) {
					(new PlayTask(PLAY_MODE_1)).execute();
				} else if (!IkanUtils.getScreenName().equals("")) {
					if (IkanUtils.matchesIntentItemId(videoId)) {
						connectButton.setTag(STATE_LOAD_2);
						commentControlButton.setTag(IkanUtils.isWatchVideoCommentEnabled());
						slideControlButton.setTag(IkanUtils.isWatchVideoSlideEnabled());
					}
				}
				refreshContent();
				commentLoadTask = new CommentLoadTask(liveContent.getData().getProgram_id(), "", videoId, 0);
				commentLoadTask.execute();

			} else if (content_type == STATE_LOAD_4
					&& AppHelper.handleResponse(sportContent, WatchControlActivity.this, false)
					&& sportContent.getData() != null) {
				commentList.setVisibility(View.VISIBLE);
				sportInfo = sportContent.getData();
				if (type == STATE_LOAD_1 && getConnectState() == STATE_LOAD_2) {
					(new PlayTask(PLAY_MODE_5)).execute();
				} else if (!IkanUtils.getScreenName().equals("")) {
					if (IkanUtils.matchesIntentItemId(videoId)) {
						connectButton.setTag(STATE_LOAD_2);
						commentControlButton.setTag(IkanUtils.isWatchVideoCommentEnabled());
						slideControlButton.setTag(IkanUtils.isWatchVideoSlideEnabled());
					}
				}
				refreshContent();
				commentLoadTask = new CommentLoadTask(sportContent.getData().getProgram_id(), "", videoId, 0);
				commentLoadTask.execute();
			} else {
				if (type == STATE_LOAD_0) {
					IKanApplication.scheduleFinish(WatchControlActivity.this);
				} else if (type == STATE_LOAD_1) {
					AppHelper.showToast("获取数据失败,请检查网络", 10);
				}
			}
			// Cleared on success and on failure alike, so onResume refreshes again on later
			// resumes.
			videoLoadTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// A comment load still running for the previous item is cancelled and dropped. The
			// share button is made inert until updateHeader installs its handler again.
			if (null != commentLoadTask) {
				commentLoadTask.cancel(true);
				commentLoadTask = null;
			}
			titleRightButton.setOnClickListener(new NoOpClickListener());
			if (type == STATE_LOAD_1) {
				progressDialog.setMessage("获取数据中...");
				progressDialog.setCancelable(true);
				// Cancelling the dialog stops only the comment task; the item request continues
				// and its onPostExecute still applies the result.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (null != commentLoadTask) {
							commentLoadTask.cancel(true);
							commentLoadTask = null;
						}
					}
				});
				progressDialog.show();
			} else {
				loadingLayout.setVisibility(View.VISIBLE);
				commentList.setVisibility(View.INVISIBLE);
				commentInputLayout.setVisibility(View.INVISIBLE);
			}
			super.onPreExecute();
		}
	}

	/**
	 * Loads one page of comments. loadMode 0 replaces the list using an empty token; loadMode 1
	 * appends the page that follows the token, which is the created_microtime of the last comment
	 * shown. requestId holds the videoId at creation time.
	 */
	public class CommentLoadTask extends AsyncTask<Void, Void, Void> {
		private String contentId;
		private String token;
		private int loadMode;
		private String requestId;

		CommentLoadTask(String contentId, String token, String requestId, int loadMode) {
			this.contentId = contentId;
			this.token = token;
			this.loadMode = loadMode;
			this.requestId = requestId;
		}

		private TopicItemCommentListContent comments = null;

		@Override
		protected Void doInBackground(Void... params) {
			if (videoType.equals("INTENT_TYPE_LIVE")) {
				// For live and sport, contentId is not used; the program id of the loaded info
				// object is sent instead.
				comments = GardatraApi.getProgramReviews2(liveInfo.getProgram_id(), token);
			} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
				comments = GardatraApi.getItemComments2(contentId, token);
			} else if (videoType.equals("INTENT_TYPE_SPORT")) {
				comments = GardatraApi.getProgramReviews2(sportInfo.getProgram_id(), token);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 如果是最后请求的数据在显示
			if (requestId.equals(videoId)) {
				// Only a result whose requestId still equals videoId gets this far; a result for
				// an item that has since been replaced is ignored.
				if (AppHelper.handleResponse(comments, WatchControlActivity.this, false)) {
					if (comments.getData() != null && comments.getData().size() > 0) {
						if (loadMode == 0) {
							commentAdapter.setComments(comments);
						} else {
							commentAdapter.addComments(comments.getData());
						}
						// 如果没有达到20条，就不再显示加载更多
						if (comments.getData().size() < 20) {
							// A page holds at most 20 comments: a short page, say 12, means
							// nothing is left, so the footer collapses, while a full page of 20
							// offers another load.
							hideLoadMore();
						} else {
							showLoadMore();
						}
						commentAdapter.notifyDataSetChanged();
					} else {
						hideLoadMore();
					}
				} else {
					// A failed append brings the load-more button back so the user can retry; a
					// failed first load leaves the footer hidden.
					if (loadMode == 1) {
						showLoadMore();
					}
				}
				commentLoadTask = null;
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh first page clears the shown comments at once, so the previous item's
			// comments do not linger during the load.
			if (loadMode == 0 && commentAdapter.getComments() != null) {
				hideLoadMore();
				commentAdapter.setComments((TopicItemCommentListContent) null);
				commentAdapter.notifyDataSetChanged();
			} else if (loadMode == 1) {
				showLoadingMore();
			}
		}
	}

	/**
	 * Turns the footer into a 50 dp tappable row. A tap requests the page after the last comment's
	 * created_microtime, and does nothing when the list is empty or another comment load is
	 * running.
	 */
	public void showLoadMore() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("点击加载更多");
		loadMoreLayout.setClickable(true);
		loadMoreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String lastTag = commentAdapter.getLastCommentTime();
				if (!lastTag.equals("") && commentLoadTask == null) {
					if (videoType.equals("INTENT_TYPE_LIVE")) {
						commentLoadTask = new CommentLoadTask(liveInfo.getProgram_id(), lastTag, videoId, 1);
						commentLoadTask.execute();
					} else {
						// Video pages are keyed by item_id; for sport videoId is passed, but
						// doInBackground uses sportInfo's program id anyway.
						commentLoadTask = new CommentLoadTask(videoType.equals("INTENT_TYPE_VIDEO") ? videoInfo.getItem_id()
								: videoId, lastTag, videoId, 1);
						commentLoadTask.execute();
					}

				}
			}
		});
		loadMoreText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50.0F);
		loadMoreLayout.setLayoutParams(layoutParams);
		commentList.setFooterDividersEnabled(true);
	}

	/**
	 * Collapses the footer by hiding both children and setting its height to zero, and makes it
	 * unclickable so it cannot start a load.
	 */
	public void hideLoadMore() {
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		layoutParams.height = 0;
		commentList.setFooterDividersEnabled(false);
		loadMoreLayout.setClickable(false);
	}

	/**
	 * The loading look: spinner visible, text hidden, 50 dp high and unclickable, so a second tap
	 * cannot start a parallel load.
	 */
	public void showLoadingMore() {
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50.0F);
		commentList.setFooterDividersEnabled(true);
		loadMoreLayout.setClickable(false);
	}

	/**
	 * Backs the comment list with one TopicItemCommentListContent; getCount is zero while it or
	 * its data list is null. getItem and getItemId return null and 0, and rows are drawn straight
	 * from the held list.
	 */
	public class CommentAdapter extends BaseAdapter {
		private TopicItemCommentListContent comments = null;

		@Override
		public int getCount() {
			if (comments != null && comments.getData() != null) {
				return comments.getData().size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentViewHolder commentViewHolder;
			View layout;
			if (convertView == null) {
				// A new row is inflated only when the ListView has none to recycle; the holder
				// saved as its tag avoids repeated findViewById calls.
				layout = inflater.inflate(R.layout.gardatra_program_comment_new_listarray, null);
				commentViewHolder = new CommentViewHolder();
				commentViewHolder.avatar = (ImageView) layout.findViewById(R.id.gardatra_program_comment_avatar);
				commentViewHolder.contentText = (TextView) layout.findViewById(R.id.gardatra_program_comment_content);
				commentViewHolder.userName = (TextView) layout.findViewById(R.id.gardatra_program_comment_user_name);
				commentViewHolder.createdText = (TextView) layout.findViewById(R.id.gardatra_program_comment_created);
				layout.setTag(commentViewHolder);
			} else {
				layout = convertView;
				commentViewHolder = (CommentViewHolder) convertView.getTag();
			}

			// position is relative to the adapter, so the ListView's header row does not shift it.
			final TopicItemCommentContent comment = getComments().getData().get(position);
			
			commentViewHolder.userName.setText(comment.getNickname());
			commentViewHolder.contentText.setText(comment.getContent());
			commentViewHolder.createdText.setText(comment.getCreated());
			ImageLoader.getInstance().display(comment.getAvatar(), commentViewHolder.avatar,AppCache.getAvatarNullBitmap(),
					imageLoader);
			// The listener is set on each bind because recycled rows must open the user of the
			// comment they now show.
			commentViewHolder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.openOtherUser(WatchControlActivity.this, comment.getUser_id(),comment.getNickname(),"");
				}
			});
			return layout;
		}

		/**
		 * Passing null clears the list, which CommentLoadTask does before a fresh first page.
		 */
		public void setComments(TopicItemCommentListContent comments) {
			this.comments = comments;
		}

		/**
		 * Appends a later page after the comments already shown; with nothing held yet, a new
		 * content object is created first.
		 */
		public void addComments(ArrayList<TopicItemCommentContent> items) {
			if (comments == null) {
				comments = new TopicItemCommentListContent();
			}
			comments.getData().addAll(items);
		}

		/**
		 * Inserts at index 0 so a just-posted comment appears above the older ones.
		 */
		public void addComment(TopicItemCommentContent items) {
			if (comments == null) {
				comments = new TopicItemCommentListContent();
			}
			comments.getData().add(0, items);
		}

		public TopicItemCommentListContent getComments() {
			return comments;
		}

		/**
		 * Supplies the paging token for the next page: the created_microtime of the last row, or
		 * an empty string when the list is empty, which the load-more click treats as nothing to
		 * request.
		 */
		public String getLastCommentTime() {
			if (getCount() == 0) {
				return "";
			} else {
				return comments.getData().get((getCount() - 1)).getCreated_microtime();
			}
		}
	}

	/**
	 * Holds one comment row's views; getView stores it as the row's tag.
	 */
	public class CommentViewHolder {
		private ImageView avatar;
		private TextView userName;
		private TextView createdText;
		private TextView contentText;
	}

	/**
	 * Sends one big-screen command chosen by playType. The screen name is captured in the
	 * constructor so a disconnect still targets the screen after showDisconnectDialog clears it. A
	 * push (0, 1 or 5) records history, stores the item and overlay flags in IkanUtils and pushes
	 * to bigScreenItem's site; for a logged-in user it also sends a silent "watching" chat message
	 * (the nickname followed by the title) and an "on_tv" upload.
	 */
	public class PlayTask extends AsyncTask<Void, Void, Void> {
		private String savedState;
		private int playType;

		PlayTask(int playType) {
			this.playType = playType;
			savedState = IkanUtils.getScreenName();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (playType == PLAY_MODE_0) {
				reportVideoWatch();
				IkanUtils.setWatchVideoTopicIntent(videoId, "", videoTitle, (Boolean) commentControlButton.getTag(),
						(Boolean) slideControlButton.getTag());
				GardatraApi.connectItemPush(videoInfo.getItem_id(), getVideoTitle(videoInfo),
						videoInfo.getVideo_source(), bigScreenItem.getSite());
				if (userProfile != null) {
					String content = userProfile.getNickname() + " 在看 " + getVideoTitle(videoInfo);
					(new SendCommentTask(content, true)).execute();
					UserDataUploadTask.startUpload(WatchControlActivity.this, userProfile.getId(), videoId,
							"on_tv");
				}
			} else if (playType == PLAY_MODE_1) {
				reportLiveWatch();
				IkanUtils.setChannelIntentWithControls(videoId, videoTitle, (Boolean) commentControlButton.getTag(),
						(Boolean) slideControlButton.getTag());
				GardatraApi.connectChannelPush(bigScreenItem.getVideo_swf_id(), liveInfo.getChannel_name(),
						liveInfo.getId(), liveInfo.getVideo_source(), bigScreenItem.getSite());
				if (userProfile != null) {
					String content = userProfile.getNickname() + " 在看 " + liveInfo.getChannel_name();
					(new SendCommentTask(content, true)).execute();
					UserDataUploadTask.startUploadAlt(WatchControlActivity.this, userProfile.getId(), videoId,
							"on_tv");
				}
			} else if (playType == PLAY_MODE_5) {
				reportSportWatch();
				IkanUtils.setSportIntent(videoId, videoTitle, (Boolean) commentControlButton.getTag(),
						(Boolean) slideControlButton.getTag());
				GardatraApi.connectChannelPush(bigScreenItem.getVideo_swf_id(), sportInfo.getChannel_name(),
						sportInfo.getId(), sportInfo.getVideo_source(), bigScreenItem.getSite());
				if (userProfile != null) {
					String content = userProfile.getNickname() + " 在看 " + sportInfo.getProgram_name();
					(new SendCommentTask(content, true)).execute();
					UserDataUploadTask.startWatchMatch(WatchControlActivity.this, userProfile.getId(), sportInfo.getId());
				}
			} else if (playType == PLAY_MODE_2) {
				// The flag sent is the new value that setPlayState stored in onPreExecute, since
				// that runs before this method.
				GardatraApi.togglePush(true, false);
				IkanUtils.setWatchVideoCommentControl((Boolean) commentControlButton.getTag());
			} else if (playType == PLAY_MODE_3) {
				GardatraApi.togglePush(false, true);
				IkanUtils.setWatchVideoSlideControl((Boolean) slideControlButton.getTag());
			} else if (playType == PLAY_MODE_4) {
				// Uses the screen name saved in the constructor, not the current one.
				GardatraApi.disconnectPush(savedState);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// setPlayState runs first so the UI and the tags are updated before the background
			// call reads them.
			setPlayState(playType);
			super.onPreExecute();
		}
	}

	/**
	 * Books or cancels the order for videoId. Without a user the result is "" and only the
	 * progress view is restored. A booking that returns "OK" also reloads AlarmService's orders,
	 * still on the background thread.
	 */
	public class OrderTask extends AsyncTask<Void, Void, String> {
		private int orderType = 0;

		OrderTask(int orderType) {
			this.orderType = orderType;
		}

		@Override
		protected String doInBackground(Void... params) {
			String resultString = "";
			if (userProfile == null) {
				resultString = "";
			} else {
				if (orderType == ORDER_TYPE_CANCEL) {
					resultString = GardatraApi.cancelOrder(videoId, userProfile.getId(), userProfile.getToken(), true);
				} else if (orderType == ORDER_TYPE_BOOK) {
					resultString = GardatraApi.placeOrder(videoId, userProfile.getId(), userProfile.getToken(), "5", true);
					if (resultString != null && resultString.equals("OK")) {
						AlarmService.loadOrders();
					}
				}
			}
			return resultString;
		}

		@Override
		protected void onPreExecute() {
			orderStateRoot.setVisibility(View.INVISIBLE);
			orderProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			orderStateRoot.setVisibility(View.VISIBLE);
			orderProgress.setVisibility(View.INVISIBLE);
			// When the server answers "OK", the label flips to the opposite action chosen from
			// orderType. Result 19 carries the order type and id back to the caller.
			if (IkanUtils.ensureUserProfile(WatchControlActivity.this) && "OK".equals(result)) {
				// 设置结果
				Intent data = new Intent();
				data.putExtra("INTENT_ORDER_TYPE_KEY", orderType);
				data.putExtra("INTENT_VIDEO_ID_KEY", videoId);
				setResult(19, data);
				// The new click handler matches the one updateSportHeader installs for the same
				// state, so later taps behave the same whether the state came from the loaded data
				// or from this task.
				if (orderType == ORDER_TYPE_CANCEL) {
					orderStateText.setText("预约");
					orderIcon.setImageResource(R.drawable.comment_bottom_order_icon);
					orderStateRoot.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (userProfile == null) {
								AppHelper.openLogin(WatchControlActivity.this);
							} else {
								(new OrderTask(ORDER_TYPE_BOOK)).execute();
							}
						}
					});
				} else {
					orderStateText.setText("已预约");
					orderIcon.setImageResource(R.drawable.check_cancel_comment_icon);
					orderStateRoot.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (userProfile == null) {
								AppHelper.openLogin(WatchControlActivity.this);
							} else {
								showCancelOrderDialog();
							}
						}
					});
				}
			}
			super.onPostExecute(result);

		}
	}

	/**
	 * Asks for confirmation before running OrderTask with ORDER_TYPE_CANCEL; the negative button
	 * only closes the dialog.
	 */
	void showCancelOrderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定取消预约");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				(new OrderTask(ORDER_TYPE_CANCEL)).execute();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Posts text for the current item. A visible send (silent false) shows a blocking dialog,
	 * calls the type's comment API and also sends the text as a chat message. A silent send, used
	 * by PlayTask, skips the dialog and the comment API: it sends only the chat message for live
	 * and video, and nothing for sport.
	 */
	private class SendCommentTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = null;
		private String comment = null;
		private BaseContent result = null;
		private boolean silent = false;

		public SendCommentTask(String comment, boolean silent) {
			this.comment = comment;
			this.silent = silent;
		}

		@Override
		protected void onPreExecute() {
			if (!silent) {
				progressDialog = new ProgressDialog(WatchControlActivity.this);
				progressDialog.setMessage("提交中...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When logged out, nothing is sent and result stays null.
			if (userProfile == null) {

			} else {
				if (videoType.equals("INTENT_TYPE_LIVE")) {
					if (!silent) {
						result = GardatraApi.addLiveComment(userProfile.getId(), userProfile.getToken(), comment,
								liveInfo.getId());
					}
					GardatraApi.sendChatMessageCopy(liveInfo.getId(), comment, userProfile.getPic_url(),
							liveInfo.getVideo_source(), userProfile.getNickname());
					System.out.print("i am watching");
				} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
					if (!silent) {
						result = GardatraApi.commentItemOrReview(userProfile.getId(), userProfile.getToken(), comment,
								videoInfo.getItem_id(), false);
					}
					GardatraApi.sendChatMessage(videoInfo.getItem_id(), comment, userProfile.getPic_url(),
							videoInfo.getVideo_source(), userProfile.getNickname());
					System.out.print("i am watching");
				} else if (videoType.equals("INTENT_TYPE_SPORT")) {
					if (!silent) {
						result = GardatraApi.addProgramLiveComment(userProfile.getId(), userProfile.getToken(), comment,
								sportInfo.getProgram_id(), sportInfo.getId());
					}
					System.out.print("i am watching");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only visible sends created a dialog and have a result to check; silent sends leave
			// the screen unchanged.
			if (!silent) {
				progressDialog.cancel();
				if (AppHelper.handleResponse(this.result, WatchControlActivity.this, true)) {
					AppHelper.showToast("提交评论成功", 10);
					commentEdit.setText("");
					// Starts the 10000 ms cooldown that the send button checks.
					lastCommentTime = System.currentTimeMillis();
					commentCooldownState = 2;

					// A local row built from the user's nickname and avatar, with a relative-time
					// label, is inserted at the top instead of reloading the page.
					TopicItemCommentContent comment = new TopicItemCommentContent();
					comment.setAvatar(userProfile.getPic_url());
					comment.setContent(this.comment);
					comment.setNickname(userProfile.getNickname());
					comment.setCreated("刚刚");
					commentAdapter.addComment(comment);
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SelectJuJiActivity.resetCache();
		imageLoader.finalize();
	}

	/**
	 * 更新锣屏状态
	 */
	public void updateVideoView() {
		// Draws the unconnected header. With phone sources it shows the cover and a play icon;
		// with only big-screen sources it hides the cover and shows the screen-cover icon; with
		// neither it shows only the cover. Sport passes an empty URL, so it always gets the
		// default background bitmap.
		controlLayout.setVisibility(View.GONE);
		// 如果是卫视
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			final String pic_url = liveInfo.getPic_large_url();
			if (hasPhoneVideos()) {
				setCoverImage(true, pic_url);
				screenCoverIcon.setVisibility(View.INVISIBLE);
				playIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						playVideo();
					}
				});
				playIcon.setVisibility(View.VISIBLE);
			} else {
				playIcon.setVisibility(View.INVISIBLE);
				if (hasBigScreen()) {
					// 不能点播,就显示可以连接的状态
					screenCoverIcon.setVisibility(View.VISIBLE);
					setCoverImage(false, pic_url);
				} else {
					screenCoverIcon.setVisibility(View.INVISIBLE);
					setCoverImage(true, pic_url);
				}
			}

		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			final String pic_url = videoInfo.getPic_url();
			if (hasPhoneVideos()) {
				setCoverImage(true, pic_url);
				playIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 如果有福利，则显示福利提示
						if (hasEvent() && userProfile == null && SettingsStore.shouldShowAwardDialog()) {
							// For a video with an event, a logged-out user sees the award dialog
							// first while SettingsStore allows it; the dialog's buttons lead on to
							// login or to playVideo.
							showAwardDialog();
						} else {
							playVideo();
						}
					}
				});
				playIcon.setVisibility(View.VISIBLE);
			} else {
				playIcon.setVisibility(View.INVISIBLE);
				if (hasBigScreen()) {
					// 不能点播,就显示可以连接的状态
					screenCoverIcon.setVisibility(View.VISIBLE);
					setCoverImage(false, pic_url);
				} else {
					screenCoverIcon.setVisibility(View.INVISIBLE);
					setCoverImage(true, pic_url);
				}
			}
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			if (hasPhoneVideos()) {
				setCoverImage(true, "");
				playIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						playVideo();
					}
				});
				playIcon.setVisibility(View.VISIBLE);
			} else {
				playIcon.setVisibility(View.INVISIBLE);
				if (hasBigScreen()) {
					// 不能点播,就显示可以连接的状态
					screenCoverIcon.setVisibility(View.VISIBLE);
					setCoverImage(false, "");
				} else {
					screenCoverIcon.setVisibility(View.INVISIBLE);
					setCoverImage(true, "");
				}
			}

		}
		updateTitle();
	}

	/**
	 * 表示在连接状态
	 */
	public void showConnectedState() {
		// Used when the item is already playing on the big screen. The overlay images are redrawn
		// from the Boolean tags, which may have been restored from IkanUtils.
		videoImage.setVisibility(View.INVISIBLE);
		playIcon.setVisibility(View.INVISIBLE);
		screenCoverIcon.setVisibility(View.INVISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
		if ((Boolean) slideControlButton.getTag()) {
			slideControlButton.setImageResource(R.drawable.android_button_enable);
		} else {
			slideControlButton.setImageResource(R.drawable.android_button_disable);
		}
		if ((Boolean) commentControlButton.getTag()) {
			commentControlButton.setImageResource(R.drawable.android_button_enable);
		} else {
			commentControlButton.setImageResource(R.drawable.android_button_disable);
		}
		updateTitle();
	}

	/**
	 * 刷新Topic的顶部
	 */
	public void refreshContent() {
		// Order matters: updateHeader first reloads videoId and the titles from the info object,
		// then the connect state chooses the header look, and updateSourceButton runs last because
		// it depends on that state.
		updateHeader();
		if (getConnectState() == STATE_LOAD_2) {
			showConnectedState();
		} else {
			updateVideoView();
		}
		updateConnectButton();

		if (videoType.equals("INTENT_TYPE_LIVE")) {
			titleText.setText(liveInfo.getChannel_name());
			videoTitle = liveInfo.getChannel_name();
			videoNameText.setText(liveInfo.getProgram_name());
			videoType = "INTENT_TYPE_LIVE";
			videoId = liveInfo.getId();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			// Episode controls exist only in the video header and order controls only in the sport
			// header, so each is updated for its own type.
			updateVideoHeader();
			titleText.setText(videoInfo.getProgram_name());
			videoTitle = videoInfo.getProgram_name();
			videoType = "INTENT_TYPE_VIDEO";
			videoId = videoInfo.getId();
			videoTitle = videoInfo.getProgram_name();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			updateSportHeader();
		}
		updateSourceButton();
	}

	/**
	 * Finds a drawable by name through reflection: "icon_video_" plus the site, with "_s" for type
	 * 2 and "_h" for type 1. Example: site "abc" with type 1 gives "icon_video_abc_h"; with type 0
	 * or 3 no suffix is added.
	 */
	public int getSiteIconRes(String site, int type) {
		int resid;
		String res_name = site.equals(SITE_PPTV) ? "icon_video_pplive" : ("icon_video_" + site);
		if (type == 2) {
			res_name += "_s";
		} else if (type == 1) {
			res_name += "_h";
		}
		try {
			// The field is read from the generated R.drawable class; any lookup failure, such as a
			// missing name, falls back to icon_video_others.
			resid = R.drawable.class.getDeclaredField(res_name).getInt(res_name);
		} catch (SecurityException e) {
			e.printStackTrace();
			resid = R.drawable.icon_video_others;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			resid = R.drawable.icon_video_others;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			resid = R.drawable.icon_video_others;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			resid = R.drawable.icon_video_others;
		}
		return resid;
	}

	/**
	 * When connected the chooser lists big-screen entries, otherwise phone sources. The arrow and
	 * the click open the list only when there is more than one choice. The list is kept on
	 * chooseSourceLayout's tag, which the click handler casts back, and the current choice is set
	 * or kept by the init and update helpers.
	 */
	public void updateSourceButton() {
		if (getConnectState() == STATE_LOAD_2) {
			if (hasBigScreen()) {
				chooseSourceLayout.setVisibility(View.VISIBLE);
				// Counts entries in the big_screen list, while the phone branch below counts URLs,
				// so one phone source with two URLs already enables the dropdown.
				if (countBigScreens() > 1) {
					sourceArrowIcon.setImageResource(R.drawable.icon_raw_down_enable);
					chooseSourceLayout.setBackgroundResource(R.drawable.android_btn_gray_blue);
					chooseSourceLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							@SuppressWarnings("unchecked")
							ArrayList<BigScreenItem> bigScreens = (ArrayList<BigScreenItem>) (v.getTag());
							showBigScreenDialog(bigScreens);
						}
					});
				} else {
					sourceArrowIcon.setImageResource(R.drawable.icon_raw_down_disable);
					chooseSourceLayout.setOnClickListener(new NoOpClickListener());
					chooseSourceLayout.setBackgroundResource(R.drawable.android_button_alpha50);
				}

				if (bigScreenItem == null) {
					initDefaultBigScreen();
				} else {
					updateBigScreen();
				}
			} else {
				// 关彻低屏按钮
				bigScreenItem = null;
				chooseSourceLayout.setVisibility(View.INVISIBLE);
				chooseSourceLayout.setTag(null);
			}
		} else {

			if (hasPhoneVideos()) {
				chooseSourceLayout.setVisibility(View.VISIBLE);
				if (countPhoneVideoSources() > 1) {
					sourceArrowIcon.setImageResource(R.drawable.icon_raw_down_enable);
					chooseSourceLayout.setBackgroundResource(R.drawable.android_btn_gray_blue);
					chooseSourceLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							@SuppressWarnings("unchecked")
							ArrayList<VideoSourceItem> video_sources = (ArrayList<VideoSourceItem>) (v.getTag());
							showSourceDialog(video_sources);
						}
					});
				} else {
					sourceArrowIcon.setImageResource(R.drawable.icon_raw_down_disable);
					chooseSourceLayout.setOnClickListener(new NoOpClickListener());
					chooseSourceLayout.setBackgroundResource(R.drawable.android_button_alpha50);
				}
				if (videoSource == null) {
					initDefaultVideoSource();
				} else {
					updateVideoSource();
				}

			} else {
				// 关彻视频源按钮
				videoSource = null;
				chooseSourceLayout.setVisibility(View.INVISIBLE);
				chooseSourceLayout.setTag(null);
			}
		}
	}

	/**
	 * Takes a clone of the first phone source and picks its first non-empty URL in the order
	 * plain, _h, _s, from_url. Example: plain empty and _h set gives video_type 1 and the _h icon.
	 * Needs a non-empty list, which hasPhoneVideos has checked.
	 */
	public void initDefaultVideoSource() {
		videoSource = new VideoSourceItem();
		ArrayList<VideoSourceItem> sources = null;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			videoSource = (VideoSourceItem) liveInfo.getPhone_videos().get(0).clone();
			sources = liveInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			videoSource = (VideoSourceItem) videoInfo.getPhone_videos().get(0).clone();
			sources = videoInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			videoSource = (VideoSourceItem) sportInfo.getPhone_videos().get(0).clone();
			sources = sportInfo.getPhone_videos();
		}
		chooseSourceLayout.setTag(sources);
		if (!videoSource.getVideo_url().equals("")) {
			videoSource.setVideo_type(0);
			chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 0));
		} else if (!videoSource.getVideo_url_h().equals("")) {
			videoSource.setVideo_type(1);
			chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 1));
		} else if (!videoSource.getVideo_url_s().equals("")) {
			videoSource.setVideo_type(2);
			chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 2));
		} else if (!videoSource.getFrom_url().equals("")) {
			videoSource.setVideo_type(3);
			chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 3));
		}
	}

	/**
	 * After a reload, keeps the previous choice where it can. A same-site entry with the same
	 * quality URL is used directly. Otherwise the last same-site entry is used with its best
	 * available URL, and if the site is gone the first entry is used the same way.
	 */
	public void updateVideoSource() {
		ArrayList<VideoSourceItem> phone_videos = null;

		if (videoType.equals("INTENT_TYPE_LIVE")) {
			phone_videos = liveInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			phone_videos = videoInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			phone_videos = sportInfo.getPhone_videos();
		}
		chooseSourceLayout.setTag(phone_videos);

		int matchedIndex = -1;
		int count = phone_videos.size();
		for (int idx = 0; idx < count; idx++) {
			VideoSourceItem source = phone_videos.get(idx);
			if (source.getSite().equals(videoSource.getSite())) {
				if (videoSource.getVideo_type() == 0) {
					if (!source.getVideo_url().equals("")) {
						videoSource = (VideoSourceItem) source.clone();
						videoSource.setVideo_type(0);
						chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 0));
						return;
					}
				} else if (videoSource.getVideo_type() == 1) {
					if (!source.getVideo_url_h().equals("")) {
						videoSource = (VideoSourceItem) source.clone();
						videoSource.setVideo_type(1);
						chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 1));
						return;
					}
				} else if (videoSource.getVideo_type() == 2) {
					if (!source.getVideo_url_s().equals("")) {
						videoSource = (VideoSourceItem) source.clone();
						videoSource.setVideo_type(2);
						chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 2));
						return;
					}
				}
				// Reached only when a same-site entry lacks the wanted quality; a later same-site
				// entry replaces the earlier index.
				matchedIndex = idx;
			}
		}
		if (matchedIndex != -1) {
			VideoSourceItem source = phone_videos.get(matchedIndex);
			if (!source.getVideo_url().equals("")) {
				videoSource = (VideoSourceItem) source.clone();
				videoSource.setVideo_type(0);
				chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 0));
			} else if (!source.getVideo_url_h().equals("")) {
				videoSource = (VideoSourceItem) source.clone();
				videoSource.setVideo_type(1);
				chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 1));
			} else if (!source.getVideo_url_s().equals("")) {
				videoSource = (VideoSourceItem) source.clone();
				videoSource.setVideo_type(2);
				chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 2));
			} else if (!source.getFrom_url().equals("")) {
				videoSource = (VideoSourceItem) source.clone();
				videoSource.setVideo_type(3);
				chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 3));
			}
		} else {
			VideoSourceItem source = phone_videos.get(0);
			if (!source.getVideo_url().equals("")) {
				videoSource = (VideoSourceItem) source.clone();
				videoSource.setVideo_type(0);
				chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 0));
			} else if (!source.getVideo_url_h().equals("")) {
				videoSource = (VideoSourceItem) source.clone();
				videoSource.setVideo_type(1);
				chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 1));
			} else if (!source.getVideo_url_s().equals("")) {
				videoSource = (VideoSourceItem) source.clone();
				videoSource.setVideo_type(2);
				chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 2));
			} else if (!source.getFrom_url().equals("")) {
				videoSource = (VideoSourceItem) source.clone();
				videoSource.setVideo_type(3);
				chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(), 3));
			}
		}

	}

	/**
	 * Selects a clone of the first big-screen entry and shows its site icon; the list goes on the
	 * chooser's tag for the dialog.
	 */
	public void initDefaultBigScreen() {
		ArrayList<BigScreenItem> bigScreens = null;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			bigScreenItem = (BigScreenItem) liveInfo.getBig_screen().get(0).clone();
			bigScreens = liveInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			bigScreenItem = (BigScreenItem) videoInfo.getBig_screen().get(0).clone();
			bigScreens = videoInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			bigScreenItem = (BigScreenItem) sportInfo.getBig_screen().get(0).clone();
			bigScreens = sportInfo.getBig_screen();
		}
		chooseSourceIcon.setImageResource(getSiteIconRes(bigScreenItem.getSite(), 0));
		chooseSourceLayout.setTag(bigScreens);
	}

	/**
	 * Keeps the current big screen when its site is still in the reloaded list; otherwise it falls
	 * back to the first entry.
	 */
	public void updateBigScreen() {
		ArrayList<BigScreenItem> bigScreens = null;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			bigScreens = liveInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			bigScreens = videoInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			bigScreens = sportInfo.getBig_screen();
		}
		int count = bigScreens.size();
		for (int idx = 0; idx < count; idx++) {
			BigScreenItem source = bigScreens.get(idx);
			if (bigScreenItem.getSite().equals(source.getSite())) {
				return;
			}
		}
		bigScreenItem = (BigScreenItem) bigScreens.get(0).clone();
		chooseSourceIcon.setImageResource(getSiteIconRes(bigScreenItem.getSite(), 0));
		chooseSourceLayout.setTag(bigScreens);
	}

	/**
	 * The adapter, in mode 1, also serves as the item click listener. It is given the dialog after
	 * show so onItemClick can dismiss it; the dialog is 80% of the width from calcWidthMinus.
	 */
	public void showSourceDialog(ArrayList<VideoSourceItem> videoSources) {
		View layout = inflater.inflate(R.layout.watch_control_choose_source_dialog, null);
		ListView dialogList = (ListView) layout.findViewById(R.id.dialog_list);
		SourceAdapter adapter = new SourceAdapter(1);
		adapter.setSourceList(videoSources);
		dialogList.setAdapter(adapter);
		dialogList.setOnItemClickListener(adapter);

		Dialog dialog = new Dialog(this, R.style.dialog);
		int width = (int) (AppHelper.calcWidthMinus(this, 0) * 0.8f);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

		dialog.setCancelable(true);
		dialog.show();
		adapter.setDialog(dialog);
	}

	/**
	 * Same dialog as showSourceDialog, but with the adapter in mode 0 over big-screen entries.
	 */
	public void showBigScreenDialog(ArrayList<BigScreenItem> bigScreen) {
		View layout = inflater.inflate(R.layout.watch_control_choose_source_dialog, null);
		ListView dialogList = (ListView) layout.findViewById(R.id.dialog_list);
		SourceAdapter adapter = new SourceAdapter(0);
		adapter.setBigScreenList(bigScreen);
		dialogList.setAdapter(adapter);
		dialogList.setOnItemClickListener(adapter);

		Dialog dialog = new Dialog(this, R.style.dialog);
		int width = (int) (AppHelper.calcWidthMinus(this, 0) * 0.8f);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

		dialog.setCancelable(true);
		dialog.show();
		adapter.setDialog(dialog);
	}

	/**
	 * Counts each selectable URL, not each source. Example: a source with plain and _h URLs plus
	 * one with only from_url and get_web "true" gives 3. A from_url counts only when get_web is
	 * "true".
	 */
	public int countPhoneVideoSources() {
		int count = 0;
		ArrayList<VideoSourceItem> video_sources = null;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			video_sources = liveInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			video_sources = videoInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			video_sources = sportInfo.getPhone_videos();
		}

		if (video_sources != null) {
			for (VideoSourceItem source : video_sources) {
				if (!source.getVideo_url().equals("")) {
					count++;
				}
				if (!source.getVideo_url_h().equals("")) {
					count++;
				}
				if (!source.getVideo_url_s().equals("")) {
					count++;
				}
				if (!source.getFrom_url().equals("") && source.getGet_web().equals("true")) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Lists either big-screen entries (mode 0) or flattened phone choices (mode 1) in the chooser
	 * dialog, marks the current choice with a check, and applies a tap.
	 */
	public class SourceAdapter extends BaseAdapter implements OnItemClickListener {
		private ArrayList<BigScreenItem> bigScreenItems = null;;
		private ArrayList<VideoSourceItem> sourceItems = null;;
		private int mode;
		private Dialog dialog;

		SourceAdapter(int mode) {
			this.mode = mode;
		}

		@Override
		public int getCount() {
			if (mode == 0) {
				return bigScreenItems.size();
			} else {
				// Uses the same counting rule as countPhoneVideoSources, so the dialog's row count
				// matches the number that enabled it.
				int count = 0;
				for (VideoSourceItem source : sourceItems) {
					if (!source.getVideo_url().equals("")) {
						count++;
					}
					if (!source.getVideo_url_h().equals("")) {
						count++;
					}
					if (!source.getVideo_url_s().equals("")) {
						count++;
					}
					if (!source.getFrom_url().equals("") && source.getGet_web().equals("true")) {
						count++;
					}
				}
				return count;
			}
		}

		@Override
		public Object getItem(int position) {
			if (mode == 0) {
				return bigScreenItems.get(position);
			} else {
				// Walks the flattened choices, counting position down. Example: with source A
				// having plain and _h URLs and B having only a get_web from_url, position 2 skips
				// A plain (0) and A _h (1) and returns B with type 3. The returned object is the
				// list element itself with video_type overwritten, so onItemClick clones it.
				for (VideoSourceItem source : sourceItems) {
					if (!source.getVideo_url().equals("")) {
						if (position-- == 0) {
							source.setVideo_type(0);
							return source;
						}
					}
					if (!source.getVideo_url_h().equals("")) {
						if (position-- == 0) {
							source.setVideo_type(1);
							return source;
						}
					}
					if (!source.getVideo_url_s().equals("")) {
						if (position-- == 0) {
							source.setVideo_type(2);
							return source;
						}
					}
					if (!source.getFrom_url().equals("") && source.getGet_web().equals("true")) {
						if (position-- == 0) {
							source.setVideo_type(3);
							return source;
						}
					}
				}
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class SourceViewHolder {
			ImageView icon;
			TextView nameText;
			ImageView checkMark;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SourceViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new SourceViewHolder();
				convertView = inflater.inflate(R.layout.watch_control_choose_source_dialog_listarray, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.source_icon);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.source_name);
				viewHolder.checkMark = (ImageView) convertView.findViewById(R.id.source_select_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SourceViewHolder) convertView.getTag();
			}
			if (mode == 0) {
				BigScreenItem bigScreen = (BigScreenItem) getItem(position);
				viewHolder.nameText.setText(getSourceLabel(bigScreen.getSite(), -1));
				viewHolder.icon.setImageResource(getSiteIconRes(bigScreen.getSite(), 0));
				// The check appears only when both the site and the swf id match the current
				// bigScreenItem.
				if (bigScreenItem.getSite().equals(bigScreen.getSite())
						&& bigScreenItem.getVideo_swf_id() == bigScreen.getVideo_swf_id()) {
					viewHolder.checkMark.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkMark.setVisibility(View.INVISIBLE);
				}
			} else {
				VideoSourceItem source = (VideoSourceItem) getItem(position);
				viewHolder.nameText.setText(getSourceLabel(source.getSite(), source.getVideo_type()));
				viewHolder.icon.setImageResource(getSiteIconRes(source.getSite(), source.getVideo_type()));
				if (videoSource.getSite().equals(source.getSite())
						&& videoSource.getVideo_type() == source.getVideo_type()) {
					viewHolder.checkMark.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkMark.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A big-screen entry on a different site is cloned into bigScreenItem and pushed right
			// away with the PlayTask for the type; the same site only closes the dialog. A phone
			// choice that differs in site or quality replaces videoSource, and playback waits for
			// the play icon.
			if (mode == 0) {
				BigScreenItem bigScreen = (BigScreenItem) getItem(position);
				if (!(bigScreenItem.getSite().equals(bigScreen.getSite()))) {
					bigScreenItem = (BigScreenItem) bigScreen.clone();
					chooseSourceIcon.setImageResource(getSiteIconRes(bigScreenItem.getSite(), 0));
					if (videoType.equals("INTENT_TYPE_LIVE")) {
						(new PlayTask(PLAY_MODE_1)).execute();
					} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
						(new PlayTask(PLAY_MODE_0)).execute();
					} else if (videoType.equals("INTENT_TYPE_SPORT")) {
						(new PlayTask(PLAY_MODE_5)).execute();
					}
				}
			} else {
				VideoSourceItem source = (VideoSourceItem) getItem(position);
				if (!videoSource.getSite().equals(source.getSite())
						|| videoSource.getVideo_type() != source.getVideo_type()) {
					videoSource = (VideoSourceItem) source.clone();
					chooseSourceIcon.setImageResource(getSiteIconRes(videoSource.getSite(),
							videoSource.getVideo_type()));
				}
			}
			dialog.dismiss();
		}

		/**
		 * An unknown site keeps its raw name. Quality labels exist only for types 0 to 2, so type
		 * 3 and the -1 used for big screens end the label with a bare space.
		 */
		public String getSourceLabel(String site, int video_type) {
			String site_label = site;
			String type_label = "";
			if (site.equals(SITE_YOUKU)) {
				site_label = "优酷视频";
			} else if (site.equals(SITE_TUDOU)) {
				site_label = "土豆视频";
			} else if (site.equals(SITE_QIYI)) {
				site_label = "奇艺视频";
			} else if (site.equals(SITE_QQ)) {
				site_label = "腾讯视频";
			} else if (site.equals(SITE_SOHU)) {
				site_label = "搜狐视频";
			} else if (site.equals(SITE_PPLIVE) || site.equals(SITE_PPTV)) {
				site_label = "PPTV";
			}
			if (video_type == 0) {
				type_label = "标清";
			} else if (video_type == 1) {
				type_label = "高清";
			} else if (video_type == 2) {
				type_label = "超清";
			}
			return site_label + " " + type_label;
		}

		public void setBigScreenList(ArrayList<BigScreenItem> bigScreens) {
			this.bigScreenItems = bigScreens;
		}

		public ArrayList<BigScreenItem> getBigScreenList() {
			return this.bigScreenItems;
		}

		public void setSourceList(ArrayList<VideoSourceItem> sources) {
			this.sourceItems = sources;
		}

		public ArrayList<VideoSourceItem> getSourceList() {
			return this.sourceItems;
		}

		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}
	}

	/**
	 * A null list counts as 0, which keeps the chooser's dropdown disabled.
	 */
	public int countBigScreens() {
		ArrayList<BigScreenItem> big_screen = null;
		int count = 0;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			big_screen = liveInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			big_screen = videoInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			big_screen = sportInfo.getBig_screen();
		}
		if (big_screen != null) {
			count = big_screen.size();
		}
		return count;
	}

	/**
	 * 设置封面
	 * 
	 * @param pic_url
	 */
	public void setCoverImage(boolean show_image, String pic_url) {
		// Hiding is used when only big-screen playback exists; with an empty or null URL the
		// default background bitmap is shown instead of a download.
		if (!show_image) {
			videoImage.setVisibility(View.INVISIBLE);
		} else {
			videoImage.setVisibility(View.VISIBLE);
			if (pic_url != null && !pic_url.equals("")) {
				ImageLoader.getInstance().display(pic_url, videoImage,AppCache.getWatchVideoBgBitmap(),
						imageLoader);
			} else {
				videoImage.setImageBitmap(AppCache.getWatchVideoBgBitmap());
			}
		}
	}

	/**
	 * Sport shows the start time and program name joined by a space; video uses getVideoTitle.
	 */
	public void updateTitle() {
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			videoNameText.setText(liveInfo.getProgram_name());
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			videoNameText.setText(getVideoTitle(videoInfo));
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			videoNameText.setText(sportInfo.getStart_time() + " " + sportInfo.getProgram_name());
		}
	}

	/**
	 * Live hides the share button; video and sport install share handlers built from the loaded
	 * data. This also resets videoId to the loaded item's id.
	 */
	public void updateHeader() {
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			titleText.setText(liveInfo.getChannel_name());
			videoNameText.setText(liveInfo.getProgram_name());
			videoType = "INTENT_TYPE_LIVE";
			videoId = liveInfo.getId();
			titleRightButton.setVisibility(View.INVISIBLE);
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			titleText.setText(videoInfo.getProgram_name());
			videoTitle = videoInfo.getProgram_name();
			videoType = "INTENT_TYPE_VIDEO";
			videoId = videoInfo.getId();
			videoTitle = videoInfo.getProgram_name();
			titleRightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.openShare(WatchControlActivity.this, videoInfo.getWeibo(), videoInfo.getPic_url(),
							videoInfo.getProgram_id(), "", videoInfo.getTail());
				}
			});
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			titleText.setText(sportInfo.getProgram_name());
			videoNameText.setText(sportInfo.getProgram_name());
			videoType = "INTENT_TYPE_SPORT";
			videoId = sportInfo.getId();
			titleRightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.openShare(WatchControlActivity.this, sportInfo.getWeibo_content(),
							sportInfo.getWeibo_pic(), sportInfo.getProgram_id(), "", sportInfo.getWeibo_tail());
				}
			});
		}
	}

	/**
	 * Without big-screen entries both buttons are hidden. With no screen named, the button opens
	 * the capture screen with request 15. With a screen named, the disconnect button shows, and
	 * the connect button is either inert while playing or pushes the current item.
	 */
	public void updateConnectButton() {
		if (!hasBigScreen()) {
			connectButton.setVisibility(View.GONE);
			disconnectButton.setVisibility(View.GONE);
		} else {
			int connect_state = getConnectState();
			if (IkanUtils.getScreenName().equals("")) {
				connectText.setText("大屏播放");
				connectButton.setVisibility(View.VISIBLE);
				disconnectButton.setVisibility(View.GONE);
				connectButton.setBackgroundResource(R.drawable.android_btn_gray_blue);
				connectButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request 15 comes back through onActivityResult; result 16 there starts
						// the push.
						AppHelper.openCapture(WatchControlActivity.this, 15);
					}
				});
			} else {
				disconnectButton.setVisibility(View.VISIBLE);
				if (connect_state == STATE_LOAD_2) {
					connectButton.setOnClickListener(new NoOpClickListener());
					connectText.setText("播放中...");
					// 面背景为深蓝色
					connectButton.setBackgroundResource(R.drawable.play_button_left_pressdown);
					connectButton.setVisibility(View.VISIBLE);
				} else if (connect_state == STATE_LOAD_0) {
					connectText.setText("大屏播放");
					connectButton.setVisibility(View.VISIBLE);
					connectButton.setBackgroundResource(R.drawable.android_btn_left_bg);
					connectButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (videoType.equals("INTENT_TYPE_LIVE")) {
								(new PlayTask(PLAY_MODE_1)).execute();
							} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
								(new PlayTask(PLAY_MODE_0)).execute();
							} else if (videoType.equals("INTENT_TYPE_SPORT")) {
								(new PlayTask(PLAY_MODE_5)).execute();
							}
						}
					});
				}
			}
		}
	}

	// 是否有活动
	public boolean hasEvent() {
		// have_event is a string; only the exact text "true" counts.
		return videoInfo.getHave_event() != null && videoInfo.getHave_event().equals("true");
	}

	/**
	 * Counts missing neighbours: no prev and no next gives 2 and hides all three episode controls,
	 * while one missing neighbour only disables that side.
	 */
	public void updateVideoHeader() {
		episodeLayout.setVisibility(View.VISIBLE);
		int count = 0;
		if (videoInfo.getPrev() == null || videoInfo.getPrev().equals("")) {
			lastEpisodeIcon.setImageResource(R.drawable.icon_raw_left_disable);
			lastEpisodeButton.setOnClickListener(new NoOpClickListener());
			lastEpisodeButton.setBackgroundResource(R.drawable.android_btn_left_nor);
			count++;
		} else {
			lastEpisodeIcon.setImageResource(R.drawable.icon_raw_left_enable);
			lastEpisodeButton.setBackgroundResource(R.drawable.android_btn_left_bg);
			lastEpisodeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Neighbour episodes reload with STATE_LOAD_1, so a failure shows a toast and
					// the current item stays.
					videoLoadTask = new VideoInfoLoadTask(videoInfo.getPrev(), STATE_LOAD_1, STATE_LOAD_2);
					videoLoadTask.execute();
				}
			});
		}
		if (videoInfo.getNext() == null || videoInfo.getNext().equals("")) {
			nextEpisodeIcon.setImageResource(R.drawable.icon_raw_right_disable);
			nextEpisodeButton.setOnClickListener(new NoOpClickListener());
			nextEpisodeButton.setBackgroundResource(R.drawable.android_btn_right_nor);
			count++;
		} else {
			nextEpisodeIcon.setImageResource(R.drawable.icon_raw_right_enable);
			nextEpisodeButton.setBackgroundResource(R.drawable.android_btn_right_bg);
			nextEpisodeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					videoLoadTask = new VideoInfoLoadTask(videoInfo.getNext(), STATE_LOAD_1, STATE_LOAD_2);
					videoLoadTask.execute();
				}
			});
		}

		// 如果没有下一集，没上一集
		if (count == 2) {
			chooseEpisodeButton.setVisibility(View.INVISIBLE);
			nextEpisodeButton.setVisibility(View.INVISIBLE);
			lastEpisodeButton.setVisibility(View.INVISIBLE);
		} else {
			chooseEpisodeButton.setText("选集");
			chooseEpisodeButton.setVisibility(View.VISIBLE);
			chooseEpisodeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request 17 comes back through onActivityResult; the chosen item loads only
					// when it differs from videoId.
					AppHelper.openSelectEpisode(WatchControlActivity.this, videoInfo.getList_id(),
							videoInfo.getProgram_name(), 17);
				}
			});
		}
	}

	/**
	 * When any playback exists both sport buttons are hidden. Otherwise a zhibo_state of -1 shows
	 * the inert finish button, and any other state shows the order button in the state given by
	 * is_ordered.
	 */
	public void updateSportHeader() {
		if (hasPhoneVideos() || hasBigScreen()) {
			orderButtonLayout.setVisibility(View.INVISIBLE);
			playFinishButton.setVisibility(View.INVISIBLE);
		} else {
			if (sportInfo.getZhibo_state() == -1) {
				orderButtonLayout.setVisibility(View.INVISIBLE);
				playFinishButton.setVisibility(View.VISIBLE);
				playFinishButton.setOnClickListener(new NoOpClickListener());
			} else {
				orderButtonLayout.setVisibility(View.VISIBLE);
				playFinishButton.setVisibility(View.INVISIBLE);
				if (sportInfo.getIs_ordered() == 0) {
					orderStateText.setText("预约");
					orderIcon.setImageResource(R.drawable.comment_bottom_order_icon);
					orderStateRoot.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (userProfile == null) {
								AppHelper.openLogin(WatchControlActivity.this);
							} else {
								(new OrderTask(ORDER_TYPE_BOOK)).execute();
							}
						}
					});
				} else {
					orderStateText.setText("已预约");
					orderIcon.setImageResource(R.drawable.check_cancel_comment_icon);
					orderStateRoot.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (userProfile == null) {
								AppHelper.openLogin(WatchControlActivity.this);
							} else {
								showCancelOrderDialog();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * 初始化头布局视图
	 */
	public void initHeadView() {
		// Each type inflates its own header and binds only that header's extra views; fields for
		// the other types stay null, so episode, channel and order controls may be touched only
		// for their own type.
		if (videoType.equals("INTENT_TYPE_VIDEO")) {
			headView = inflater.inflate(R.layout.gardatra_watch_control_video_headview, null);
			episodeLayout = (LinearLayout) headView.findViewById(R.id.choose_episode_layout);
			chooseEpisodeButton = (Button) headView.findViewById(R.id.choose_episode_btn);
			lastEpisodeButton = (LinearLayout) headView.findViewById(R.id.last_episode_btn);
			lastEpisodeIcon = (ImageView) headView.findViewById(R.id.last_episode_icon);
			nextEpisodeIcon = (ImageView) headView.findViewById(R.id.next_episode_icon);
			nextEpisodeButton = (LinearLayout) headView.findViewById(R.id.next_episode_btn);
		} else if (videoType.equals("INTENT_TYPE_LIVE")) {
			headView = inflater.inflate(R.layout.gardatra_watch_control_live_headview, null);
			switchChannelButton = (Button) headView.findViewById(R.id.switch_channel_btn);
			switchChannelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.openQuickSwitchForResult(WatchControlActivity.this, 17);
				}
			});
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			headView = inflater.inflate(R.layout.gardatra_watch_control_sport_headview, null);
			playFinishButton = (LinearLayout) headView.findViewById(R.id.play_finish_btn);
			orderButtonLayout = (RelativeLayout) headView.findViewById(R.id.order_btn);
			orderIcon = (ImageView) headView.findViewById(R.id.order_icon);
			orderProgress = (RelativeLayout) headView.findViewById(R.id.order_progressbar);
			orderProgress.setVisibility(View.INVISIBLE);
			orderStateText = (TextView) headView.findViewById(R.id.order_state);
			orderStateRoot = (LinearLayout) headView.findViewById(R.id.order_state_root);
		}
		initHeaderViews();
	}

	/**
	 * 初始化顶布局视图
	 */
	public void initHeaderViews() {
		// Binds views every header layout shares; the video area's height is 0.47 times the screen
		// width, e.g. 1080 px gives 507 px.
		screenCoverIcon = (ImageView) headView.findViewById(R.id.only_screen_cover);
		videoLayout = (RelativeLayout) headView.findViewById(R.id.watch_video_layout);
		LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) videoLayout.getLayoutParams());
		lp.height = (int) (screenWidth * 0.47);
		videoLayout.setLayoutParams(lp);
		videoImage = (ImageView) headView.findViewById(R.id.video_img);
		playIcon = (ImageView) headView.findViewById(R.id.video_play_icon);
		controlLayout = (LinearLayout) headView.findViewById(R.id.watch_control_layout);
		commentControlButton = (ImageView) headView.findViewById(R.id.comment_control_btn);
		// Both overlay buttons start enabled, and a tap sends a PlayTask that flips the flag.
		commentControlButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				(new PlayTask(PLAY_MODE_2)).execute();
			}
		});
		commentControlButton.setTag(ENABLE_FLAG);
		commentControlButton.setImageResource(R.drawable.android_button_enable);
		slideControlButton = (ImageView) headView.findViewById(R.id.slidebar_control_btn);
		slideControlButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				(new PlayTask(PLAY_MODE_3)).execute();
			}
		});
		slideControlButton.setTag(ENABLE_FLAG);
		slideControlButton.setImageResource(R.drawable.android_button_enable);
		videoNameText = (TextView) headView.findViewById(R.id.video_name);
		connectButton = (LinearLayout) headView.findViewById(R.id.connect_btn);
		connectText = (TextView) headView.findViewById(R.id.connect_icon_text);
		disconnectButton = (Button) headView.findViewById(R.id.disconnetc_btn);
		disconnectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDisconnectDialog();

			}
		});
		feedbackText = (TextView) headView.findViewById(R.id.feed_back);
		// Html.fromHtml renders the u tags, so the feedback text appears underlined like a link.
		feedbackText.setText(Html.fromHtml("<u>播放有问题?点击反馈给慢慢看</u>"));
		feedbackText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果是卫视
				if (videoType.equals("INTENT_TYPE_LIVE")) {
					AppHelper.openFeedback(WatchControlActivity.this, liveInfo.getId(), "", liveInfo.getChannel_name());
				} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
					// Same title rule as getVideoTitle for "juji", but joined with "-" and without
					// the "huaxu" case.
					String title = videoInfo.getSub_enname().equals("juji") ? (videoInfo.getProgram_name() + "-" + videoInfo
							.getTitle()) : videoInfo.getProgram_name();
					AppHelper.openFeedback(WatchControlActivity.this, "", videoInfo.getItem_id(), title);
				} else if (videoType.equals("INTENT_TYPE_SPORT")) {
					AppHelper.openFeedback(WatchControlActivity.this, sportInfo.getProgram_id(), "",
							sportInfo.getProgram_name());
				}
			}
		});
		chooseSourceLayout = (LinearLayout) headView.findViewById(R.id.choose_source);
		chooseSourceIcon = (ImageView) headView.findViewById(R.id.choose_source_icon);
		sourceArrowIcon = (ImageView) headView.findViewById(R.id.choose_source_arrow);
	}

	/**
	 * 显示奖励提示对话框
	 */
	public void showAwardDialog() {
		// The dialog is stored on each button's tag so every listener can dismiss it. Login opens
		// the login screen without playing; the other two buttons play, and one of them first
		// turns the dialog off in SettingsStore.
		View layout = inflater.inflate(R.layout.award_dialog, null);
		Dialog dialog = new Dialog(WatchControlActivity.this, R.style.dialog);
		int width = (int) (AppHelper.calcWidthMinus(WatchControlActivity.this, 0) * 0.8f);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		TextView textView = (TextView) layout.findViewById(R.id.award_describe_text);
		textView.setText("在观看过程中见到有礼物图标出现，猛点下去就会有意外惊喜！");

		Button loginButton = (Button) layout.findViewById(R.id.award_login_btn);
		loginButton.setTag(dialog);
		Button notRemindButton = (Button) layout.findViewById(R.id.award_not_remind_btn);
		notRemindButton.setTag(dialog);
		Button nextTimeButton = (Button) layout.findViewById(R.id.award_next_time_btn);
		nextTimeButton.setTag(dialog);
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Dialog) v.getTag()).dismiss();
				AppHelper.openLogin(WatchControlActivity.this);
			}
		});
		notRemindButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Dialog) v.getTag()).dismiss();
				// Disabling first means shouldShowAwardDialog gives false on later play taps, so
				// playback starts directly.
				SettingsStore.disableAwardDialog();
				playVideo();
			}
		});
		nextTimeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Dialog) v.getTag()).dismiss();
				playVideo();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
}
