/*
 * Shows the signed-in user's own profile screen. A header holds the avatar, the signature, the
 * newest feed entry and the current channel, and sits above a two-page ViewPager of profile and
 * feed fragments. onResume starts ProfileLoadTask while userProfile is null. Its onPostExecute
 * fills the header and only then creates the pager adapter, so the fragments receive the loaded
 * profile. The header's horizontal strip and the pager are kept in step by taps, drag releases and
 * page selections. An avatar change runs camera (6) or gallery (7), then crop (8), then a saved
 * JPEG that AvatarUploadTask uploads after confirmation; signature and password edits go through
 * SubmitTask.
 */
package com.gardatra.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.NewUserProfile;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.utility.InputValidator;
import com.solmevia.utility.PageTracker;
import com.gardatra.activity.fragment.BaseFragmentActivity;
import com.gardatra.activity.fragment.BaseTopicFragment;
import com.gardatra.activity.fragment.UserProfileFeedFragment;
import com.gardatra.activity.fragment.UserProfileHomeFragment;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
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

/**
 * Exposes the pinned header view, header heights, the selected tab and scroll forwarding through
 * the BaseFragmentActivity overrides, so the hosted fragments can share one header.
 */
public class MyProfileActivityNew extends BaseFragmentActivity {

	private static final int TAB_AVATAR = 0;
	private static final int TAB_FEED = 1;
	private static final int STATE_EMPTY = 2;

	/**
	 * Sizes both the adapter's page count and its fragment array, so a new tab needs this raised
	 * and a matching branch in createFragment.
	 */
	private static final int TAB_COUNT = 2;
	private static final int PIN_OFFSET_DP = 4;

	/**
	 * Stays null until ProfileLoadTask succeeds; onResume uses that null to decide whether to
	 * load, and the avatar and signature taps check it before opening their dialogs.
	 */
	private NewUserProfile userProfile = null;
	/**
	 * Re-read from AppCache in onCreate, in onResume and on result code 11; when it is null,
	 * ProfileLoadTask makes no request and hands a null result to handleResponse.
	 */
	private UserProfile currentUser = null;
	private LinearLayout loadingView = null;
	private RelativeLayout contentRoot = null;
	private TextView titleText = null; //标题文字

	/**
	 * Holds avatar bitmaps for updateProfileViews and is passed to ImageLoader; onDestroy calls
	 * its finalize.
	 */
	private BitmapFileCache imageCache = new BitmapFileCache();

	private LinearLayout pinnedView = null; //置于滚动顶部的header
	
	private ViewPager viewPager;
	private ProfilePagerAdapter pagerAdapter = null;
	private HorizontalScrollView middleScroll = null;
	private RelativeLayout avatarRoot = null; //头像部分
	private RelativeLayout feedRoot = null; //评论部分
	private ImageView avatarImage = null;
	private TextView signatureText = null;
	private TextView avatarChangeText = null;
	private LinearLayout middleRoot = null; //中间头像+feed部分
	private RelativeLayout signatureRoot = null;
	private RelativeLayout channelRoot = null;
	private TextView channelText = null; //您正在看的频道
	private ImageView avatarIndicator = null; //头像的下划线指示
	private ImageView feedIndicator = null;  //评论的下划线指示
	private TextView feedContent = null;
	private TextView feedAction = null;
	private TextView feedTime = null;

	/**
	 * Static, so the values are shared by every instance of this screen. avatarHeight is set in
	 * initViews and grows in updateProfileViews when the channel row is shown; pinnedHeight is
	 * avatarHeight minus 38dp and stays 0 until the profile has loaded.
	 */
	static private int pinnedHeight = 0;
	static private int avatarHeight = 0; //含标签在内，头像+标签的高度
	/**
	 * Goes into every fragment tag built by makeFragmentTag, so an instance created in a different
	 * millisecond gets different tags and findFragmentByTag does not match fragments tagged by
	 * another instance.
	 */
	private long startTime = 0;
	
	/**
	 * Written only by adjustScrollPosition and read through getCurrentPage; it starts at the
	 * avatar tab.
	 */
	private int currentPage = TAB_AVATAR;

