/*
 * Shows the signed-in user's home screen as two tabs, a profile panel and a notice list, or a
 * login prompt when no user is signed in. onCreate builds the views and picks the tab from the
 * intent action. onResume rereads the current user, drops the cached profile and notices when the
 * user id changed, and starts UserProfileLoadTask or MessageBoxLoadTask for the visible tab when
 * its data is missing. The notice list grows through MessageBoxLoadTask, which prepends newer
 * items on pull-to-refresh and appends older ones from the load-more footer; MessageActionTask
 * clears, marks, deletes or reads all notices. A new avatar goes from camera or gallery through
 * cropping to a JPEG in the image cache and then to AvatarUploadTask, while the profile area keeps
 * a two-page ViewPager and a horizontal avatar/feed strip scrolled in step.
 */
package com.gardatra.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.NewUserProfile;
import com.solmevia.database.UserProfile;
import com.solmevia.file.MessageBoxItemContent;
import com.solmevia.file.MessageBoxResult;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.ExitHelper;
import com.solmevia.ui.R;
import com.solmevia.utility.InputValidator;
import com.solmevia.utility.PageTracker;
import com.gardatra.custom.PullToRefreshAndSectionListView;
import com.gardatra.activity.fragment.BaseFragmentActivity;
import com.gardatra.activity.fragment.BaseTopicFragment;
import com.gardatra.activity.fragment.UserProfileFeedFragment;
import com.gardatra.activity.fragment.UserProfileHomeFragment;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.BaseContent;
import com.gardatra.content.FeedContent;
import com.gardatra.content.NewUserProfileContent;
import com.gardatra.content.UpdateAvatarContent;
import com.gardatra.cropimage.CropImage;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Answers the header queries of BaseFragmentActivity: the values it returns come from pinnedView
 * and from the static heights set in initViews and bindUserProfile.
 */
public class HomepageMe1Activity extends BaseFragmentActivity {

	/**
	 * Values stored in currentTab; onCreate picks TAB_MESSAGE only when the intent action is
	 * "MSG".
	 */
	public final static int TAB_PROFILE = 0;
	public final static int TAB_MESSAGE = 1;

	private static final int PANEL_AVATAR = 2;
	private static final int PANEL_FEED = 4;

	/**
	 * Page indices of profilePager, matching createPage: 0 holds the UserProfileHomeFragment and 1
	 * holds the UserProfileFeedFragment.
	 */
	private static final int PAGE_AVATAR = 0;
	private static final int PAGE_FEED = 1;

	/**
	 * Values for showPanel. Any value other than PANEL_PROFILE or PANEL_MESSAGE shows the login
	 * prompt, so PANEL_NO_LOGIN only needs to differ from those two.
	 */
	private final static int PANEL_NO_LOGIN = 2;
	private final static int PANEL_PROFILE = 0;
	private final static int PANEL_MESSAGE = 1;

	RelativeLayout rightButton;
	ImageView rightButtonImage;
	/**
	 * Static so that the static setUnreadBadge can update the badge without an instance; it holds
	 * the view found by the most recent initViews.
	 */
	public static TextView unreadCountText;

	RelativeLayout leftTabButton;
	RelativeLayout rightTabButton;

	LinearLayout leftTabBackground;
	LinearLayout rightTabBackground;
	TextView leftTabText;
	TextView rightTabText;

	RelativeLayout noLoginLayout;
	Button loginButton;

	RelativeLayout profileLayout;
	RelativeLayout messageBoxLayout;

	// 下拉刷新得到的messageView
	PullToRefreshAndSectionListView messageListView;
	/**
	 * Shown in place of messageListView whenever messageItems is empty after a load, a clear or a
	 * delete.
	 */
	TextView emptyHintView;
	LayoutInflater layoutInflater;
	private LinearLayout loadingView1 = null;
	private LinearLayout loadingView2 = null;
	private RelativeLayout profileInitRoot = null;
	/**
	 * Looks up avatar bitmaps by avatar URL for bindUserProfile, is handed to ImageLoader as its
	 * cache, and is released in onDestroy.
	 */
	private BitmapFileCache bitmapFileCache = new BitmapFileCache();

	/**
	 * Returned by getHeaderHeight. bindUserProfile sets it to avatarHeight minus 38dp, so it stays
	 * 0 until a profile has been bound.
	 */
	private static int profileContentHeight = 0;
	/**
	 * Starts as the avatar box height computed in initViews and is returned by getEmptyHeight;
	 * bindUserProfile adds 45dp when the "watching" bar is shown.
	 */
	private static int avatarHeight = 0;

	// viewPager滑动时悬停的控件
	private LinearLayout pinnedView = null;

	// 用户信息控件

	private HorizontalScrollView middleScrollView = null; // 包头像,和feed的大容器
	private RelativeLayout avatarRoot = null; // 头像的容器
	private RelativeLayout feedRoot = null; // feed的容器
	private ImageView avatarImage = null; // 头像
	private TextView signatureText = null; // 签名

	private LinearLayout middleRoot = null;
	private RelativeLayout signatureRoot = null;
	private RelativeLayout profileTopLayout = null;
	private TextView programNameText = null;

	private ImageView avatarIndicator = null;
	private ImageView feedIndicator = null;

	private TextView feedContentText = null;
	private TextView feedActionText = null;
	private TextView feedTimeText = null;

	private NewUserProfile userProfile = null;
	private UserProfile loginUser = null;
	/**
	 * Tracks the selected tab so that tab clicks ignore a tap on the tab already shown and
	 * onResume reopens the right panel.
	 */
	private int currentTab = TAB_PROFILE;

	/**
	 * Notices with the newest first. null means nothing has been loaded for the current user, and
	 * onResume and the tab click use that to start an initial load.
	 */
	private LinkedList<MessageBoxItemContent> messageItems = null;
	/**
	 * Non-null while a notice load runs; every place that starts a load checks it first, so only
	 * one load runs at a time.
	 */
	private MessageBoxLoadTask messageLoadTask = null;
	MessageBoxAdapter messageAdapter = null;
	/**
	 * Set on long press and read by MessageActionTask type 3 to find the notice to delete.
	 */
	private int selectedMessagePos = 0;

	/**
	 * Load modes for MessageBoxLoadTask: each chooses a different loading indicator in
	 * onPreExecute and footer handling in onPostExecute.
	 */
	private static int LOAD_INITIAL = 0;
	private static int LOAD_MORE = 1;
	private static int LOAD_REFRESH = 2;

	private ProfilePagerAdapter pagerAdapter = null;
	private ViewPager profilePager;

	private RelativeLayout loadMoreRoot = null;
	private View loadMoreView = null;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;

	/**
	 * Part of every fragment tag built by makeFragmentTag, so changing it makes the pager create
	 * new fragments instead of reattaching old ones.
	 */
	private long startTime = 0;
	String action = null;
	/**
	 * Id of the user whose profile and notices are cached; onResume compares it with the signed-in
	 * id to detect a user switch.
	 */
	String lastUserId = "";

	private int unreadCount = 0;

