/*
 * Shows the profile header and recent posts of one bound microblog account, Sina or Tencent,
 * chosen by the WEIBO_TYPE extra, and offers unbinding when opened from the personal center.
 * onCreate reads the labels and credentials from the Intent, builds the views, then starts
 * LoadWeiboTask. That task fetches the timeline, plus the user info for Tencent, on a worker
 * thread into activity fields. On completion it attaches the header, installs WeiboListAdapter,
 * which reads those same fields for every row, and fills in the header; if the results are
 * unusable the activity schedules its own finish. Unbinding runs from a confirm dialog through
 * UnbindWeiboTask and removeWeiboToken, then clears the cached user's binding fields and saves
 * them.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.auth.SinaWeiboOAuth;
import com.solmevia.auth.TencentOAuth2;
import com.solmevia.auth.TencentWeiboOAuth;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.SinaWeiboListContent;
import com.gardatra.content.SinaWeiboListContent.SinaWeiboContent;
import com.gardatra.content.SinaWeiboUID;
import com.gardatra.content.SinaWeiboUserInfo;
import com.gardatra.content.TencentWeiboContent;
import com.gardatra.content.TencentWeiboListContent;
import com.gardatra.content.TencentWeiboUserInfo;
import com.gardatra.custom.ScanImageDialog;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class GardatraUserWeiboActivity extends Activity {

	/**
	 * Type codes compared against the WEIBO_TYPE extra; any other value, including the default -1,
	 * makes LoadWeiboTask report failure so the activity schedules its finish.
	 */
	private static final int WEIBO_TYPE_TENCENT = 1;
	private static final int WEIBO_TYPE_SINA = 2;

	ListView listView = null;
	ImageView avatarView = null;
	TextView nameText = null;
	TextView focusText = null;
	TextView focusNum = null;
	TextView fansText = null;
	TextView fansNum = null;
	TextView weiboText = null;
	TextView weiboNum = null;
	TextView infoText = null;
	TextView fromText = null;
	TextView titleText = null;
	/**
	 * Inflated separately from the content view and only added to the list as its header once
	 * loading succeeds; the avatar, name, count and info views all live inside it.
	 */
	View headerView = null;
	LinearLayout loadingView = null;
	RelativeLayout leftButton = null;
	RelativeLayout rightButton = null;
	TextView rightButtonName = null;
	
	/**
	 * Credentials taken from the Intent; only the pair matching weiboType is filled, the other
	 * pair stays null.
	 */
	String tencentAccessToken = null;
	String tencentAccessSecret = null;
	String sinaAccessToken = null;
	String sinaAccessSecret = null;
	/**
	 * Starts as the SINA_UID extra and may be replaced in the background task when it is empty.
	 */
	String sinaUid = null;
	String pendingText = null;
	String userName = null;
	String userId = null;
	String weiboVersion = null;
	int weiboType = -1;
	/**
	 * Maps month abbreviations to two-digit numbers; filled by initMonthMap in onCreate, before
	 * formatSinaTime can be called from the adapter.
	 */
	Map<String, String> monthNumbers = new HashMap<String, String>();

	/**
	 * Written by LoadWeiboTask on its worker thread and read on the UI thread by onLoaded and the
	 * adapter; they stay null until the task has returned.
	 */
	SinaWeiboListContent sinaTimeline = null;
	SinaWeiboUID sinaUidInfo = null;

	TencentWeiboListContent tencentTimeline = null;
	TencentWeiboUserInfo tencentUserInfo = null;

	public LayoutInflater inflater;
	/**
	 * Shared by every ImageLoader.display call and by the click handlers, which look bitmaps up
	 * again by the same URL string that was passed to display.
	 */
	private BitmapFileCache bitmapCache = new BitmapFileCache();

	/**
	 * Holds the running load task; set once in onCreate and cleared again when the type is
	 * unknown.
	 */
	private LoadWeiboTask loadTask = null;
	private WeiboListAdapter adapter = null;

	ScanImageDialog imageViewer = null;
	
	/**
	 * Decides in initViews whether the unbind button is shown at all.
	 */
	private boolean fromPersonCenter = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(this.getApplicationContext());
		setContentView(R.layout.gardatra_user_weibo_activity);

		Intent intent = this.getIntent();
		weiboType = intent.getIntExtra("WEIBO_TYPE", -1);
		userName = intent.getStringExtra("USER_NAME");
		userId = intent.getStringExtra("USER_ID");
		weiboVersion = intent.getStringExtra("WEIBO_VERSION"); //腾讯微博接口版本，"2.0"时使用OAuth2接口
		
		// Must be read before initViews, which uses it to set the unbind button's visibility;
		// likewise inflater must be set first because initViews inflates the header with it.
		fromPersonCenter = intent.getBooleanExtra("INTENT_FROM_PERSON_CENTER_KEY", false);

		inflater = this.getLayoutInflater();
		initViews();
		initMonthMap();

		// Each service gets its own title suffix and count labels; with an unknown type the labels
		// keep their layout defaults and all credentials stay null.
		if (weiboType == WEIBO_TYPE_SINA) {
			sinaUid = intent.getStringExtra("SINA_UID");
			sinaAccessToken = intent
					.getStringExtra("SINA_ACCESS_TOKEN");
			sinaAccessSecret = intent
					.getStringExtra("SINA_ACCESS_SECRET");
			titleText.setText(userName + "的新浪微博");
			weiboText.setText("微博");
			fansText.setText("粉丝");
			focusText.setText("关注");
		} else if (weiboType == WEIBO_TYPE_TENCENT) {
			tencentAccessToken = intent.getStringExtra("TENCENT_ACCESS_TOKEN");
			tencentAccessSecret = intent.getStringExtra("TENCENT_ACCESS_SECRET");
			titleText.setText(userName + "的腾讯微博");
			weiboText.setText("广播");
			fansText.setText("听众");
			focusText.setText("收听");
		}

		// loadTask is null for a fresh instance, so the load starts exactly once per onCreate.
		if (loadTask == null) {
			loadTask = new LoadWeiboTask(weiboType);
			loadTask.execute();
		}
	}

	/**
	 * PageTracker gets matching pause and resume calls for this screen.
	 */
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		PageTracker.onResume(this);
	}
	/**
	 * Header widgets are looked up in headerView rather than the activity layout, because the
	 * header is inflated on its own with no parent until it is added to the list.
	 */
	public void initViews() {
		headerView = inflater.inflate(R.layout.gardatra_user_weibo_head, null);

		titleText = (TextView) this
				.findViewById(R.id.gardatra_second_titlebar2_title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		listView = (ListView) this.findViewById(R.id.user_weibo_list);
		avatarView = (ImageView) headerView
				.findViewById(R.id.userinfo_portrait);
		nameText = (TextView) headerView.findViewById(R.id.userinfo_name);
		focusText = (TextView) headerView.findViewById(R.id.focus_text);
		focusNum = (TextView) headerView.findViewById(R.id.focus_num);
		fansText = (TextView) headerView.findViewById(R.id.fans_text);
		fansNum = (TextView) headerView.findViewById(R.id.fans_num);
		weiboText = (TextView) headerView.findViewById(R.id.weibo_text);
		weiboNum = (TextView) headerView.findViewById(R.id.weibo_num);
		infoText = (TextView) headerView.findViewById(R.id.info_text);
		fromText = (TextView) headerView.findViewById(R.id.from_text);
		loadingView = (LinearLayout) this.findViewById(R.id.wait_loading);
		rightButton = (RelativeLayout) this
				.findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		// The unbind button is only clickable when the screen came from the personal center;
		// otherwise it stays INVISIBLE and keeps its space in the title bar.
		if (fromPersonCenter) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showUnbindDialog();
				}
			});

		} else {
			rightButton.setVisibility(View.INVISIBLE);
		}

		rightButtonName = (TextView) this
				.findViewById(R.id.gardatra_second_titlebar2_rightbutton_name);
		// The label is set whether or not the button is shown.
		rightButtonName.setText("解绑");
		leftButton = (RelativeLayout) this
				.findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GardatraUserWeiboActivity.this.finish();
			}
		});
	}

	/**
	 * Called from onLoaded with the user object embedded in the first timeline status, since the
	 * Sina path fetches no separate profile.
	 */
	public void showSinaUserInfo(SinaWeiboUserInfo info) {
		nameText.setText(info.getName());
		weiboNum.setText(info.getStatuses_count());
		fansNum.setText(info.getFollowers_count());
		focusNum.setText(info.getFriends_count());
		infoText.setText(info.getDescription());
		fromText.setText(info.getLocation());
		String imageUrl = info.getProfile_image_url();
		if (imageUrl != null && !imageUrl.equals("")) {
			
			// A "/50/" path segment is rewritten to "/180/" before loading; the rewritten URL is
			// also stored as the tag, so the click handler asks the cache for the same key the
			// loader used.
			if(imageUrl.contains("/50/")) imageUrl = imageUrl.replace("/50/", "/180/");
			
			ImageLoader.getInstance().display(imageUrl, avatarView, AppCache.getAvatarNullBitmap(), bitmapCache);
			avatarView.setTag(imageUrl);
			avatarView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String iconUrl = (String) v.getTag();
					showImage(bitmapCache.getBitmap(iconUrl), iconUrl);
				}
			});
		}else{
			// Without an avatar URL the placeholder bitmap is shown and no click listener is
			// attached.
			avatarView.setImageBitmap(AppCache.getAvatarNullBitmap());
		}
	}

	/**
	 * Every field comes from info.getData(), which onLoaded checks is non-null before calling
	 * this.
	 */
	public void showTencentUserInfo(TencentWeiboUserInfo info) {
		nameText.setText(info.getData().getNick());
		weiboNum.setText(info.getData().getTweetnum());
		fansNum.setText(info.getData().getFansnum());
		focusNum.setText(info.getData().getIdolnum());
		infoText.setText(info.getData().getIntroduction());
		fromText.setText(info.getData().getLocation());
		String imageUrl = info.getData().getHead();
		if (imageUrl != null && !imageUrl.equals("")) {
			// "/100" is appended to the head URL, and that suffixed string serves both as the load
			// URL and as the tag used for the cache lookup on click.
			imageUrl = imageUrl+"/100";
			ImageLoader.getInstance().display(imageUrl, avatarView, AppCache.getAvatarNullBitmap(), bitmapCache);
			avatarView.setTag(imageUrl);
			avatarView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String iconUrl = (String) v.getTag();
					showImage(bitmapCache.getBitmap(iconUrl), iconUrl);
				}
			});
		}else{
			avatarView.setImageBitmap(AppCache.getAvatarNullBitmap());
		}
	}

	/**
	 * Keys are three-letter English month abbreviations, matching the second token of the Sina
	 * creation time.
	 */
	public void initMonthMap() {
		monthNumbers.put("Jan", "01");
		monthNumbers.put("Feb", "02");
		monthNumbers.put("Mar", "03");
		monthNumbers.put("Apr", "04");
		monthNumbers.put("May", "05");
		monthNumbers.put("Jun", "06");
		monthNumbers.put("Jul", "07");
		monthNumbers.put("Aug", "08");
		monthNumbers.put("Sep", "09");
		monthNumbers.put("Oct", "10");
		monthNumbers.put("Nov", "11");
		monthNumbers.put("Dec", "12");
	}

	/**
	 * Splits on single spaces and expects six tokens: weekday, month name, day, time, zone and
	 * year. For example, the tokens [Tue, Mar, 05, 10:20:30, +0800, Y] become "Y-03-05 10:20:30".
	 * A null input returns "". Fewer tokens raise an index exception, which is caught and printed,
	 * and "" is returned. An unknown month token prints as "null" in the result.
	 */
	public String formatSinaTime(String oriTime) {
		String newTime = "";
		if (oriTime == null)
			return newTime;
		try {
			String[] temp = oriTime.split(" ");
			newTime = temp[5] + "-" + monthNumbers.get(temp[1]) + "-" + temp[2]
					+ " " + temp[3];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newTime;
	}

	/**
	 * The input is a count of seconds as a decimal string; appending "000" turns it into
	 * milliseconds before formatting in the default time zone, so "1500" becomes 1500000L. Null
	 * returns "", and a non-numeric string throws NumberFormatException, which is caught, leaving
	 * "".
	 */
	public String formatTencentTime(String oriTime) {
		String newTime = "";
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long time = 0L;
		try {
			if (oriTime == null)
				return newTime;
			time = Long.parseLong(oriTime + "000");
			newTime = dateformat.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newTime;
	}

	/**
	 * Loads the data for the type given to its constructor; onCreate passes the activity's own
	 * weiboType.
	 */
	public class LoadWeiboTask extends AsyncTask<Void, Void, Boolean> {
		
		int weiboType;

		LoadWeiboTask(int weiboType) {
			this.weiboType = weiboType;
		}

		/**
		 * success becomes true for either known type, even when the fetches return null; onLoaded
		 * does the null checks and decides whether to finish.
		 */
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			if (weiboType == WEIBO_TYPE_SINA
					|| weiboType == WEIBO_TYPE_TENCENT) {
				if (weiboType == WEIBO_TYPE_SINA) {
					// The Sina path only fetches the timeline; the header data is later taken from
					// the first status's user.
					sinaTimeline = SinaWeiboOAuth.fetchTimeline(sinaAccessSecret);
                     
					// When the intent carried an empty UID, the author id of the first status is
					// taken and reported through GardatraApi.updateWeiboUid. An empty or null
					// timeline leaves the UID empty.
					if(sinaUid.equals("")){
						if(sinaTimeline!=null ){
							if(sinaTimeline.getStatuses()!=null && sinaTimeline.getStatuses().size()>0){
								sinaUid = sinaTimeline.getStatuses().get(0).getUser().getId();
								GardatraApi.updateWeiboUid(userId, "sina", sinaUid);
							}
						}
					}
				} else if (weiboVersion != null && weiboVersion.equals("2.0")) {
					tencentUserInfo = TencentOAuth2.fetchUserInfo(tencentAccessSecret, tencentAccessToken);
					tencentTimeline = TencentOAuth2.fetchTimeline(tencentAccessSecret, tencentAccessToken);
				} else {
					tencentUserInfo = TencentWeiboOAuth.fetchUserInfo(tencentAccessToken, tencentAccessSecret);
					tencentTimeline = TencentWeiboOAuth.fetchTimeline(
							tencentAccessToken, tencentAccessSecret, "0", "0");
				}
				success = true;
			} else {
				// Clears loadTask for an unknown type, so the field no longer points at a task
				// whose result is failure.
				loadTask = null;
			}
			return success;
		}

		protected void onPreExecute() {
			// The list stays hidden while the loading view is shown; onLoaded swaps the two.
			listView.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		protected void onPostExecute(Boolean success) {
			onLoaded(success);
		}

		/**
		 * Runs on the UI thread after doInBackground. The loading view is hidden in every case.
		 * addHeaderView is called before setAdapter, which older platform versions require.
		 */
		protected void onLoaded(Boolean success) {
			super.onPostExecute(success);
			loadingView.setVisibility(View.INVISIBLE);
			if (success) {
				listView.setVisibility(View.VISIBLE);
				adapter = new WeiboListAdapter();
				listView.addHeaderView(headerView);
				listView.setAdapter(adapter);
				
				// A Sina timeline with no statuses gives no user to show, so the activity finishes
				// instead of showing an empty header.
				if (weiboType == WEIBO_TYPE_SINA && sinaTimeline!=null) {
					
					if (sinaTimeline.getStatuses() != null && sinaTimeline.getStatuses().size()>0 ) 
						showSinaUserInfo(sinaTimeline.getStatuses().get(0).getUser()); //显示用户信息
					else
						IKanApplication.scheduleFinish(GardatraUserWeiboActivity.this);
				} else if (weiboType == WEIBO_TYPE_TENCENT 
						&& tencentTimeline!=null && tencentUserInfo!=null) {
					// For Tencent both fetch results must be non-null and the user info must carry
					// data; otherwise the activity finishes.
					if(tencentUserInfo.getData() != null)
					   showTencentUserInfo(tencentUserInfo); //显示用户信息
					else
						IKanApplication.scheduleFinish(GardatraUserWeiboActivity.this);
				} else {	
				       IKanApplication.scheduleFinish(GardatraUserWeiboActivity.this);
				}
			} else {				
				IKanApplication.scheduleFinish(GardatraUserWeiboActivity.this);
			}
		}
	}

	/**
	 * A new viewer dialog is created for each tap; the cached bitmap is passed together with a URL
	 * for the picture to show.
	 */
	public void showImage(Bitmap bitmap, String imageUrl) {
		imageViewer = new ScanImageDialog(this);
		imageViewer.showImage(bitmap, imageUrl);
	}

	/**
	 * Reads the activity's timeline fields directly on every call instead of keeping its own copy;
	 * the header view is added by the ListView and is not counted here.
	 */
	public class WeiboListAdapter extends BaseAdapter {

		public int getCount() {
			// Returns 0 while the timeline for the current type, or any list inside it, is null.
			int count = 0;
			if (weiboType == WEIBO_TYPE_SINA) {
				if (sinaTimeline != null
						&& sinaTimeline.getStatuses() != null) {
					count = sinaTimeline.getStatuses().size();
				}
			} else if (weiboType == WEIBO_TYPE_TENCENT) {
				if (tencentTimeline != null
						&& tencentTimeline.getData() != null
						&& tencentTimeline.getData().getInfo() != null) {
					count = tencentTimeline.getData().getInfo().size();
				}
			}
			return count;
		}

		public Object getItem(int pos) {
			Object item = null;
			if (weiboType == WEIBO_TYPE_SINA) {
				if (sinaTimeline != null) {
					item = sinaTimeline.getStatuses().get(pos);
				}
			} else if (weiboType == WEIBO_TYPE_TENCENT) {
				if (tencentTimeline != null) {
					item = tencentTimeline.getData().getInfo().get(pos);
				}
			}
			return item;
		}

		public long getItemId(int pos) {
			return 0;
		}

		/**
		 * Rows are recycled through the ViewHolder stored in the view's tag. For that reason every
		 * branch sets both the shown and the hidden state of each part, and each click handler
		 * reads the item from the tag set for this row rather than capturing position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = new ViewHolder();

			// When neither timeline has loaded, the incoming convertView is returned untouched.
			if (sinaTimeline != null || tencentTimeline != null) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.gardatra_user_weibo_listitem, null);

					holder.contentText = (TextView) convertView
							.findViewById(R.id.weibo_text);
					holder.retweetedText = (TextView) convertView
							.findViewById(R.id.retweeted_text);
					holder.timeText = (TextView) convertView
							.findViewById(R.id.weibo_time);
					holder.retweetedLayout = (LinearLayout) convertView
							.findViewById(R.id.retweeted_layout);
					holder.retweetedImage = (ImageView) convertView
							.findViewById(R.id.retweeted_img);
					holder.weiboImage = (ImageView) convertView
							.findViewById(R.id.weibo_img);
					holder.imageLayout = (LinearLayout) convertView
							.findViewById(R.id.weibo_img_layout);
					holder.retweetedImageLayout = (LinearLayout) convertView
							.findViewById(R.id.retweeted_img_layout);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				if (weiboType == WEIBO_TYPE_SINA) {
					holder.contentText.setText(sinaTimeline.getStatuses().get(position).getText());
					// The status is stored on the layout so its click handler can read this row's
					// image URLs.
					holder.imageLayout.setTag(sinaTimeline.getStatuses().get(position));
					// An empty thumbnail URL hides both the picture and its container.
					if (sinaTimeline.getStatuses().get(position).getThumbnail_pic().equals("")) {
						holder.weiboImage.setVisibility(View.GONE);
						holder.imageLayout.setVisibility(View.GONE);
					} else {
						holder.weiboImage.setVisibility(View.VISIBLE);
						holder.imageLayout.setVisibility(View.VISIBLE);
						String imageUrl = sinaTimeline.getStatuses().get(position).getThumbnail_pic();

						if (imageUrl != null && !imageUrl.equals("")) {
							// The default picture is set before loading starts, so a recycled row
							// does not keep the previous post's picture while the new one arrives.
							holder.weiboImage.setImageResource(R.drawable.common_weibo_default_pic);
							ImageLoader.getInstance().display(imageUrl,holder.weiboImage, null, bitmapCache);

							holder.imageLayout.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									SinaWeiboContent weibo = (SinaWeiboContent) v
											.getTag();
									// The thumbnail URL is the cache key, while the viewer is
									// given the bmiddle URL.
									String iconUrl = weibo.getThumbnail_pic();
									showImage(bitmapCache.getBitmap(iconUrl),
											weibo.getBmiddle_pic());
								}
							});
						} else {
							holder.weiboImage.setImageResource(R.drawable.common_weibo_default_pic);
						}
					}
					holder.timeText.setText(formatSinaTime(sinaTimeline.getStatuses().get(position).getCreated_at()));

					// Tagged even when the repost is hidden, so the repost click handler always
					// finds this row's status.
					holder.retweetedImageLayout.setTag(sinaTimeline.getStatuses().get(position));

					if (sinaTimeline.getStatuses().get(position).getRetweeted_status() != null) {
						holder.retweetedLayout.setVisibility(View.VISIBLE);
						// With a known original author the repost reads "@name:text"; otherwise
						// only the original text is shown.
						if(sinaTimeline.getStatuses().get(position).getRetweeted_status().getUser()!=null){
							String nickname = "@"
									+ sinaTimeline.getStatuses().get(position).getRetweeted_status().getUser().getScreen_name() + ":"
									+ sinaTimeline.getStatuses().get(position).getRetweeted_status().getText();
							holder.retweetedText.setText(nickname);
						}else{
							holder.retweetedText.setText(sinaTimeline.getStatuses().get(position)
									.getRetweeted_status().getText());
						}
						// An empty thumbnail URL on the reposted status hides its picture and
						// container.
						if (sinaTimeline.getStatuses().get(position).getRetweeted_status().getThumbnail_pic().equals("")) {
							holder.retweetedImage.setVisibility(View.GONE);
							holder.retweetedImageLayout.setVisibility(View.GONE);
						} else {
							holder.retweetedImage.setVisibility(View.VISIBLE);
							holder.retweetedImageLayout.setVisibility(View.VISIBLE);
							String imageUrl = sinaTimeline.getStatuses().get(position)
									.getRetweeted_status().getThumbnail_pic();

							if (imageUrl != null && !imageUrl.equals("")) {
								holder.retweetedImageLayout.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										SinaWeiboContent weibo = (SinaWeiboContent) v.getTag();
										String iconUrl = weibo.getRetweeted_status().getThumbnail_pic();
										showImage(bitmapCache.getBitmap(iconUrl), weibo.getRetweeted_status().getBmiddle_pic());
									}
								});
								holder.retweetedImage.setImageResource(R.drawable.common_weibo_default_pic);
								ImageLoader.getInstance().display(imageUrl,holder.retweetedImage, null, bitmapCache);
							} else {
								holder.retweetedImage.setImageResource(R.drawable.common_weibo_default_pic);
							}
						}
					} else {
						holder.retweetedLayout.setVisibility(View.GONE);
					}

				} else if (weiboType == WEIBO_TYPE_TENCENT) {

					// Tencent timestamps go through formatTencentTime, which treats them as
					// seconds.
					holder.timeText.setText(
							formatTencentTime(tencentTimeline.getData().getInfo().get(position)
									.getTimestamp()));
					holder.contentText.setText(tencentTimeline.getData().getInfo()
							.get(position).getOrigtext());

					holder.imageLayout
							.setTag(tencentTimeline.getData().getInfo().get(position));

					// Only the first image of a post is used. It is loaded as URL+"/120", the
					// click handler looks up that same string in the cache, and the viewer gets
					// URL+"/460".
					if (tencentTimeline.getData().getInfo().get(position).getImage() != null
							&& tencentTimeline.getData().getInfo().get(position)
									.getImage().size() != 0) {
						holder.weiboImage.setVisibility(View.VISIBLE);
						holder.imageLayout.setVisibility(View.VISIBLE);
						String imageUrl = tencentTimeline.getData().getInfo()
								.get(position).getImage().get(0);
						if (imageUrl != null && !imageUrl.equals("")) {
							holder.imageLayout
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											TencentWeiboContent weibo = (TencentWeiboContent) v
													.getTag();
											String iconUrl = weibo.getImage()
													.get(0) + "/120";
											showImage(bitmapCache.getBitmap(iconUrl), weibo.getImage().get(0) + "/460");
										}
									});
							holder.weiboImage.setImageResource(R.drawable.common_weibo_default_pic);
							ImageLoader.getInstance().display(imageUrl+"/120", holder.weiboImage, null, bitmapCache);
						} else {
							holder.weiboImage.setImageResource(R.drawable.common_weibo_default_pic);
						}
					} else {
						holder.weiboImage.setVisibility(View.GONE);
						holder.imageLayout.setVisibility(View.GONE);
					}

					holder.retweetedImageLayout.setTag(tencentTimeline.getData()
							.getInfo().get(position));

					// A non-null source marks a repost. When the reposter added no text of their
					// own, a fixed label replaces the empty content.
					if (tencentTimeline.getData().getInfo().get(position).getSource() != null) {
						if(tencentTimeline.getData().getInfo().get(position).getOrigtext().equals("")){
							holder.contentText.setText("转发微博");
						}
						holder.retweetedLayout.setVisibility(View.VISIBLE);
						holder.retweetedImageLayout.setVisibility(View.VISIBLE);
						// The repost line is "nick:text" from the source post, without the "@"
						// used in the Sina branch.
						String nickname = tencentTimeline
								.getData().getInfo().get(position).getSource()
								.getNick()
								+ ":"
								+ tencentTimeline.getData().getInfo().get(position)
										.getSource().getOrigtext();
						holder.retweetedText.setText(nickname);

						// The reposted picture follows the same "/120" cache key and "/460" viewer
						// URL scheme as the post's own picture.
						if (tencentTimeline.getData().getInfo().get(position)
								.getSource().getImage() != null
								&& tencentTimeline.getData().getInfo().get(position)
										.getSource().getImage().size() != 0) {
							holder.retweetedImage.setVisibility(View.VISIBLE);
							String imageUrl = tencentTimeline.getData().getInfo()
									.get(position).getSource().getImage().get(0);
							if (imageUrl != null && !imageUrl.equals("")) {
								holder.retweetedImageLayout
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												TencentWeiboContent weibo = (TencentWeiboContent) v
														.getTag();
												String iconUrl = weibo
														.getSource().getImage()
														.get(0)
														+ "/120";
												showImage(bitmapCache.getBitmap(iconUrl),weibo.getSource().getImage()
														.get(0)
														+ "/460");
											}
										});
								holder.retweetedImage.setImageResource(R.drawable.common_weibo_default_pic);
								ImageLoader.getInstance().display(imageUrl+"/120", holder.retweetedImage, null, bitmapCache);
							} else {
								holder.retweetedImage.setImageResource(R.drawable.common_weibo_default_pic);
							}
						} else {
							holder.retweetedImage.setVisibility(View.GONE);
						}
					} else {
						holder.retweetedLayout.setVisibility(View.GONE);
						holder.retweetedImageLayout.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; stored as the row view's
	 * tag.
	 */
	public class ViewHolder {
		TextView contentText;
		TextView retweetedText;
		TextView timeText;
		LinearLayout retweetedLayout;
		LinearLayout imageLayout;
		LinearLayout retweetedImageLayout;
		ImageView retweetedImage;
		ImageView weiboImage;
	}
	
	/**
	 * The single execute argument is the weibo type. The background call records its outcome in
	 * unbindSuccess, and onUnbound reads that field rather than the returned value.
	 */
	private class UnbindWeiboTask extends AsyncTask<Integer, Void, Boolean> {
		boolean unbindSuccess = false;
		int weiboType;

		ProgressDialog progressDialog = null;

		/**
		 * removeWeiboToken makes a network request, so it runs here on the worker thread; for an
		 * unknown type unbindSuccess stays false.
		 */
		protected Boolean unbindWeibo(Integer... params) {

			this.weiboType = params[0];			
			if (weiboType == WEIBO_TYPE_TENCENT) {
				unbindSuccess = GardatraUserWeiboActivity.this.removeWeiboToken("tencent_weibo");
			} else if (weiboType == WEIBO_TYPE_SINA) {
				unbindSuccess = GardatraUserWeiboActivity.this.removeWeiboToken("sina_weibo");
			}
			return null;
		}

		@Override
		protected Boolean doInBackground(Integer ... params) {
			return unbindWeibo(params);
		}
		
		@Override
		protected void onPreExecute() {
			// A non-cancelable indeterminate dialog blocks the screen until onUnbound cancels it.
			progressDialog = new ProgressDialog(GardatraUserWeiboActivity.this);
			progressDialog.setMessage("请等待...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();		
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			onUnbound(result);
		}

		/**
		 * On failure a toast names the service and the screen stays open. On success the cached
		 * user's nickname, secret, token and uid for that service are cleared to "", the profile
		 * is saved through UserSessionPrefs, a toast is shown, and the activity finishes.
		 */
		protected void onUnbound(Boolean success) {
			super.onPostExecute(success);
			
			if(progressDialog!=null)
				progressDialog.cancel();
			
			if(!unbindSuccess){ 		
				if (weiboType == WEIBO_TYPE_TENCENT) {
					IkanUtils.showToast("解除腾讯微博绑定失败，请检查网络", 10);
				} else if (weiboType == WEIBO_TYPE_SINA) {
					IkanUtils.showToast("解除新浪微博绑定失败，请检查网络", 10);
				}
			}else if (unbindSuccess) {
				if (weiboType == WEIBO_TYPE_TENCENT) {
					AppCache.getCurrentUser().setTencent_nickname("");
					AppCache.getCurrentUser().setTencent_weibo_secret("");
					AppCache.getCurrentUser().setTencent_weibo_token("");
					AppCache.getCurrentUser().setTencent_uid("");
					// 保存当前登录用户信息--解绑
					UserSessionPrefs.saveProfile(AppCache.getCurrentUser(),
							GardatraUserWeiboActivity.this);
					IkanUtils.showToast("解除腾讯微博绑定成功", 10);
				} else if (weiboType == WEIBO_TYPE_SINA) {
					AppCache.getCurrentUser().setSina_nickname("");
					AppCache.getCurrentUser().setSina_weibo_secret("");
					AppCache.getCurrentUser().setSina_weibo_token("");
					AppCache.getCurrentUser().setSina_uid("");
					// 保存当前登录用户信息--解绑
					UserSessionPrefs.saveProfile(AppCache.getCurrentUser(),
							GardatraUserWeiboActivity.this);
					IkanUtils.showToast("解除新浪微博绑定成功", 10);
				}
				
				IKanApplication.scheduleFinish(GardatraUserWeiboActivity.this);				
			}
		}
	}
	
	
	/**
	 * Any type other than Tencent gets the Sina wording; confirming starts UnbindWeiboTask with
	 * the current weiboType, and cancel only closes the dialog.
	 */
	private void showUnbindDialog(){

		String msg = "";
		if(weiboType==WEIBO_TYPE_TENCENT)
			msg = "确认解除与腾讯微博的绑定关系?";
		else msg = "确认解除与新浪微博的绑定关系?";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(GardatraUserWeiboActivity.this);
		builder.setTitle(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UnbindWeiboTask task = new UnbindWeiboTask();
								task.execute(weiboType);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).create().show();
	}	
	
	/**
	 * Performs a blocking request, so it must be called off the UI thread, as UnbindWeiboTask
	 * does. The query carries the current user's id, session token and the given type
	 * ("sina_weibo" or "tencent_weibo"). It returns true only when the service answers exactly
	 * "OK", and false when there is no current user.
	 */
	public boolean removeWeiboToken(String type) { // sina_weibo tencent_weibo
		boolean isOperateSuccess = false;
		UserProfile user = AppCache.getCurrentUser();
		if(user!=null){
			String urlString = "https://service.example/app/services2/rest/users/removeWeiboToken?user_id=" + user.getId()
					+"&token=" + user.getToken() + "&type="+type;
			String statusFromService = IkanApi.requestStatus(urlString);
			if(statusFromService.equals("OK"))
				isOperateSuccess = true;
		}
		return isOperateSuccess;
	}
}