	/**
	 * Set in createFragment(0); onActivityResult pushes a changed city code into it only when it
	 * exists.
	 */
	UserProfileHomeFragment profileFragment = null;
	public Uri pendingUri = null; //刚拾取的图片，等待剪切
	public Bitmap pendingBitmap = null;
	/**
	 * Non-null while an upload runs. The confirm button starts a new upload only when this is
	 * null, and onPostExecute clears it whatever the outcome.
	 */
	private AvatarUploadTask avatarUploadTask = null;
	
	/**
	 * Returns 0 until updateProfileViews has computed the pinned height.
	 */
	@Override
	public int getHeaderHeight() {
		return pinnedHeight;
	}

	/**
	 * Height of the avatar panel, plus the channel row once updateProfileViews has added it.
	 */
	@Override
	public int getEmptyHeight() {
		return MyProfileActivityNew.avatarHeight;
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startTime = System.currentTimeMillis(); //用于生成fragment tag
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		currentUser = AppCache.getCurrentUser();
		setContentView(com.solmevia.ui.R.layout.gardatra_main_me_new);

		// Only binds views and listeners here; profile data arrives later through onResume and
		// ProfileLoadTask.
		initViews();
	}

	/**
	 * Finds the title bar, header and pager views, attaches the tap and swipe handlers, and sizes
	 * the avatar and feed panels. It must run before onResume, because ProfileLoadTask toggles
	 * loadingView and contentRoot.
	 */
	private void initViews() {
		//titlebar按钮
		RelativeLayout titlebarLeft = (RelativeLayout) this.findViewById(com.solmevia.ui.R.id.gardatra_second_titlebar3_leftbutton);
		titlebarLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyProfileActivityNew.this.finish();
			}
		});
		ImageView msgIndicatorImage = (ImageView)findViewById(com.solmevia.ui.R.id.gardatra_second_titlebar3_rightbutton_image);
		msgIndicatorImage.setImageResource(com.solmevia.ui.R.drawable.android_common_pop_icon_mail_normal);

		RelativeLayout titlebarRight = (RelativeLayout) this.findViewById(com.solmevia.ui.R.id.gardatra_second_titlebar3_rightbutton);
		// The right title button is hidden even though its icon is set just above.
		titlebarRight.setVisibility(View.INVISIBLE);
		titleText = (TextView)this.findViewById(com.solmevia.ui.R.id.gardatra_second_titlebar3_title);
		titleText.setText("个人中心");

		loadingView = (LinearLayout) findViewById(com.solmevia.ui.R.id.wait_loading2); //等待正在加载画面
		// Hidden until ProfileLoadTask.onPreExecute shows it.
		loadingView.setVisibility(View.GONE);
		contentRoot = (RelativeLayout) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_init_root);

		channelRoot = (RelativeLayout) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_top);
		channelText = (TextView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_program_name);
		middleScroll = (HorizontalScrollView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_scrolllayout);
		avatarIndicator = (ImageView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_avatar_indicate);
		feedIndicator = (ImageView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_feed_indicate);
		feedIndicator.setVisibility(View.GONE);
		feedContent = (TextView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_feed_content);
		feedAction = (TextView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_feed_action);
		feedTime = (TextView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_feed_time);
		avatarImage = (ImageView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_avatar);
		avatarChangeText = (TextView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_avatar_change_text);
		avatarChangeText.setVisibility(View.VISIBLE);
		signatureText = (TextView) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_signature);
		signatureRoot = (RelativeLayout) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_signature_root);
		// On page 0 a tap edits the signature, but only once the profile has loaded; on page 1 it
		// brings the pager and the strip back to the avatar side.
		signatureRoot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (viewPager.getCurrentItem() == 0) {
					if (userProfile != null) {
						showSignatureDialog();
					}
				}
				else {
					showAvatarPage();
					middleScroll.scrollTo(0, 0);
				}
			}
		});

		avatarRoot = (RelativeLayout) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_avatar_root);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)avatarRoot.getLayoutParams();
		// The panel is two thirds of the width from calcWidthMinus and 0.81 of that tall. For
		// example, 720 gives width 479 (from 479.52) and height 387 (from 387.99), both truncated
		// by the int casts.
		layoutParams.width = (int)(AppHelper.calcWidthMinus(this, 0) * 0.666f);
		layoutParams.height = (int) (layoutParams.width * 0.81f); //0.9 * 0.9
		// Also reused below as the feed panel height, so both panels in the strip are the same
		// height.
		avatarHeight = layoutParams.height;
		avatarRoot.setLayoutParams(layoutParams);
		// Same page rule as the signature tap, but page 0 opens the photo picker instead.
		avatarRoot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (viewPager.getCurrentItem() == 0) {
					if (userProfile != null) {
						showAvatarPickDialog();
					}
				}
				else {
					showAvatarPage();
					middleScroll.scrollTo(0, 0);
				}
			}
		});

		feedRoot = (RelativeLayout) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_feed_root);
		layoutParams = (LinearLayout.LayoutParams)feedRoot.getLayoutParams();
		// The feed panel is nearly screen-wide, so middleRoot ends up wider than middleScroll and
		// the strip has room to slide.
		layoutParams.width = AppHelper.calcWidthMinus(this, 92);
		layoutParams.height = avatarHeight;
		feedRoot.setLayoutParams(layoutParams);
		feedRoot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// maxOffset is the right-most scroll position, where the feed panel is fully in
				// view.
				int maxOffset = middleRoot.getWidth() - middleScroll.getWidth();
				showFeedPage();
				middleScroll.scrollTo(maxOffset, 0);
			}
		});
		
		//手势过度，即使已经无法滑动
		middleScroll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int scrollX = middleScroll.getScrollX();
					int maxOffset = middleRoot.getWidth() - middleScroll.getWidth();
					float threshold = maxOffset * 0.5f;
					// A release exactly on the threshold is not greater than it, so it goes back
					// to the avatar side.
					if (scrollX != 0 && scrollX != maxOffset) {
						if (scrollX > threshold) {
							middleScroll.scrollTo(maxOffset, 0);
							showFeedPage();
						}
						else {
							middleScroll.scrollTo(0, 0);
							showAvatarPage();
						}
					}
					else { //手势过渡
						// Already at an end, so no scroll is needed; only the pager page and the
						// indicators are synced.
						if (scrollX == 0) {
							showAvatarPage();
						}
						else {
							showFeedPage();
						}
					}
				}
				return false;
			}
		});

		// Bound after the listeners that read them, which is fine because those listeners only
		// read them when a touch happens.
		middleRoot = (LinearLayout) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_middle_root);

		pinnedView = (LinearLayout) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_pinned_view);
		viewPager = (ViewPager) findViewById(com.solmevia.ui.R.id.gardatra_user_profile_pager);		
	}

	/**
	 * Acts only when page 0 is showing, so repeated calls do nothing. onPageSelected sets the same
	 * indicators again once the page changes.
	 */
	private void showFeedPage() {
		if (viewPager.getCurrentItem() == 0) {
			viewPager.setCurrentItem(1, true);
			avatarIndicator.setVisibility(View.GONE);
			feedIndicator.setVisibility(View.VISIBLE);
		}
	}

	private void showAvatarPage() {
		if (viewPager.getCurrentItem() == 1) {
			viewPager.setCurrentItem(0, true);
			avatarIndicator.setVisibility(View.VISIBLE);
			feedIndicator.setVisibility(View.GONE);
		}
	}

	//分析feed,得到摘要(要显示的两条)
	private FeedSummary buildFeedSummary(FeedContent feed) {
		FeedSummary summary = new FeedSummary();

		if (feed != null) {
			if (feed.getType().equals("watch")) {
				if (!feed.getParams().getChannel_id().equals("")) {
					summary.text = "在看 " + feed.getParams().getChannel_name() + " 直播";
				}
				else {
					summary.text = "在看 " + feed.getParams().getProgram_name() + ":";
					summary.detail = feed.getParams().getItem_title();
				}
			}
			else if (feed.getType().equals("order")) {
				summary.text = "预约了 " + feed.getParams().getProgram_name();
			}
			else if (feed.getType().equals("vote_up")) {
				summary.text = "觉得 " + feed.getParams().getNickname()
						+ " 在" + feed.getParams().getProgram_name() + "的评论很赞!";
			}
			else if (feed.getType().equals("post_review")) { //发表评论
				if (feed.getParams() != null) {
					// A non-empty star level picks the label: "vote_up" gives like, "vote_down"
					// gives dislike, and any other value gives the third label. The comment body
					// is then appended to text after a colon, so detail stays "".
					if (!feed.getParams().getStar_level().equals("")) { //有may be/like...
						if (feed.getParams().getStar_level().equals("vote_up")) {
							summary.text = "喜欢 " + feed.getParams().getProgram_name();
						}
						else if (feed.getParams().getStar_level().equals("vote_down")) {
							summary.text = "不喜欢 " + feed.getParams().getProgram_name();
						}
						else {
							summary.text = "不适合 " + feed.getParams().getProgram_name();
						}
						if (feed.getContent() != null && !feed.getContent().equals("")) {
							summary.text += ":";
							summary.text += feed.getContent(); //评论内容
						}
					}
					else {
						summary.text = "评论了 " + feed.getParams().getProgram_name() + ":";
						summary.detail = feed.getContent();
					}
				}
			}
			else if (feed.getType().equals("post_comment")) {
				summary.text = "回复了 " + feed.getParams().getNickname()
						+ " 在" + feed.getParams().getProgram_name() + "的评论:";
				summary.detail = feed.getContent();
			}
			else if (feed.getType().equals("add_friend")) {
				summary.text = "关注了 " + feed.getParams().getNickname();
			}
			else if (feed.getType().equals("change_avatar")) {
				summary.text = feed.getContent();
			}
			else if (feed.getType().equals("change_signature")) {
				summary.text = feed.getContent() + ":";
				summary.detail = feed.getParams().getSignature();
			}
		}
		return summary;
	}

	/**
	 * Fills the header from userProfile and does nothing while it is null. Only the first feed
	 * entry is summarised, and feedContent is hidden when the summary has no detail.
	 */
	private void updateProfileViews() {
		if (userProfile != null) {
			if (userProfile.getFeeds() != null && !userProfile.getFeeds().isEmpty()) {
				FeedSummary summary = buildFeedSummary(userProfile.getFeeds().get(0));
				feedAction.setText(summary.text);
				if (summary.detail == null || summary.detail.equals("")) {
					feedContent.setVisibility(View.GONE);
				}
				else {
					feedContent.setText(summary.detail);
				}
				feedTime.setText(userProfile.getFeeds().get(0).getCreated());
			}

			//显示当前频道
			if (userProfile.getIn_channel() != null && !userProfile.getIn_channel().getProgram_name().equals("")) {
				channelRoot.setVisibility(View.VISIBLE);
				channelRoot.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (userProfile.getIn_channel() != null && !userProfile.getIn_channel().getPlay_id().equals("")) {
							AppHelper.openProgramDetail(MyProfileActivityNew.this, userProfile.getIn_channel().getPlay_id(), userProfile.getIn_channel().getProgram_name());
						}
					}
				});
				channelText.setText("正在看《" + userProfile.getIn_channel().getProgram_name() + "》");
				// Adds the channel row's 45dp to the shared header height; both branches then make
				// pinnedHeight the height minus the 38dp tab bar. For example, with avatarHeight
				// 387 and dpToPx returning 90 and 76, the result is 477 and pinnedHeight is 401.
				MyProfileActivityNew.avatarHeight += AppHelper.dpToPx(45.0f); //加上channelRoot的高度
				MyProfileActivityNew.pinnedHeight = MyProfileActivityNew.avatarHeight - AppHelper.dpToPx(38.0f); //减去标签高度
			}
			else {
				channelRoot.setVisibility(View.GONE);
				MyProfileActivityNew.pinnedHeight = MyProfileActivityNew.avatarHeight - AppHelper.dpToPx(38.0f); //减去标签高度
			}

			// Shows the cached bitmap, or the null-avatar bitmap, at once; then it hands the
			// large-image URL, the cached bitmap and the cache to ImageLoader.
			Bitmap bitmap = imageCache.getBitmap(userProfile.getAvatar());
			if (bitmap != null) {
				avatarImage.setImageBitmap(bitmap);
			}
			else {
				avatarImage.setImageBitmap(AppCache.getAvatarNullBitmap());
			}
			ImageLoader.getInstance().display(AppHelper.toLargeImageUrl(userProfile.getAvatar()), avatarImage, imageCache.getBitmap(userProfile.getAvatar()), imageCache);

			signatureText.setText(userProfile.getSignature());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Loads only while userProfile is null, so coming back from the camera, the cropper or a
	 * dialog does not reload the profile.
	 */
	@Override
	public void onResume() {
		currentUser = AppCache.getCurrentUser();
		if (userProfile == null) {
			new ProfileLoadTask().execute();
		}
		super.onResume();
		PageTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageCache.finalize();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public View getHeaderView() {
		return pinnedView;
	}

	/**
	 * Records the page and forwards it to every fragment except the visible one. This needs
	 * pagerAdapter, which exists only after ProfileLoadTask has succeeded.
	 */
	@Override
	public void adjustScrollPosition(int page) {
		currentPage = page;
		pagerAdapter.notifyFragments(page);		
	}

	@Override
	public int getTabIndex() {
		return viewPager.getCurrentItem();
	}

	/**
	 * Opens CropImage for a square 640x640 JPEG cut of the picked image, written to
	 * temp_avatar.jpg in the image cache. That is the same file the camera writes to, so for
	 * photos the crop output replaces its source.
	 */
	public void startCrop(Uri uri) {
		Intent intent = new Intent(this, CropImage.class);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX/outputY give the final size of the bitmap, aspect ratio being set
		// by aspectX/aspectY
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);

		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true); //防止图片过小导致放大失败
		File file = new File(AppHelper.toImageCachePath("temp_avatar.jpg"));
		Uri uri2 = Uri.fromFile(file);
		intent.putExtra("output", uri2);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// Request code 8 marks the crop result in onActivityResult.
		startActivityForResult(intent, 8);
	}

	/**
	 * Writes the cropped bitmap as a quality-75 JPEG to upload_avatar.jpg, the path that
	 * AvatarUploadTask uploads, and then asks for confirmation. The upload starts only on the
	 * positive button and only when none is running; cancelling leaves the file in place.
	 */
	public void saveAvatar(final Bitmap bitmap) throws IOException {
		File file = new File(AppHelper.toImageCachePath("upload_avatar.jpg"));
		file.createNewFile();
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} 
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
		try {
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("保存新头像？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (avatarUploadTask == null) {
					avatarUploadTask = new AvatarUploadTask(bitmap);
					avatarUploadTask.execute();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled result is ignored for every request code, including the result-code-11
		// branch below.
		if (resultCode != RESULT_CANCELED) {
			// Gallery (7) and camera (6) both lead to the cropper. The gallery gives its URI in
			// the intent data, while the camera result is read from the file path takePhoto
			// supplied.
			if (requestCode == 7 || requestCode == 6) {
				if (requestCode == 7){
					if (intent == null) {
						return;
					}
					pendingUri = intent.getData();
				}
				else {//必须先指定输出路径，否则intent.getData()会返回空
					pendingUri = Uri.fromFile(new File(AppHelper.toImageCachePath("temp_avatar.jpg")));
				}
				startCrop(pendingUri);
			}
			else if (requestCode == 8) {
				Bundle extras = null;
				if (intent != null) {
					extras = intent.getExtras();
				}
				if (extras != null) {
					pendingBitmap = BitmapFactory.decodeFile(AppHelper.toImageCachePath("temp_avatar.jpg"));
					try {
						saveAvatar(pendingBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// This is checked after and apart from the request code. The refreshed city code is
			// copied into userProfile and pushed to the home fragment, but only when that fragment
			// has been created.
			if (resultCode == 11) { //用户信息有改变(可能是定位)
				//更新currentUser
				currentUser = AppCache.getCurrentUser();
				if (currentUser != null) {
					if (profileFragment != null) {
						if (userProfile != null) {
							userProfile.setCity_code(currentUser.getCity_code());
						}
						profileFragment.setLocation(currentUser.getCity_code());
					}
				}
			}
		}
	}

	/**
	 * Serves fragments to the ViewPager, as FragmentPagerAdapter does. instantiateItem and
	 * destroyItem add to one batched transaction that finishUpdate commits. Pages are detached
	 * rather than removed, so they stay in the manager and are found again by tag. As the page
	 * listener it also keeps the header strip and indicators in step with swipes.
	 */
	public class ProfilePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		private static final String TAG = "FragmentPagerAdapter";
		private static final boolean DEBUG = false;

		/**
		 * Indexed by page position and filled in createFragment; notifyFragments and
		 * onPageSelected skip empty slots.
		 */
		private BaseTopicFragment fragments[] = new BaseTopicFragment[TAB_COUNT];
		private FragmentTransaction fragmentTransaction = null;
		private Fragment currentFragment = null;

		private final FragmentManager fragmentManager;

		public ProfilePagerAdapter(FragmentManager fm) {
			fragmentManager = fm;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The transaction is opened lazily and shared by every instantiate and destroy call
			// until finishUpdate commits it.
			if (fragmentTransaction == null) {
				fragmentTransaction = fragmentManager.beginTransaction();
			}

			// Do we already have this fragment?
			String name = makeFragmentTag(container.getId(), position);
			Fragment fragment = fragmentManager.findFragmentByTag(name);
			if (fragment != null) {
				fragmentTransaction.attach(fragment);
			} else {
				fragment = createFragment(position);
				fragmentTransaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), position));            
			}
			// Pages other than the current one get their menu and user-visible hint turned off
			// until setPrimaryItem picks them.
			if (fragment != currentFragment) {
				fragment.setMenuVisibility(false);
				fragment.setUserVisibleHint(false);
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (fragmentTransaction == null) {
				fragmentTransaction = fragmentManager.beginTransaction();
			}
			// Detach keeps the fragment in the manager, so a later instantiateItem finds it by tag
			// and re-attaches it instead of creating it again.
			fragmentTransaction.detach((Fragment)object);

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment)object;
			if (fragment != currentFragment) {
				if (currentFragment != null) {
					currentFragment.setMenuVisibility(false);
					currentFragment.setUserVisibleHint(false);
				}
				if (fragment != null) {
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				currentFragment = fragment;
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// commitAllowingStateLoss does not throw when the activity state is already saved.
			// Running the pending transactions right away builds the fragment views before the
			// pager checks them with isViewFromObject.
			if (fragmentTransaction != null) {
				fragmentTransaction.commitAllowingStateLoss();
				fragmentTransaction = null;
				fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {    	
			return ((Fragment)object).getView() == view;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * For container 2131, position 1 and startTime 1000 this gives
		 * "android:switcher:2131:1:1000".
		 */
		private String makeFragmentTag(int viewId, int id) {
			return "android:switcher:" + viewId + ":" + id + ":" + startTime;
		}

		/**
		 * The fragment at the current pager item is skipped, since it is the one whose scroll is
		 * being passed on.
		 */
		public void notifyFragments(int page) {
			for (int i = 0; i < fragments.length; i++) {
				BaseTopicFragment fragment = fragments[i];
				if (fragment != null) {
					if (viewPager.getCurrentItem() != i) {
						fragment.adjustScrollPosition(page);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}

		/**
		 * Position 0 builds the home fragment and position 1 the feed fragment; any other index
		 * returns null. Both receive the userProfile held at creation time and this activity, and
		 * are stored in fragments.
		 */
		public Fragment createFragment(int i) {
			BaseTopicFragment fragment = null;
			if (i == 0) {
				profileFragment = new UserProfileHomeFragment();
				profileFragment.setProfile(i, userProfile);
				profileFragment.attachActivity(MyProfileActivityNew.this);
				fragments[i] = profileFragment;
				fragment = profileFragment;
			}
			else if (i == 1) {
				UserProfileFeedFragment feedFragment = new UserProfileFeedFragment();
				fragment = feedFragment;
				feedFragment.initProfile(i, userProfile);
				feedFragment.attachActivity(MyProfileActivityNew.this);
				fragments[i] = fragment;
			}
			return fragment;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			BaseTopicFragment fragment = fragments[position];
			if (fragment != null) {
				fragment.syncHeaderOffset();
			}
			if (position == 0) {
				middleScroll.scrollTo(0, 0);
				avatarIndicator.setVisibility(View.VISIBLE);
				feedIndicator.setVisibility(View.GONE);
			}
			else if (position == 1) {
				int maxOffset = middleRoot.getWidth() - middleScroll.getWidth();
				middleScroll.scrollTo(maxOffset, 0);
				avatarIndicator.setVisibility(View.GONE);
				feedIndicator.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Hides the content behind the loading view and fetches the current user's profile on a
	 * background thread. On a good response it fills the header and builds the pager; otherwise it
	 * schedules the activity to finish.
	 */
	private class ProfileLoadTask extends AsyncTask<Void, Void, Void> {

		private NewUserProfileContent profileResult = null;

		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
			contentRoot.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... commits) {
			if (currentUser != null) {
				String currentUserId = currentUser.getId();
				profileResult = GardatraApi.queryNewUser(currentUserId, "", true, currentUserId);				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (AppHelper.handleResponse(profileResult, MyProfileActivityNew.this, true)) {
				loadingView.setVisibility(View.INVISIBLE);
				contentRoot.setVisibility(View.VISIBLE);

				userProfile = profileResult.getData();
				updateProfileViews();

				// The adapter is created only after userProfile is set, because createFragment
				// passes userProfile into each fragment.
				pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				viewPager.setOnPageChangeListener(pagerAdapter);
			}
			else {
				IKanApplication.scheduleFinish(MyProfileActivityNew.this);
			}
		}
	}

	/**
	 * Uploads upload_avatar.jpg with the profile id and token behind a progress dialog that cannot
	 * be cancelled. On success it refreshes the avatar caches and the header image.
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
			progressDialog = new ProgressDialog(MyProfileActivityNew.this);
			progressDialog.setMessage("上传头像中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (userProfile != null) {
				uploadResult = GardatraApi.uploadAvatar(userProfile.getId(),
						userProfile.getToken(),
						AppHelper.toImageCachePath("upload_avatar.jpg"),
						"image/jpg");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared before the result is checked, so a new upload can start after either a
			// success or a failure.
			avatarUploadTask = null;
			progressDialog.cancel();
			if (AppHelper.handleResponse(uploadResult, MyProfileActivityNew.this, true)) {
				// Replaces the avatar in AppCache, stores the bitmap in BitmapFileCache under the
				// URL the server returned, and renames the upload file to avatar.jpg.
				AppCache.removeCachedBitmap("avatar.jpg", true);
				AppCache.cacheBitmap("avatar.jpg", avatarBitmap);
				BitmapFileCache.saveBitmap(uploadResult.getFile_url(), avatarBitmap);
				AppHelper.renameFile(AppHelper.toImageCachePath("upload_avatar.jpg"),
						AppHelper.toImageCachePath("avatar.jpg")); //同步缓存
				avatarImage.setImageBitmap(avatarBitmap);
				IkanUtils.showToast("新头像保存成功", 10);
			}
			else {
				IkanUtils.showToast("头像上传失败，请检查网络", 10);
			}
		}
	}

	/**
	 * Sends either a signature change (mode 2) or a password change (mode 4, the only mode that
	 * uses oldPassword). Any other mode sends nothing and leaves result null.
	 */
	public class SubmitTask extends AsyncTask<Void, Void, Void> {

		private String value = "";
		private ProgressDialog progressDialog = null;
		private BaseContent result = null;  
		private int mode = 0;
		private String oldPassword = "";

		public SubmitTask(String value, int mode, String oldPassword) {
			this.value = value;
			this.mode = mode;
			this.oldPassword = oldPassword;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MyProfileActivityNew.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... commits) {
			if (userProfile != null) {
				if (mode == 2) {
					result = GardatraApi.changeSignature(userProfile.getId(), userProfile.getToken(), value);
				}
				else if (mode == 4) {
					result = GardatraApi.changePassword(userProfile.getId(), oldPassword, value);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			if (AppHelper.handleResponse(this.result, MyProfileActivityNew.this, true)) {
				if (mode == 2) {
					IkanUtils.showToast("新签名设置成功", 10);
					// An empty value clears the signature; the view then shows a "set signature"
					// prompt while the stored signature becomes "".
					if (value.equals("")) { //删除签名
						signatureText.setText("设置签名");
					}
					else {
						signatureText.setText(value);
					}
					userProfile.setSignature(value);
				}
				else if (mode == 4) { //密码修改
					IkanUtils.showToast("修改密码成功", 10);
				}
			}
		}
	}

	/**
	 * Opens a four-line text dialog and submits its text as a mode-2 SubmitTask; submitting an
	 * empty text clears the signature.
	 */
	private void showSignatureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入新签名");
		final EditText signatureEdit = new EditText(this);
		signatureEdit.setLines(4);
		signatureEdit.setGravity(Gravity.TOP);
		signatureEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence beforeText;
			private int start;
			private int end;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeText = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				start = signatureEdit.getSelectionStart();
				end = signatureEdit.getSelectionEnd();
				// Once the text tracked before the edit is longer than 100, it shows a toast,
				// deletes the character before the cursor, puts the text back and restores the
				// cursor.
				if (beforeText.length() > 100) {
					IkanUtils.showToast("评论不能超过100个字", 0);
					s.delete(start - 1, end);
					int tmp = start;
					signatureEdit.setText(s);
					signatureEdit.setSelection(tmp);
				}
			}
		});

		builder.setView(signatureEdit);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = signatureEdit.getText().toString();
				new SubmitTask(value, 2, "").execute();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}

	/**
	 * Both the new and the old password must be at least six characters before anything is sent;
	 * the old password is checked here only for its length.
	 */
	void showChangePasswordDialog() {
		View passwordView = LayoutInflater.from(this).inflate(com.solmevia.ui.R.layout.dialog_change_password, null);
		final EditText passwordOldEdit = (EditText)passwordView.findViewById(com.solmevia.ui.R.id.dialog_change_password_old);
		final EditText passwordNewEdit = (EditText)passwordView.findViewById(com.solmevia.ui.R.id.dialog_change_password_new);
		new AlertDialog.Builder(this).setTitle("修改密码").setView(passwordView).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (!InputValidator.checkMinLength(passwordNewEdit.getText().toString(), 6)) {
					AppHelper.showToast("新密码最少六个字符,可以是字母和数字", 10);
					return;
				}
				if (!InputValidator.checkMinLength(passwordOldEdit.getText().toString(), 6)) {
					AppHelper.showToast("原密码输入错误", 10);
					return;
				}
				new SubmitTask(passwordNewEdit.getText().toString(), 4, passwordOldEdit.getText().toString()).execute();
			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	/**
	 * Shows a screen-wide dialog with two choices; each one dismisses the dialog first and then
	 * starts the camera (code 6) or the gallery picker (code 7).
	 */
	void showAvatarPickDialog() {
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		final int screenWidth = displaysMetrics.widthPixels;
		View root = getLayoutInflater().inflate(com.solmevia.ui.R.layout.dialog_setavatar_style, null);
		root.setMinimumWidth(screenWidth);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选取照片");
		builder.setView(root);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Button button = (Button)root.findViewById(com.solmevia.ui.R.id.dialog_take_photo);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				takePhoto();
			}
		});
		button = (Button)root.findViewById(com.solmevia.ui.R.id.dialog_choose_photo);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				choosePhoto();
			}
		});
		dialog.show();
	}

	/**
	 * The camera writes straight to temp_avatar.jpg, which is why onActivityResult rebuilds the
	 * URI from that path instead of reading the intent data.
	 */
	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(AppHelper.toImageCachePath("temp_avatar.jpg"));
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); //拍照结果写入该文件
		startActivityForResult(intent,6);
	}

	/**
	 * Asks for any openable image; the chosen URI comes back as the intent data under request code
	 * 7.
	 */
	public void choosePhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 7);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.FIRST, 1, Menu.FIRST, "修改密码"); //id为1时是修改密码
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			showChangePasswordDialog();			
		}
		super.onOptionsItemSelected(item);
		return true;
	}
	
	/**
	 * Both fields start at "", but buildFeedSummary can put a null content or title into detail,
	 * which is why updateProfileViews checks detail for null as well as for empty.
	 */
	public class FeedSummary {
		public String text = "";
		public String detail = "";
	}
}