	/**
	 * Set by createPage(0); onActivityResult uses it to pass a new city code to the home fragment.
	 */
	UserProfileHomeFragment avatarFragment = null;
	public Uri avatarUri = null;
	public Bitmap avatarBitmap = null;
	/**
	 * Non-null while an upload runs; the save dialog starts a new upload only when it is null.
	 */
	private AvatarUploadTask avatarUploadTask = null;

	private final int ORDER_FIRST = 1;
	private final int ORDER_SECOND = 2;
	private final int ORDER_THIRD = 3;
	private final int ORDER_FOURTH = 4;

	/**
	 * Two display lines built by buildFeedSummary. Both start empty, so bindUserProfile can hide
	 * the detail view by testing for "".
	 */
	public class FeedSummary {
		public String title = "";
		public String detail = "";
	}

	/**
	 * Only restyles the tab bar and records currentTab; showing the matching panel and loading
	 * data are left to the callers. The selected tab gets a visible background and white text, and
	 * the unread badge takes the message tab's colour.
	 */
	public void setTab(int tab) {
		currentTab = tab;
		if (tab == TAB_MESSAGE) {
			leftTabBackground.setVisibility(View.INVISIBLE);
			leftTabText.setTextColor(0xffcfcfcf);
			rightTabBackground.setVisibility(View.VISIBLE);
			rightTabText.setTextColor(0xffffffff);
			unreadCountText.setTextColor(0xffffffff);
		} else {
			rightTabBackground.setVisibility(View.INVISIBLE);
			rightTabText.setTextColor(0xffcfcfcf);
			leftTabBackground.setVisibility(View.VISIBLE);
			leftTabText.setTextColor(0xffffffff);
			unreadCountText.setTextColor(0xffcfcfcf);
		}
	}

	@Override
	public View getHeaderView() {
		return this.pinnedView;
	}

	/**
	 * The header heights come from static fields, so every instance reports the values set by the
	 * latest initViews or bindUserProfile.
	 */
	@Override
	public int getHeaderHeight() {
		return HomepageMe1Activity.profileContentHeight;
	}

	@Override
	public int getEmptyHeight() {
		return HomepageMe1Activity.avatarHeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recorded before anything else so makeFragmentTag has a value even before the first
		// profile load resets it.
		startTime = System.currentTimeMillis();

		IkanUtils.logoutIfInvalid();
		loginUser = AppCache.getCurrentUser();

		layoutInflater = LayoutInflater.from(this);
		setContentView(R.layout.homepage_me_activity1);

		// Views must exist before setTab, which restyles them. Panel choice and data loading are
		// left to onResume, which runs after onCreate.
		initViews();

		action = getIntent().getAction();
		if (action != null && action.equals("MSG"))
			setTab(TAB_MESSAGE);
		else
			setTab(TAB_PROFILE);
	}

	/**
	 * Finds every view and wires the listeners. Layout sizes for the avatar and feed boxes are
	 * computed here from the screen width.
	 */
	private void initViews() {
		rightButton = (RelativeLayout) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomepageMe1Activity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});
		rightButtonImage = (ImageView) findViewById(R.id.right_btn_img);
		rightButtonImage
				.setImageResource(R.drawable.android_common_icon_setting);

		leftTabText = (TextView) findViewById(R.id.gardatra_homepage_left_text);
		leftTabText.setText("个人中心");
		rightTabText = (TextView) findViewById(R.id.gardatra_homepage_right_text);
		rightTabText.setText("通知");
		leftTabBackground = (LinearLayout) findViewById(R.id.gardatra_homepage_left_btn_bg);
		rightTabBackground = (LinearLayout) findViewById(R.id.gardatra_homepage_right_btn_bg);
		leftTabButton = (RelativeLayout) findViewById(R.id.gardatra_homepage_left_btn);
		rightTabButton = (RelativeLayout) findViewById(R.id.gardatra_homepage_right_btn);

		noLoginLayout = (RelativeLayout) findViewById(R.id.homepage_no_login_layout);
		loginButton = (Button) findViewById(R.id.homepage_login_btn);
		// 红点
		unreadCountText = (TextView) findViewById(R.id.gardatra_homepage_right_num);

		// 消息列表
		messageListView = (PullToRefreshAndSectionListView) findViewById(R.id.messagebox_list);
		// Pull-to-refresh passes the id (getExtra5) of the first, newest notice with prepend set
		// to true, so only newer notices come back. An empty list sends "". Nothing starts while
		// another load runs.
		messageListView
				.setOnRefreshListener(new PullToRefreshAndSectionListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (messageLoadTask == null) {
							String lastId = "";
							if (messageItems != null && messageItems.size() > 0) {
								lastId = messageItems.getFirst().getExtra5();
							}
							messageLoadTask = new MessageBoxLoadTask(lastId,
									true, LOAD_REFRESH);
							messageLoadTask.execute();
						}
					}
				});
		emptyHintView = (TextView) findViewById(R.id.messagebox_empty_hint);
		messageAdapter = new MessageBoxAdapter();

		messageListView.setAdapter(messageAdapter);
		messageListView.setOnItemClickListener(messageAdapter);
		// The context menu has a single item with id 0, which onContextItemSelected maps to
		// delete.
		messageListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("操作");
						menu.add(0, 0, 0, "删除消息");
					}
				});
		messageListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						selectedMessagePos = position - 1;// 减1是去除headerView
						// Returning false lets the long press go on to open the context menu
						// registered above.
						return false;
					}
				});

		// The load-more footer is inflated once and stays in the list; showLoadMoreFooter,
		// showLoadingFooter and hideLoadMoreFooter switch its content and height.
		loadMoreView = layoutInflater.inflate(R.layout.gardatra_list_loadmore,
				null);
		loadMoreProgress = (ProgressBar) loadMoreView
				.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) loadMoreView
				.findViewById(R.id.gardatra_list_load_text);
		loadMoreRoot = (RelativeLayout) loadMoreView
				.findViewById(R.id.gardatra_list_loadmore_root);
		messageListView.addFooterView(loadMoreView);

		// The starting badge count is the Integer tag on HomepageTabActivity.tabNewMessageIcon,
		// read only when both the icon and its tag exist.
		if (HomepageTabActivity.tabNewMessageIcon != null
				&& HomepageTabActivity.tabNewMessageIcon.getTag() != null)
			setUnreadBadge((Integer) HomepageTabActivity.tabNewMessageIcon
					.getTag());

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens login with request code 5; on return, onResume rereads the current user
				// and picks the panel.
				AppHelper.openLoginForResult(HomepageMe1Activity.this, 5);
			}
		});

		profileLayout = (RelativeLayout) findViewById(R.id.homepage_user_profile_layout);
		messageBoxLayout = (RelativeLayout) findViewById(R.id.homepage_message_box_layout);
		loadingView1 = (LinearLayout) findViewById(R.id.wait_loading1);
		loadingView2 = (LinearLayout) findViewById(R.id.wait_loading2);
		// Both loading views start hidden; MessageBoxLoadTask shows wait_loading1 and
		// UserProfileLoadTask shows wait_loading2.
		loadingView2.setVisibility(View.GONE);
		loadingView1.setVisibility(View.GONE);
		profileInitRoot = (RelativeLayout) findViewById(R.id.gardatra_user_profile_init_root);

		// 内容面板
		// 顶部正在看的控件
		profileTopLayout = (RelativeLayout) findViewById(R.id.gardatra_user_profile_top);
		programNameText = (TextView) findViewById(R.id.gardatra_user_profile_program_name);
		middleScrollView = (HorizontalScrollView) findViewById(R.id.gardatra_user_profile_middle_scrolllayout);
		avatarIndicator = (ImageView) findViewById(R.id.gardatra_user_profile_middle_avatar_indicate);
		feedIndicator = (ImageView) findViewById(R.id.gardatra_user_profile_middle_feed_indicate);
		// 下面动作先不展示出来。
		feedIndicator.setVisibility(View.GONE);

		feedContentText = (TextView) findViewById(R.id.gardatra_user_profile_middle_feed_content);
		feedActionText = (TextView) findViewById(R.id.gardatra_user_profile_middle_feed_action);
		feedTimeText = (TextView) findViewById(R.id.gardatra_user_profile_middle_feed_time);
		avatarImage = (ImageView) findViewById(R.id.gardatra_user_profile_middle_avatar); // 头像

		signatureText = (TextView) findViewById(R.id.gardatra_user_profile_middle_signature);
		signatureRoot = (RelativeLayout) findViewById(R.id.gardatra_user_profile_middle_signature_root);
		signatureRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the home page (0) a tap edits the signature, but only after a profile has
				// loaded. On the feed page it returns to the avatar page and scrolls the strip
				// back to its start.
				if (profilePager.getCurrentItem() == 0) {
					if (userProfile != null)
						showSignatureDialog(); // 修改签名
				} else {
					showAvatarPage();
					middleScrollView.scrollTo(0, 0);
				}
			}
		});

		avatarRoot = (RelativeLayout) findViewById(R.id.gardatra_user_profile_middle_avatar_root);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) avatarRoot
				.getLayoutParams();
		// The avatar box is two thirds of the computed width, with height 0.81 of that. For
		// example, 720 gives width 479 and height 387. The height is kept in the static
		// avatarHeight for getEmptyHeight.
		lp.width = (int) ((AppHelper.calcWidthMinus(this, 0)) * 0.666f);
		lp.height = (int) (lp.width * 0.81f);
		HomepageMe1Activity.avatarHeight = lp.height;
		avatarRoot.setLayoutParams(lp);
		avatarRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same split as the signature tap: on page 0 with a loaded profile it opens the
				// photo picker, otherwise it returns to the avatar page.
				if (profilePager.getCurrentItem() == 0) {
					if (userProfile != null)
						showAvatarPicker(); // 设置头像
				} else {
					showAvatarPage();
					middleScrollView.scrollTo(0, 0);
				}
			}
		});

		feedRoot = (RelativeLayout) findViewById(R.id.gardatra_user_profile_middle_feed_root);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) feedRoot
				.getLayoutParams();
		// The feed box is the computed width less 92 and takes the avatar box's height, so both
		// boxes in the strip line up.
		lp2.width = AppHelper.calcWidthMinus(this, 92);
		lp2.height = lp.height;
		feedRoot.setLayoutParams(lp2);
		feedRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// max is how far the strip can scroll; for example a root 1100 wide in a 720-wide
				// scroll view gives 380, the position that shows the feed box.
				int max = middleRoot.getWidth() - middleScrollView.getWidth();
				showFeedPage();
				middleScrollView.scrollTo(max, 0);
			}
		});
		// On finger up the strip snaps to whichever end is nearer and the pager follows. With maxX
		// 380, x 200 is past 190 and snaps to the feed, while x 150 snaps back to 0. Returning
		// false leaves normal scrolling to the scroll view.
		middleScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					int x = middleScrollView.getScrollX();
					int maxX = middleRoot.getWidth()
							- middleScrollView.getWidth();
					if ((x == 0) || (x == maxX)) {
						if (x == 0)
							showAvatarPage();
						else
							showFeedPage();
					} else {
						if (x > maxX * 0.5f) {
							middleScrollView.scrollTo(maxX, 0);
							showFeedPage();
						} else {
							middleScrollView.scrollTo(0, 0);
							showAvatarPage();
						}
					}
					break;
				}
				}

				return false;
			}
		});

		// These are found after the listeners above, which is fine because the listeners read them
		// only when an event arrives.
		middleRoot = (LinearLayout) findViewById(R.id.gardatra_user_profile_middle_root);
		pinnedView = (LinearLayout) findViewById(R.id.gardatra_user_profile_pinned_view);
		profilePager = (ViewPager) findViewById(R.id.gardatra_user_profile_pager);

		leftTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when switching tabs. It checks login first, then shows the profile and
				// loads it only if no profile is cached.
				if (currentTab != TAB_PROFILE) {
					setTab(TAB_PROFILE);
					if ((loginUser == null) || (loginUser.getId().equals("")))
						showPanel(PANEL_NO_LOGIN);
					else {
						showPanel(PANEL_PROFILE);
						if (userProfile == null) {
							new UserProfileLoadTask().execute();
						}
					}
				}
			}
		});
		rightTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTab != TAB_MESSAGE) {
					setTab(TAB_MESSAGE);
					if ((loginUser == null) || (loginUser.getId().equals("")))
						showPanel(PANEL_NO_LOGIN);
					else {
						showPanel(PANEL_MESSAGE);
						// Starts an initial load only when no notices are cached and no load is
						// running.
						if (messageItems == null && messageLoadTask == null) {
							messageLoadTask = new MessageBoxLoadTask("", false,
									LOAD_INITIAL);
							messageLoadTask.execute();
						}
					}
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item 0 is the delete entry from the context menu; the task deletes the notice at
		// selectedMessagePos. The method returns true for every item.
		switch (item.getItemId()) {
		case 0:
			new MessageActionTask(3).execute("");
			break;
		}

		return true;
	}

	/**
	 * Caps the text at "(99+)": 5 shows "(5)" and 150 shows "(99+)". Zero or negative hides the
	 * badge, and nothing happens before initViews has set unreadCountText.
	 */
	public static void setUnreadBadge(int unread) {
		if (unreadCountText != null) {
			if (unread > 0) {
				unreadCountText.setVisibility(View.VISIBLE);
				if (unread > 99)
					unreadCountText.setText("(99+)");
				else
					unreadCountText.setText("(" + unread + ")");
			} else
				unreadCountText.setVisibility(View.INVISIBLE);
		}
	}

	private void showFeedPage() {
		// Acts only when the pager is on the other page, so repeated calls do nothing. The strip
		// scroll is left to the caller or to onPageSelected.
		if (profilePager.getCurrentItem() == PAGE_AVATAR) {
			profilePager.setCurrentItem(PAGE_FEED, true);
			avatarIndicator.setVisibility(View.GONE);
			feedIndicator.setVisibility(View.VISIBLE);
		}
	}

	private void showAvatarPage() {
		if (profilePager.getCurrentItem() == PAGE_FEED) {
			profilePager.setCurrentItem(PAGE_AVATAR, true);
			avatarIndicator.setVisibility(View.VISIBLE);
			feedIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns a feed entry into a title and an optional detail according to its type string. A null
	 * feed or an unknown type gives two empty strings. For "watch", a non-empty channel id gives a
	 * live-channel title, otherwise the program name becomes the title and the item title the
	 * detail.
	 */
	private FeedSummary buildFeedSummary(FeedContent feed) {
		FeedSummary s = this.new FeedSummary();
		if (feed != null) {
			if (feed.getType().equals("watch")) {
				if (!feed.getParams().getChannel_id().equals(""))
					s.title = "在看 " + feed.getParams().getChannel_name() + " 直播";
				else {
					s.title = "在看 " + feed.getParams().getProgram_name() + ":";
					s.detail = feed.getParams().getItem_title();
				}
			} else if (feed.getType().equals("order"))
				s.title = "预约了 " + feed.getParams().getProgram_name();
			else if (feed.getType().equals("vote_up"))
				s.title = "觉得 " + feed.getParams().getNickname() + " 在"
						+ feed.getParams().getProgram_name() + "的评论很赞!";
			else if (feed.getType().equals("post_review")) {
				// Only post_review checks getParams for null; the other types read params
				// directly.
				if (feed.getParams() != null) {
					if (!feed.getParams().getStar_level().equals("")) {
						// The star level picks the title: "vote_up", "vote_down", or any other
						// non-empty value. Non-empty content is then appended after a colon, so no
						// detail line is used.
						if (feed.getParams().getStar_level().equals("vote_up"))
							s.title = "喜欢 " + feed.getParams().getProgram_name();
						else if (feed.getParams().getStar_level()
								.equals("vote_down"))
							s.title = "不喜欢 " + feed.getParams().getProgram_name();
						else
							s.title = "不适合 " + feed.getParams().getProgram_name();
						if ((feed.getContent() != null)
								&& (!feed.getContent().equals(""))) {
							s.title += ":";
							s.title += feed.getContent();
						}
					} else {
						s.title = "评论了 " + feed.getParams().getProgram_name()
								+ ":";
						s.detail = feed.getContent();
					}
				}
			} else if (feed.getType().equals("post_comment")) {
				s.title = "回复了 " + feed.getParams().getNickname() + " 在"
						+ feed.getParams().getProgram_name() + "的评论:";
				s.detail = feed.getContent();
			} else if (feed.getType().equals("add_friend"))
				s.title = "关注了 " + feed.getParams().getNickname();
			else if (feed.getType().equals("change_avatar"))
				s.title = feed.getContent();
			else if (feed.getType().equals("change_signature")) {
				s.title = feed.getContent() + ":";
				s.detail = feed.getParams().getSignature();
			}
		}
		return s;
	}

	/**
	 * Fills the strip from the first feed entry (index 0) and the header from in_channel,
	 * recomputes the header heights, then loads the avatar and signature. Nothing happens while
	 * userProfile is null.
	 */
	private void bindUserProfile() {
		if (userProfile != null) {
			// 更新feed 信息
			if ((userProfile.getFeeds() != null)
					&& (!userProfile.getFeeds().isEmpty())) {
				FeedSummary s = buildFeedSummary(userProfile.getFeeds().get(0));
				feedActionText.setText(s.title);
				if (s.detail == null || s.detail.equals(""))
					feedContentText.setVisibility(View.GONE);
				else {
					feedContentText.setVisibility(View.VISIBLE);
					feedContentText.setText(s.detail);
				}
				feedTimeText.setText(userProfile.getFeeds().get(0).getCreated());
			}

			// 设置正在看的节目
			if ((userProfile.getIn_channel() != null)
					&& (!userProfile.getIn_channel().getProgram_name()
							.equals(""))) {
				profileTopLayout.setVisibility(View.VISIBLE);
				profileTopLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((userProfile.getIn_channel() != null)
								&& (!userProfile.getIn_channel().getPlay_id()
										.equals("")))
							AppHelper.openProgramDetail(
									HomepageMe1Activity.this, userProfile
											.getIn_channel().getPlay_id(),
									userProfile.getIn_channel()
											.getProgram_name());
					}
				});

				programNameText.setText("正在看《"
						+ userProfile.getIn_channel().getProgram_name() + "》");
				// If dpToPx(45) gives 90 and dpToPx(38) gives 76, a 387-pixel avatar box gives
				// avatarHeight 477 and profileContentHeight 401.
				avatarHeight = avatarRoot.getLayoutParams().height + AppHelper.dpToPx(45);
				HomepageMe1Activity.profileContentHeight = avatarHeight
						- AppHelper.dpToPx(38);
			} else {
				profileTopLayout.setVisibility(View.GONE);
				// Without the bar, avatarHeight is left as it is and only profileContentHeight is
				// recomputed from it.
				HomepageMe1Activity.profileContentHeight = avatarHeight
						- AppHelper.dpToPx(38);
			}

			// Shows the cached bitmap for the avatar URL, or the shared placeholder, right away.
			// ImageLoader then fetches the large-size URL, with the cached bitmap as fallback and
			// bitmapFileCache as its cache.
			Bitmap avatarLocalBtmap = bitmapFileCache.getBitmap(userProfile
					.getAvatar());
			if (avatarLocalBtmap != null)
				avatarImage.setImageBitmap(avatarLocalBtmap);
			else
				avatarImage.setImageBitmap(AppCache.getAvatarNullBitmap());
			ImageLoader.getInstance().display(
					AppHelper.toLargeImageUrl(userProfile.getAvatar()),
					avatarImage,
					bitmapFileCache.getBitmap(userProfile.getAvatar()),
					bitmapFileCache);

			signatureText.setText(userProfile.getSignature());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle arg0) {
		super.onSaveInstanceState(arg0);
	}

	@Override
	public void onResume() {
		// Rereads the user on each resume, so a login or logout elsewhere, including the login
		// opened from this screen, takes effect here.
		loginUser = AppCache.getCurrentUser();
		if ((loginUser == null) || (loginUser.getId().equals(""))) {
			showPanel(PANEL_NO_LOGIN);
			userProfile = null;
			messageItems = null;
		} else {

			// A different user id discards the previous user's profile and notices so the loads
			// below fetch fresh data.
			if (!loginUser.getId().equals(lastUserId)) {
				userProfile = null;
				messageItems = null;
				lastUserId = loginUser.getId();
			}

			if (currentTab == TAB_PROFILE) {
				showPanel(PANEL_PROFILE);
				if (userProfile == null) {
					if (userProfile == null) {
						new UserProfileLoadTask().execute();
					}
				}
			} else {
				showPanel(PANEL_MESSAGE);
				if (messageItems == null && messageLoadTask == null) {
					messageLoadTask = new MessageBoxLoadTask("", false,
							LOAD_INITIAL);
					messageLoadTask.execute();
				}
			}
		}
		// Page tracking is reported before super.onResume and ended in onPause before
		// super.onPause.
		PageTracker.onResume(this);
		super.onResume();
	}

	/**
	 * Exactly one of the three panel layouts is visible after each call.
	 */
	public void showPanel(int panel) {
		if (panel == PANEL_PROFILE) {
			noLoginLayout.setVisibility(View.GONE);
			profileLayout.setVisibility(View.VISIBLE);
			messageBoxLayout.setVisibility(View.GONE);
		} else if (panel == PANEL_MESSAGE) {
			noLoginLayout.setVisibility(View.GONE);
			profileLayout.setVisibility(View.GONE);
			messageBoxLayout.setVisibility(View.VISIBLE);
		} else {
			noLoginLayout.setVisibility(View.VISIBLE);
			profileLayout.setVisibility(View.GONE);
			messageBoxLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		PageTracker.onPause(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bitmapFileCache.finalize();
	}

	/**
	 * Backed directly by messageItems and also handles item clicks. getItem and getItemId both
	 * return the position rather than the notice.
	 */
	public class MessageBoxAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		@Override
		public int getCount() {
			return (messageItems == null) ? 0 : messageItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses rows through a view holder stored in the tag. A read flag of "1", the state
		 * onItemClick later changes to "0", is drawn bold and darker, and anything else is drawn
		 * normal and grey.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			MessageViewHolder vh;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.messagebox_listitem,
						null);
				vh = new MessageViewHolder();
				vh.contentView = (TextView) view
						.findViewById(R.id.messagebox_item_content);
				vh.timeView = (TextView) view
						.findViewById(R.id.messagebox_item_time);
				view.setTag(vh);

			} else {
				vh = (MessageViewHolder) view.getTag();
			}

			MessageBoxItemContent message = messageItems.get(position);
			if (message.getReadFlag().equals("1")) {
				vh.contentView.setTextColor(0xff4c4c4c);
				vh.contentView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				vh.contentView.getPaint().setFakeBoldText(true);
			} else {
				vh.contentView.setTextColor(0xff7a7f85);
				vh.contentView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				vh.contentView.getPaint().setFakeBoldText(false);
			}
			vh.contentView.setText(message.getExtra1());
			vh.timeView.setText(message.getExtra4());
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the list header, so the notice index is position - 1, the same offset
			// used on long press.
			if (position == 0)
				return;
			else {
				MessageBoxItemContent message = messageItems
						.get(position - 1);
				if (message != null) {
					if (message.getReadFlag().equals("1")) {
						// The read mark is sent in the background and the flag is flipped locally
						// at once, without waiting for the server result.
						new MessageActionTask(2).execute(message.getMessageId());
						message.setReadFlag("0");
					}
					messageAdapter.notifyDataSetChanged();
					// getDate holds the routing key here. Chat kinds open P2PActivity with values
					// taken from type, imageUrlAlt and status; "to_home" does nothing; any
					// unmatched key opens the topic comment for getExtra2.
					if (message.getDate().equals("chat_chatroom") || message.getDate().equals("chat_dialog") || message.getDate().equals("chat_private")) {
						
						Intent intent = new Intent();
			            intent.setClass(HomepageMe1Activity.this, P2PActivity.class);

			            Bundle bundle = new Bundle();
			            bundle.putString("LOGIN_EMAIL_KEY", message.getType());
			            bundle.putString("LOGIN_USERID_KEY", message.getImageUrlAlt());
			            bundle.putString("LOGIN_NICKNAME_KEY", message.getStatus());


			            intent.putExtras(bundle);
			            startActivity(intent);
					}else if (message.getDate().equals("follow")) // 关注
					{
						AppHelper.openOtherUser(HomepageMe1Activity.this,
								message.getImageUrlAlt(), message.getStatus(), "");
					} else if (message.getDate().equals("to_program"))
					{
						AppHelper.openProgramDetail(HomepageMe1Activity.this,
								message.getExtra8(), message.getExtra12());
					} else if (message.getDate().equals("to_channel"))
					{
						AppHelper.openChannelDetail(HomepageMe1Activity.this,
								message.getExtra10(), message.getExtra12());
					} else if (message.getDate().equals("to_item"))
					{
						AppHelper.openTopicReply(HomepageMe1Activity.this,
								message.getExtra11(), true, message.getExtra12());
					} else if (message.getDate().equals("to_home")) {
					} else 
					{
						AppHelper.openTopicComment(HomepageMe1Activity.this,
								message.getExtra2(), false);
					}
				}
			}
		}

		class MessageViewHolder {
			private TextView contentView;
			private TextView timeView;
		}
	}

	/**
	 * One request for a page of notices. lastMessageId is the anchor notice id, prependNew asks
	 * for notices newer than it (true) or older (false), and loadMode picks the indicators.
	 */
	private class MessageBoxLoadTask extends
			AsyncTask<Void, Void, Boolean> {
		private String lastMessageId = "";
		private boolean prependNew = true;
		private MessageBoxResult messageResult = null;
		private int loadMode;

		public MessageBoxLoadTask(String lastId, boolean prepend, int mode) {
			lastMessageId = lastId;
			prependNew = prepend;
			loadMode = mode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The initial load hides the list behind the full-screen loading view, load-more shows
			// the footer spinner, and refresh relies on the pull-down header.
			if (loadMode == LOAD_INITIAL) {
				loadingView1.setVisibility(View.VISIBLE);
				messageListView.setVisibility(View.INVISIBLE);
			} else if (loadMode == LOAD_MORE) {
				showLoadingFooter();
			}

			emptyHintView.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			// 获取数据，loginUser不会为null。
			messageResult = IkanApi.loadNoticeList(loginUser.getId(),
					loginUser.getToken(), lastMessageId, prependNew, "", false,
					true);

			// Success is judged only by the API's last status being "OK".
			return IkanApi.getLastStatus().equals("OK") ? true
					: false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			loadingView1.setVisibility(View.INVISIBLE);

			// When the login check fails, only the refresh header is reset. The list stays as it
			// was, and the footer and visibility steps below still run.
			if (!IkanUtils.ensureLoggedIn(HomepageMe1Activity.this)) {
				if (loadMode == LOAD_REFRESH)
					messageListView.resetHeader();
			} else {
				ArrayList<MessageBoxItemContent> contents = messageResult
						.getNotices();
				if (success) {
					if (messageItems == null)
						messageItems = new LinkedList<MessageBoxItemContent>();

					// 清除未读消息.
					HomepageTabActivity.updateTabBadge(0);
					AlarmService.cancelMessageNotification();
					SettingsStore.setMessageCounts(0, 0, 0);

					if (!contents.isEmpty()) {
						// 新记录
						if (prependNew) {
							// Prepending walks the new page from its end so it keeps its order:
							// page [A,B,C] onto [D] adds C, then B, then A, giving [A,B,C,D].
							// Older pages are appended in order.
							for (int index = contents.size() - 1; index >= 0; index--) {
								messageItems.addFirst(contents.get(index));
							}
						} else // 老记录
						{
							for (int index = 0; index < contents.size(); index++) {
								messageItems.addLast(contents.get(index));
							}
						}
						messageAdapter.notifyDataSetChanged();
					}

					if (messageItems.isEmpty()) {
						emptyHintView.setVisibility(View.VISIBLE);
						messageListView.setVisibility(View.INVISIBLE);
					} else {
						emptyHintView.setVisibility(View.INVISIBLE);
						messageListView.setVisibility(View.VISIBLE);
					}
					if (loadMode == LOAD_REFRESH)// 刷新模式成功后自动回弹，加载失败还是展示一会错误信息在回弹
						messageListView.onRefreshComplete();
				}
			}

			// After an initial or load-more request, a page of 15 or more shows "load more", for
			// example 15 shows it and 7 hides it. A refresh leaves the footer alone.
			if (loadMode == LOAD_INITIAL || loadMode == LOAD_MORE) {
				if ((messageResult.getNotices() != null)
						&& (messageResult.getNotices().size() >= 15))
					showLoadMoreFooter();
				else
					hideLoadMoreFooter();
			}

			// The list is made visible again on the message tab even after a failed load.
			if (currentTab == TAB_MESSAGE)
				messageListView.setVisibility(View.VISIBLE);

			// Cleared last so the next refresh or load-more can start.
			messageLoadTask = null;
		}
	}

	/**
	 * The footer loads older notices anchored on the last item's getExtra5, with prepend false,
	 * and only when idle and the list is not empty.
	 */
	public void showLoadMoreFooter() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("点击加载更多");
		loadMoreRoot.setClickable(true);
		loadMoreRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageLoadTask == null && messageItems != null && !messageItems.isEmpty()) {
					messageLoadTask = new MessageBoxLoadTask(messageItems
							.getLast().getExtra5(), false, LOAD_MORE);
					messageLoadTask.execute();
				}
			}
		});

		loadMoreText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = AppHelper.dpToPx(50);
		loadMoreRoot.setLayoutParams(params);
	}

	/**
	 * Zero height and no click handling collapse the footer when there is nothing more to load.
	 */
	public void hideLoadMoreFooter() {
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = 0;
		loadMoreRoot.setClickable(false);
	}

	/**
	 * Shows the spinner at 50dp height and ignores taps while a load-more runs.
	 */
	public void showLoadingFooter() {
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = AppHelper.dpToPx(50);
		loadMoreRoot.setClickable(false);
	}

	// 读取profile的background thread of class
	private class UserProfileLoadTask extends
			AsyncTask<Void, Void, Void> {
		private NewUserProfileContent profileContent = null;

		@Override
		protected void onPreExecute() {
			loadingView2.setVisibility(View.VISIBLE);
			profileInitRoot.setVisibility(View.INVISIBLE);
			profilePager.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// 获取数据
			if (loginUser != null) {
				String userId = loginUser.getId();
				profileContent = GardatraApi.queryNewUser(userId, "", true, userId);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			loadingView2.setVisibility(View.INVISIBLE);
			if (AppHelper.handleResponse(profileContent,
					HomepageMe1Activity.this, true)) {
				profileInitRoot.setVisibility(View.VISIBLE);
				profilePager.setVisibility(View.VISIBLE);
				userProfile = profileContent.getData();
				bindUserProfile();
				startTime = System.currentTimeMillis(); // 重置时间不然进入fragment时读取到缓存中的值

				// With startTime reset first, the new adapter's tags differ from any earlier ones,
				// so instantiateItem creates fresh fragments that receive the new profile.
				pagerAdapter = new ProfilePagerAdapter(
						HomepageMe1Activity.this.getSupportFragmentManager());
				profilePager.setAdapter(pagerAdapter);
				profilePager.setOnPageChangeListener(pagerAdapter);

			}
		}
	}

	/**
	 * actionType picks the request: 1 calls cleanNotices, 2 markNoticeRead, 3 removeNotice for
	 * selectedMessagePos, and 4 readAllNotices. Types 1, 3 and 4 block the screen with a progress
	 * dialog, while 2 runs silently.
	 */
	private class MessageActionTask extends
			AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog = null;
		private int actionType = 0;
		private BaseContent response = null;

		// 消息box面板的各种action
		public MessageActionTask(int type) {
			actionType = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (actionType == 1 || actionType == 3 || actionType == 4) {
				progressDialog = new ProgressDialog(HomepageMe1Activity.this);
				progressDialog.setMessage("提交中...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		// params[0]messageId
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the message id and is read only by type 2. Types 1 to 3 return true
			// only on an "OK" status, and type 4 always returns false, with its response judged in
			// onPostExecute.
			if (actionType == 1) {
				IkanApi.cleanNotices(loginUser.getId(), loginUser.getToken());
				if (IkanApi.getLastStatus().equals("OK"))
					return true;
			} else if (actionType == 2) {
				IkanApi.markNoticeRead(params[0], loginUser.getId(),
						loginUser.getToken());
				if (IkanApi.getLastStatus().equals("OK"))
					return true;
			} else if (actionType == 3) {
				// The position is bounds-checked against the current list before the notice is
				// read.
				if (selectedMessagePos >= 0
						&& selectedMessagePos < messageItems.size()) {
					MessageBoxItemContent message = messageItems
							.get(selectedMessagePos);
					if ((message != null) && (loginUser != null)) {
						IkanApi.removeNotice(message.getMessageId(), loginUser.getId(),
								loginUser.getToken());
						if (IkanApi.getLastStatus().equals("OK"))
							return true;
					}
				}
			} else if (actionType == 4) {
				response = GardatraApi.readAllNotices(loginUser.getId(),
						loginUser.getToken());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// The dialog is closed before any result handling, including the early returns below.
			if (progressDialog != null)
				progressDialog.cancel();

			// For type 4, a response accepted by handleResponse sets every cached notice's read
			// flag to "0" and redraws the list.
			if (actionType == 4) {
				if (AppHelper.handleResponse(response,
						HomepageMe1Activity.this, false)) {
					if (messageItems != null) {
						for (int i = 0; i < messageItems.size(); i++) {
							messageItems.get(i).setReadFlag("0");
						}
						messageAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (!IkanUtils.ensureLoggedIn(HomepageMe1Activity.this)) {
					return;
				} else {
					if (actionType == 1) {
						if (success) {
							// A successful clear empties the local list and shows the empty hint.
							messageItems.clear();
							messageAdapter.notifyDataSetChanged();
							emptyHintView.setVisibility(View.VISIBLE);
							messageListView.setVisibility(View.INVISIBLE);
						} else
							IkanUtils.showToast("提交失败，请稍后重试！", 10);
					} else if (actionType == 2) {
						Log.d("MessageBox", "read_messagebox_task set = "
								+ success);
					} else if (actionType == 3) {
						if (!IkanUtils
								.ensureLoggedIn(HomepageMe1Activity.this))
							return;
						else {
							if (success) {
								boolean isUnread = messageItems.get(
										selectedMessagePos).getReadFlag().equals("1");
								// A successful delete removes the same index locally, so the list
								// matches the server without reloading.
								messageItems.remove(selectedMessagePos);
								messageAdapter.notifyDataSetChanged();
								if (messageItems.isEmpty())
									emptyHintView.setVisibility(View.VISIBLE);
							} else
								IkanUtils.showToast("删除消息失败，请稍后重试！", 10);
						}
					}
				}
			}

		}
	}

	/**
	 * Edits the signature in a 4-line box; the watcher enforces the 100-character limit, and
	 * confirming runs SignatureOrPasswordTask with type 2.
	 */
	private void showSignatureDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入新签名");
		final EditText editText = new EditText(this);
		editText.setLines(4);
		editText.setGravity(Gravity.TOP);
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// temp is the text as it stood before the edit, and the length check below uses
				// it.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				/* 调用文本输入框，回调这个函数 */
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				/* 输入长度超过限制，超过部分在光标处被删除 */
				if (temp.length() > 100) {
					IkanUtils.showToast("评论不能超过100个字", 0);
					// Deletes from one character before the selection start to the selection end,
					// then puts the text back and restores the cursor to the old start.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}
			}
		});
		builder.setView(editText);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String newSignature = editText.getText().toString();

						new SignatureOrPasswordTask(newSignature, 2, "")
								.execute();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * requestType 2 sends newText as the signature, and 4 sends oldPassword and newText to
	 * changePassword. With no profile loaded, response stays null and handleResponse decides the
	 * outcome.
	 */
	public class SignatureOrPasswordTask extends AsyncTask<Void, Void, Void> {
		private String newText = "";
		private ProgressDialog progressDialog = null;
		private BaseContent response = null;
		private int requestType = 0;
		private String oldPassword = "";

		public SignatureOrPasswordTask(String text, int type, String oldpass) {
			newText = text;
			requestType = type;
			oldPassword = oldpass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(HomepageMe1Activity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			if (userProfile != null) {
				if (requestType == 2) {
					response = GardatraApi.changeSignature(userProfile.getId(),
							userProfile.getToken(), newText);
				} else if (requestType == 4) { // 修改密码
					response = GardatraApi.changePassword(userProfile.getId(),
							oldPassword, newText);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			progressDialog.cancel();

			if (AppHelper.handleResponse(response,
							HomepageMe1Activity.this, true)) {
				if (requestType == 2) {
					IkanUtils.showToast("新签名设置成功", 10);

					// An empty signature shows the "设置签名" prompt in place of blank text, while
					// userProfile stores the empty value.
					if (newText.equals(""))
						signatureText.setText("设置签名");
					else
						signatureText.setText(newText);

					userProfile.setSignature(newText);
				} else if (requestType == 4) { // 修改密码
					IkanUtils.showToast("修改密码成功", 10);
				}
			}
		}
	}

	/**
	 * Uploads the file saveAvatar wrote at upload_avatar.jpg, not the bitmap field; the bitmap is
	 * used only afterwards for the caches and the display.
	 */
	public class AvatarUploadTask extends AsyncTask<Void, Void, Void> {
		private Bitmap avatarBitmap = null;
		private ProgressDialog progressDialog = null;
		private UpdateAvatarContent uploadResult = null;

		AvatarUploadTask(Bitmap bitmap) {
			avatarBitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(HomepageMe1Activity.this);
			progressDialog.setMessage("上传头像中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			if (userProfile != null) {
				uploadResult = GardatraApi
						.uploadAvatar(
								userProfile.getId(),
								userProfile.getToken(),
								AppHelper
										.toImageCachePath("upload_avatar.jpg"),
								"image/jpg");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			// Cleared before the result is handled so the save dialog can start another upload
			// even after a failure.
			avatarUploadTask = null;
			progressDialog.cancel();
			if (AppHelper.handleResponse(uploadResult,
					HomepageMe1Activity.this, true)) {
				// On success the bitmap replaces the cached "avatar.jpg" entry and is saved under
				// the returned file URL, so later bindUserProfile lookups by that URL find it. The
				// upload file is then renamed to avatar.jpg.
				AppCache.removeCachedBitmap("avatar.jpg", true);
				AppCache.cacheBitmap("avatar.jpg", avatarBitmap);
								
				BitmapFileCache.saveBitmap(uploadResult.getFile_url(), avatarBitmap);
				AppHelper.renameFile(
						AppHelper.toImageCachePath("upload_avatar.jpg"),
						AppHelper.toImageCachePath("avatar.jpg"));
				
				avatarImage.setImageBitmap(avatarBitmap);
				IkanUtils.showToast("新头像保存成功", 10);
			} else
				IkanUtils.showToast("头像上传失败，请检查网络", 10);
		}
	}

	/**
	 * Works like a fragment pager adapter: fragments are reused by tag, and the add, attach and
	 * detach steps of one pager update are batched into a single transaction committed in
	 * finishUpdate. There are two pages.
	 */
	public class ProfilePagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		private static final String TAG = "FragmentPagerAdapter";
		private static final boolean DEBUG_LOG = false;

		private final FragmentManager fragmentManager;
		private FragmentTransaction fragmentTransaction = null;
		private Fragment currentFragment = null;

		/**
		 * Page fragments by position, filled by createPage and used by onPageSelected and
		 * refreshPageWidths.
		 */
		private BaseTopicFragment[] pageFragments = new BaseTopicFragment[2];

		public ProfilePagerAdapter(FragmentManager fm) {

			this.fragmentManager = fm;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		/**
		 * For example, container id 100, position 1 and startTime 5000 give
		 * "android:switcher:100:1:5000".
		 */
		private String makeFragmentTag(int containerId, int position) {
			return "android:switcher:" + containerId + ":" + position + ":"
					+ startTime;// 必须在startTime决定之后。
		}

		/**
		 * Opens a transaction lazily, reattaches a fragment already registered under the tag, or
		 * creates and adds one. Every fragment other than the current one starts with its menu
		 * hidden and user-visible hint off.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (this.fragmentTransaction == null)
				this.fragmentTransaction = this.fragmentManager.beginTransaction();
			Fragment f = this.fragmentManager.findFragmentByTag(makeFragmentTag(
					container.getId(), position));
			if (f != null) {
				fragmentTransaction.attach(f);
			} else {
				f = createPage(position);
				fragmentTransaction.add(container.getId(), f,
						makeFragmentTag(container.getId(), position));
			}

			if (f != this.currentFragment) {
				f.setMenuVisibility(false);
				f.setUserVisibleHint(false);
			}

			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (this.fragmentTransaction == null) {
				this.fragmentTransaction = this.fragmentManager.beginTransaction();
			}
			// Detaching keeps the fragment in the manager, so instantiateItem can reattach it by
			// the same tag.
			this.fragmentTransaction.detach((Fragment) object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {

			Fragment f = (Fragment) object;
			// Moves the menu and user-visible flags from the old primary fragment to the new one,
			// only when the primary changes.
			if (f != this.currentFragment) {
				if (this.currentFragment != null) {
					this.currentFragment.setMenuVisibility(false);
					this.currentFragment.setUserVisibleHint(false);
				}
				if (f != null) {
					f.setMenuVisibility(true);
					f.setUserVisibleHint(true);
				}
				this.currentFragment = f;
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (this.fragmentTransaction != null) {
				// Commits allowing state loss and runs the transaction at once rather than queuing
				// it.
				this.fragmentTransaction.commitAllowingStateLoss();
				this.fragmentTransaction = null;
				this.fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept across recreation; restoreState ignores what it receives.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Passes the count to each created page other than the one showing.
		 */
		public void refreshPageWidths(int newUnreadCount) {
			for (int i = 0; i < pageFragments.length; i++) {
				BaseTopicFragment tempFragment = pageFragments[i];
				if (tempFragment != null
						&& (HomepageMe1Activity.this.profilePager.getCurrentItem() != i)) {
					tempFragment.adjustScrollPosition(newUnreadCount);
				}
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * Page 0 is also kept as avatarFragment. Both kinds get the current userProfile and this
		 * activity, and any other position returns null.
		 */
		public Fragment createPage(int position) {
			Fragment fragment = null;
			if (position == 0) {
				avatarFragment = new UserProfileHomeFragment();
				avatarFragment.setProfile(0, userProfile);
				avatarFragment.attachActivity(HomepageMe1Activity.this);
				pageFragments[position] = avatarFragment;
				fragment = avatarFragment;

			} else if (position == 1) {
				UserProfileFeedFragment feedFragment = new UserProfileFeedFragment();
				fragment = feedFragment;
				feedFragment.initProfile(1, userProfile);
				feedFragment.attachActivity(HomepageMe1Activity.this);
				pageFragments[position] = feedFragment;
			}

			return fragment;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Lets the newly shown page sync its header offset, then scrolls the strip to the
			// matching end and swaps the indicators, so swiping the pager keeps the strip in step.
			BaseTopicFragment fragment = pageFragments[position];
			if (fragment != null)
				fragment.syncHeaderOffset();

			if (position == PAGE_AVATAR) {
				middleScrollView.scrollTo(0, 0);
				avatarIndicator.setVisibility(View.VISIBLE);
				feedIndicator.setVisibility(View.GONE);
			} else if (position == PAGE_FEED) {
				int max = middleRoot.getWidth() - middleScrollView.getWidth();
				middleScrollView.scrollTo(max, 0);
				avatarIndicator.setVisibility(View.GONE);
				feedIndicator.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Requests a square 640x640 JPEG crop written to temp_avatar.jpg, with result request code 8.
	 */
	public void cropAvatar(Uri uriFile) { // 裁切图片
		Intent intent = new Intent(this, CropImage.class);
		intent.setDataAndType(uriFile, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", Uri.fromFile(new File(AppHelper
				.toImageCachePath("temp_avatar.jpg"))));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, 8);
	}

	/**
	 * Writes the cropped bitmap as JPEG at quality 75 to upload_avatar.jpg before asking for
	 * confirmation, because AvatarUploadTask reads that path and not the bitmap. Confirming starts
	 * an upload only when none is running.
	 */
	public void saveAvatar(final Bitmap bitmap) throws IOException {
		File file = new File(
				AppHelper.toImageCachePath("upload_avatar.jpg"));// 将要保存图片的路径
		file.createNewFile();

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
		try {
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("保存新头像？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								if (avatarUploadTask == null) {
									avatarUploadTask = new AvatarUploadTask(
											bitmap);
									avatarUploadTask.execute();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						}).create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is ignored for every request code.
		if (resultCode == RESULT_CANCELED){
		} else {
			// Request 6 comes from takePhoto, whose camera output is temp_avatar.jpg, and request
			// 7 from pickPhoto, whose returned Uri is used; a gallery result without data stops
			// here. Both then go to cropping.
			if ((requestCode == 6)
					|| (requestCode == 7)) {
				if (requestCode == 7) {
					if (data == null)
						return;

					avatarUri = data.getData();
				} else
					avatarUri = Uri.fromFile(new File(AppHelper
							.toImageCachePath("temp_avatar.jpg")));

				cropAvatar(avatarUri);
			} else if (requestCode == 8) {
				// Request 8 is the crop result. The image is decoded from temp_avatar.jpg, where
				// cropAvatar asked for output, and the intent data is only checked for extras.
				if (data != null && data.getExtras() != null) {
					avatarBitmap = BitmapFactory.decodeFile(AppHelper
							.toImageCachePath("temp_avatar.jpg"));
					try {
						saveAvatar(avatarBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Result code 11 is handled for any request code: it rereads the user and copies the
			// city code into the profile and the home fragment, when that fragment exists.
			if (resultCode == 11) {
				loginUser = AppCache.getCurrentUser();
				if (loginUser != null) {
					if (avatarFragment != null) {
						if (userProfile != null)
							userProfile.setCity_code(loginUser.getCity_code());

						avatarFragment.setLocation(loginUser.getCity_code());
					}
				}
			}
		}

	}

	/**
	 * Both passwords must pass isValidPassword with minimum 6; the new one is checked first. A
	 * failed check shows a toast and sends nothing. Otherwise SignatureOrPasswordTask runs with
	 * type 4.
	 */
	void showChangePasswordDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.dialog_change_password,
				null);
		final EditText oldPasswordInput = (EditText) view
				.findViewById(R.id.dialog_change_password_old);
		final EditText newPasswordInput = (EditText) view
				.findViewById(R.id.dialog_change_password_new);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改密码")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								String newPassword = newPasswordInput
										.getText().toString();
								String oldPassword = oldPasswordInput
										.getText().toString();

								if (!InputValidator.isValidPassword(newPassword, 6)) {
									AppHelper
											.showToast("新密码最少六个字符,可以是字母和数字",
													10);
									return;
								}

								if (!InputValidator.isValidPassword(oldPassword, 6)) {
									AppHelper.showToast("原密码输入错误",
											10);
									return;
								}

								new SignatureOrPasswordTask(newPassword, 4,
										oldPassword).execute();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						}).create().show();
	}

	void showAvatarPicker() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		
		View view = getLayoutInflater().inflate(R.layout.dialog_setavatar_style, null);
		// Setting the minimum width to the screen width makes the picker content fill the dialog
		// across.
		view.setMinimumWidth(width);//横向散开
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选取照片");
		
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Button btn_take_photo = (Button) view.findViewById(R.id.dialog_take_photo);
		Button btn_choose_photo = (Button) view.findViewById(R.id.dialog_choose_photo);

		btn_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button dismisses the dialog before starting the camera or gallery activity.
				dialog.dismiss();
				takePhoto();
			}
		});
		btn_choose_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				pickPhoto();
			}
		});
		dialog.show();
	}

	public void takePhoto() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera is told to write to temp_avatar.jpg, which is why request 6 in
		// onActivityResult needs no intent data.
		intent.putExtra("output", Uri.fromFile(new File(
				AppHelper.toImageCachePath("temp_avatar.jpg"))));
		startActivityForResult(intent, 6);
	}

	public void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 7);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time. "清空" (id 1) and "标记全部为已读" (id 2) appear only on the
		// message tab with at least one notice.
		menu.clear();

		if (currentTab == TAB_MESSAGE && messageItems != null
				&& messageItems.size() > 0) {
			menu.add(1, 1, 1, "清空");
			menu.add(2, 2, 2, "标记全部为已读");
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Id 1 asks for confirmation before clearing with type 1, and id 2 marks all read at once
		// with type 4. The method returns true for every item.
		if (itemId == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否清空所有系统消息?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							new MessageActionTask(1).execute();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			builder.show();
		} else if (itemId == 2) {
			new MessageActionTask(4).execute();
		}

		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed and shows the exit dialog, so it never simply finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitHelper.showExitDialog(HomepageMe1Activity.this);
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	@Override
	public void adjustScrollPosition(int unreadCount) {
		// Keeps the count for getUnreadCount and forwards it to the pages that are not showing.
		this.unreadCount = unreadCount;
		pagerAdapter.refreshPageWidths(unreadCount);
	}

	@Override
	public int getTabIndex() {
		// Reports the pager page (0 or 1), not currentTab.
		return profilePager.getCurrentItem();
	}

	public int getUnreadCount() {
		return this.unreadCount;
	}

}
