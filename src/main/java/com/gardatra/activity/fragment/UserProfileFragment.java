/*
 * Shows another user's profile as the header of a list and lets the signed-in viewer follow or
 * unfollow that user. onCreateView builds a header of text, avatar and button views and attaches
 * it before onViewCreated sets the adapter. onResume fills the header once per created view from
 * the NewUserProfile given to setProfile. Tapping a relation panel either opens login or starts
 * FollowTask or UnfollowTask. Each task calls GardatraApi off the main thread and, on success,
 * rewrites the target's is_friend and fan fields locally, then re-runs updateRelation so the
 * visible panel follows the new state. The viewer comes from the inherited userProfile, which is
 * null when nobody is signed in.
 */
package com.gardatra.activity.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.solmevia.common.AppCache;
import com.solmevia.database.NewUserProfile;
import com.solmevia.ui.R;
import com.gardatra.activity.UserFriendsActivity;
import com.gardatra.activity.GardatraUserWeiboActivity;
import com.gardatra.base.AppHelper;
import com.gardatra.content.BaseContent;
import com.gardatra.content.FriendContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

/**
 * 用户topic
 * 
 */
public class UserProfileFragment extends BaseTopicFragment {
	/**
	 * The profile being shown, set through setProfile. Every click handler and both tasks read it,
	 * so it must be set before the view is shown or clicked.
	 */
	private NewUserProfile targetProfile = null;

	private ListView homeListView = null;
	private FriendListAdapter adapter = null;

	private TextView usernameText = null;
	private TextView sexText = null;
	private TextView locationText = null;
	private TextView lastLoginText = null;
	private TextView recentWatchText = null;
	private TextView likeTypeText = null;
	private TextView meAttentionText = null;
	private TextView attentionMeText = null;

	private ImageView meAttentionAvatar1 = null;
	private ImageView meAttentionAvatar2 = null;
	private TextView meAttentionNumText = null;
	private ImageView attentionMeAvatar1 = null;
	private ImageView attentionMeAvatar2 = null;
	private TextView attentionMeNumText = null;
	private ImageView sinaBindButton = null;
	private ImageView qqBindButton = null;
	private RelativeLayout relationRootLayout = null;
	private LinearLayout noneRootLayout = null;
	private LinearLayout togetherRootLayout = null;
	private LinearLayout oneAttentionMeLayout = null;
	private LinearLayout oneMeAttentionLayout = null;
	private LinearLayout meAttentionLayout = null;
	private LinearLayout attentionMeLayout = null;
	
	/**
	 * Makes onResume bind the data only once per created view. onCreateView sets it back to true,
	 * so a recreated view is filled again, while ordinary resumes do not rebind.
	 */
	private boolean firstLoad = true;

	/**
	 * Stores the tab index in the base class and keeps a reference to the target. A later call
	 * only shows up when bindProfileData runs again.
	 */
	public void setProfile(int tabIndex, NewUserProfile targetProfile) {
		super.setTabIndex(tabIndex);
		this.targetProfile = targetProfile;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (adapter == null) {
			adapter = new FriendListAdapter();
		}
		// The header was added in onCreateView, before this setAdapter call. Older ListView
		// versions reject addHeaderView once an adapter is set, so this order must be kept.
		homeListView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.gardatra_user_profile_home_new, container, false);
		// homeListView must be assigned before isCurrentTab runs, because that method adds the
		// header to it.
		homeListView = (ListView) rootView.findViewById(R.id.gardatra_user_profile_home_list);
		setListView(homeListView);
		isCurrentTab();
		firstLoad = true;
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (firstLoad) {
			firstLoad = false;
			bindProfileData();
		}
	}

	/**
	 * 设置头部布局
	 */
	private void isCurrentTab() {
		// Inflated without a parent because the ListView wraps it as a header. The views looked up
		// here are kept in fields for bindProfileData and the show* methods.
		View view = layoutInflater.inflate(R.layout.gardatra_user_profile_baseinfo, null);
		usernameText = (TextView) view.findViewById(R.id.gardatra_user_profile_username);
		sexText = (TextView) view.findViewById(R.id.gardatra_user_profile_sex_text);
		locationText = (TextView) view.findViewById(R.id.gardatra_user_profile_location_text);
		lastLoginText = (TextView) view.findViewById(R.id.gardatra_user_profile_last_login_text);
		recentWatchText = (TextView) view.findViewById(R.id.gardatra_user_profile_recent_watch);
		likeTypeText = (TextView) view.findViewById(R.id.gardatra_user_profile_like_program_type);
		meAttentionText = (TextView) view.findViewById(R.id.gardatra_user_profile_friend_me_attention_text);
		attentionMeText = (TextView) view.findViewById(R.id.gardatra_user_profile_friend_attention_me_text);
		meAttentionAvatar1 = (ImageView) view.findViewById(R.id.gardatra_user_profile_friend_me_attention_avatar1);
		meAttentionAvatar2 = (ImageView) view.findViewById(R.id.gardatra_user_profile_friend_me_attention_avatar2);
		meAttentionNumText = (TextView) view.findViewById(R.id.gardatra_user_profile_friend_me_attention_num);
		attentionMeAvatar1 = (ImageView) view.findViewById(R.id.gardatra_user_profile_friend_attention_me_avatar1);
		attentionMeAvatar2 = (ImageView) view.findViewById(R.id.gardatra_user_profile_friend_attention_me_avatar2);
		attentionMeNumText = (TextView) view.findViewById(R.id.gardatra_user_profile_friend_attention_me_num);
		sinaBindButton = (ImageView) view.findViewById(R.id.gardatra_user_profile_bind_weibo_sina_btn);
		qqBindButton = (ImageView) view.findViewById(R.id.gardatra_user_profile_bind_weibo_qq_btn);
		meAttentionLayout = (LinearLayout) view.findViewById(R.id.gardatra_user_profile_me_attention_layout);
		meAttentionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the list of users the target follows. Nothing happens when the target's id
				// is null or "".
				String userId = targetProfile.getId();
				String userName = targetProfile.getNickname();
				if (userId != null && !userId.equals("")) {
					Intent intent = new Intent(activity, UserFriendsActivity.class);
					intent.putExtra("USER_ID", userId);
					intent.putExtra("USER_NAME", userName);
					intent.putExtra("GENDER", targetProfile.getGender());
					intent.putExtra("TYPE", 1);
					startActivity(intent);
				}
			}
		});
		attentionMeLayout = (LinearLayout) view.findViewById(R.id.gardatra_user_profile_attention_me_layout);
		attentionMeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = targetProfile.getId();
				String userName = targetProfile.getNickname();
				if (userId != null && !userId.equals("")) {
					Intent intent = new Intent(activity, UserFriendsActivity.class);
					intent.putExtra("USER_ID", userId);
					intent.putExtra("USER_NAME", userName);
					intent.putExtra("TYPE", 2);// 1 关注 ，2 粉丝
					intent.putExtra("GENDER", targetProfile.getGender());
					startActivity(intent);
				}
			}
		});

		// This panel holds four overlapping children, and each show* method leaves exactly one of
		// them visible.
		relationRootLayout = (RelativeLayout) view.findViewById(R.id.gardatra_user_friend_reation_root);

		noneRootLayout = (LinearLayout) view.findViewById(R.id.gardatra_user_friend_none_root);
		noneRootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Following needs a signed-in viewer; without one, login opens for a result with
				// request code 5 instead.
				if (userProfile == null) {
					AppHelper.openLoginForResult(activity, 5);
				} else {
					new FollowTask().execute();
				}
			}
		});

		togetherRootLayout = (LinearLayout) view.findViewById(R.id.gardatra_user_friend_together_root);
		togetherRootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userProfile == null) {
					AppHelper.openLoginForResult(activity, 5);
				} else {
					new UnfollowTask().execute();
				}
			}
		});

		oneAttentionMeLayout = (LinearLayout) view.findViewById(R.id.gardatra_user_friend_one_attention_me_root);
		oneAttentionMeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This panel is visible only when the target follows the viewer one-way, so
				// tapping it follows back; FollowTask then turns the state into mutual.
				new FollowTask().execute();
			}
		});

		oneMeAttentionLayout = (LinearLayout) view.findViewById(R.id.gardatra_user_friend_one_me_attention_root);
		oneMeAttentionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This panel is visible only when the viewer follows the target one-way, so
				// tapping it unfollows.
				new UnfollowTask().execute();
			}
		});
		homeListView.addHeaderView(view);

	}

	/**
	 * Viewer follows target one-way; only the panel that unfollows is visible.
	 */
	private void showFollowingLayout() {
		relationRootLayout.setVisibility(View.VISIBLE);
		noneRootLayout.setVisibility(View.INVISIBLE);
		togetherRootLayout.setVisibility(View.INVISIBLE);
		oneAttentionMeLayout.setVisibility(View.INVISIBLE);
		oneMeAttentionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Picks a panel from is_friend. "1" means mutual. "0" means a one-way follow: if fan equals
	 * the viewer's id, the viewer follows the target (following panel); any other fan means the
	 * target follows the viewer (follower panel). Any other value shows the none panel. Nothing
	 * changes when a signed-in viewer looks at their own profile. Example: is_friend "0", fan
	 * "42", viewer id "42" gives showFollowingLayout.
	 */
	private void updateRelation(String isFriend, String fanId) {
		if ((userProfile == null) || (!userProfile.getId().equals(targetProfile.getId()))) {
			if (isFriend.equals("1")) {
				showMutualFriendLayout();
			} else if (isFriend.equals("0")) {
				if (userProfile != null && userProfile.getId().equals(fanId)) {
					showFollowingLayout();
				} else {
					showFollowerLayout();
				}
			} else {
				showNoneLayout();
			}
		}
	}

	/**
	 * Target follows viewer one-way; only the follow-back panel is visible.
	 */
	private void showFollowerLayout() {
		relationRootLayout.setVisibility(View.VISIBLE);
		noneRootLayout.setVisibility(View.INVISIBLE);
		togetherRootLayout.setVisibility(View.INVISIBLE);
		oneAttentionMeLayout.setVisibility(View.VISIBLE);
		oneMeAttentionLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * No relation; only the panel that starts a follow is visible.
	 */
	private void showNoneLayout() {
		relationRootLayout.setVisibility(View.VISIBLE);
		noneRootLayout.setVisibility(View.VISIBLE);
		togetherRootLayout.setVisibility(View.INVISIBLE);
		oneAttentionMeLayout.setVisibility(View.INVISIBLE);
		oneMeAttentionLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Mutual follow; only the panel that unfollows from the mutual state is visible.
	 */
	private void showMutualFriendLayout() {
		relationRootLayout.setVisibility(View.VISIBLE);
		noneRootLayout.setVisibility(View.INVISIBLE);
		togetherRootLayout.setVisibility(View.VISIBLE);
		oneAttentionMeLayout.setVisibility(View.INVISIBLE);
		oneMeAttentionLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * @Description:填充数据
	 * @return void
	 */
	private void bindProfileData() {
		// Nothing is bound without a target. Gender, city code and the two favourite strings are
		// compared with "" directly, so they are expected to be non-null.
		if (targetProfile != null) {
			updateRelation(targetProfile.getIs_friend(), targetProfile.getFan());
			usernameText.setText(targetProfile.getNickname());
			if (!targetProfile.getGender().equals("")) {
				sexText.setText(targetProfile.getGender());
			} else {
				sexText.setText("未设置性别");
			}
			if (!targetProfile.getCity_code().equals("")) {
				// AppCache turns the stored city code into a displayed area name.
				locationText.setText(AppCache.getAreaName(targetProfile.getCity_code(), true));
			} else {
				locationText.setText("未设置地理信息");
			}
			lastLoginText.setText("最后登录:" + targetProfile.getLast_login_date());
			if (!targetProfile.getFav_channels_str().equals("")) {
				recentWatchText.setText(targetProfile.getFav_channels_str());
			} else {
				recentWatchText.setText("使用次数太少，还没有统计数据");
			}
			if (!targetProfile.getFav_channeltypes_str().equals("")) {
				likeTypeText.setText(targetProfile.getFav_channeltypes_str());
			} else {
				likeTypeText.setText("使用次数太少，还没有统计数据");
			}
			// Gender "男" or "女" selects the he or she pronoun for the two relation captions; any
			// other value falls back to the neutral TA.
			if (targetProfile.getGender().equals("男")) {
				meAttentionText.setText("他关注");
				attentionMeText.setText("关注他");
			} else if (targetProfile.getGender().equals("女")) {
				meAttentionText.setText("她关注");
				attentionMeText.setText("关注她");
			} else {
				meAttentionText.setText("TA关注");
				attentionMeText.setText("关注TA");
			}
			ArrayList<FriendContent> followersList = targetProfile.getFollowers_list();
			// At most the first two followers' avatars are shown. With one follower the second
			// view is hidden; with a null or empty list both are hidden. Nothing here makes a
			// hidden avatar visible again.
			if (followersList != null && !followersList.isEmpty()) {
				if (followersList.size() == 1) {
					attentionMeAvatar2.setVisibility(View.GONE);
					ImageLoader.getInstance().display(followersList.get(0).getAvatar(), attentionMeAvatar1,
							AppCache.getAvatarNullBitmap(), loader);
				} else {
					ImageLoader.getInstance().display(followersList.get(0).getAvatar(), attentionMeAvatar1,
							AppCache.getAvatarNullBitmap(), loader);
					ImageLoader.getInstance().display(followersList.get(1).getAvatar(), attentionMeAvatar2,
							AppCache.getAvatarNullBitmap(), loader);
				}
			} else {
				attentionMeAvatar1.setVisibility(View.GONE);
				attentionMeAvatar2.setVisibility(View.GONE);
			}
			ArrayList<FriendContent> followingList = targetProfile.getFollowing_list();
			if (followingList != null && !followingList.isEmpty()) {
				if (followingList.size() == 1) {
					meAttentionAvatar2.setVisibility(View.GONE);
					ImageLoader.getInstance().display(followingList.get(0).getAvatar(), meAttentionAvatar1,
							AppCache.getAvatarNullBitmap(), loader);
				} else {
					ImageLoader.getInstance().display(followingList.get(0).getAvatar(), meAttentionAvatar1,
							AppCache.getAvatarNullBitmap(), loader);
					ImageLoader.getInstance().display(followingList.get(1).getAvatar(), meAttentionAvatar2,
							AppCache.getAvatarNullBitmap(), loader);
				}
			} else {
				meAttentionAvatar1.setVisibility(View.GONE);
				meAttentionAvatar2.setVisibility(View.GONE);
			}

		    // The counts come from the profile's totals, not from the lists above, so they can
		    // exceed the two avatars shown.
		    meAttentionNumText.setText(targetProfile.getFollowing());
			attentionMeNumText.setText(targetProfile.getFollowers());
			// The Sina button shows the active image and gets a click listener only when the
			// target has a non-empty Sina secret. Otherwise it shows the inactive image and stays
			// without a listener.
			if (targetProfile.getSina_weibo_secret() == null || targetProfile.getSina_weibo_secret().equals("")) {
				sinaBindButton.setImageResource(R.drawable.android_check_share_sina_not_actived);
			} else {
				sinaBindButton.setImageResource(R.drawable.android_check_share_sina_actived);
				sinaBindButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// WEIBO_TYPE 2 marks Sina here, and 1 marks Tencent in the QQ handler. The
						// target's token, secret, uid and version are passed to
						// GardatraUserWeiboActivity.
						Intent intent = new Intent(activity, GardatraUserWeiboActivity.class);
						intent.putExtra("WEIBO_TYPE", 2);
						intent.putExtra("SINA_ACCESS_TOKEN", targetProfile.getSina_weibo_token());
						intent.putExtra("SINA_ACCESS_SECRET", targetProfile.getSina_weibo_secret());
						intent.putExtra("USER_NAME", targetProfile.getNickname());
						intent.putExtra("SINA_UID", targetProfile.getSina_uid());
						intent.putExtra("USER_ID", targetProfile.getId());
						intent.putExtra("WEIBO_VERSION", targetProfile.getSina_weibo_version());
						intent.putExtra("INTENT_FROM_PERSON_CENTER_KEY", false);
						startActivity(intent);
					}
				});
			}
			// Same rule as the Sina button, keyed on the Tencent secret.
			if (targetProfile.getTencent_weibo_secret() == null || targetProfile.getTencent_weibo_secret().equals("")) {
				qqBindButton.setImageResource(R.drawable.android_check_share_qq_not_actived);
			} else {
				qqBindButton.setImageResource(R.drawable.android_check_share_qq_actived);
				qqBindButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(activity, GardatraUserWeiboActivity.class);
						intent.putExtra("WEIBO_TYPE", 1);
						intent.putExtra("USER_NAME", targetProfile.getNickname());
						intent.putExtra("TENCENT_ACCESS_TOKEN", targetProfile.getTencent_weibo_token());
						intent.putExtra("TENCENT_ACCESS_SECRET", targetProfile.getTencent_weibo_secret());
						intent.putExtra("USER_ID", targetProfile.getId());
						intent.putExtra("WEIBO_VERSION", targetProfile.getTencent_weibo_version());
						intent.putExtra("INTENT_FROM_PERSON_CENTER_KEY", false);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Reports zero rows, so the list shows only the header view.
	 */
	public class FriendListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			return null;
		}

	}

	/**
	 * Adds the target to the signed-in viewer's follows. It runs the request in the background and
	 * updates the relation panel when done.
	 */
	private class FollowTask extends AsyncTask<Void, Void, Void> {
		private BaseContent result = null;
		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, which blocks input until onPostExecute cancels it.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (userProfile != null) {
				// Without a signed-in viewer no request is made and result stays null. That null
				// is then passed to handleResponse in onPostExecute.
				result = GardatraApi.addIdols(userProfile.getId(), targetProfile.getId(), userProfile.getToken());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// Runs only when handleResponse accepts the reply. Is_friend "0" (target followed
			// viewer) becomes "1" (mutual). Any other value, such as "-1", becomes "0" with fan
			// set to the viewer's id, so updateRelation shows the following panel. Example: "-1"
			// gives "0" with fan equal to the viewer's id, which shows the following panel.
			if (AppHelper.handleResponse(this.result, activity, true)) {
				AppHelper.showToast("添加关注成功", 10);
				if (targetProfile.getIs_friend().equals("0")) {
					targetProfile.setIs_friend("1");
				} else {
					targetProfile.setIs_friend("0");
					targetProfile.setFan(userProfile.getId());
				}
				updateRelation(targetProfile.getIs_friend(), targetProfile.getFan());
			}
		}
	}

	/**
	 * Removes the target from the signed-in viewer's follows. It mirrors FollowTask in structure.
	 */
	private class UnfollowTask extends AsyncTask<Void, Void, Void> {
		private BaseContent result = null;
		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (userProfile != null) {
				// As in FollowTask, no request is sent without a signed-in viewer, and result
				// stays null.
				result = GardatraApi.removeIdols(userProfile.getId(), targetProfile.getId(), userProfile.getToken());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (AppHelper.handleResponse(this.result, activity, true)) {
				AppHelper.showToast("取消关注成功", 10);
				// Is_friend "1" (mutual) becomes "0" with fan set to the target's id. Because that
				// fan differs from the viewer's id, updateRelation shows the follower panel. Any
				// other state ends the viewer's one-way follow: is_friend becomes "-1" with an
				// empty fan, which shows the none panel.
				if (targetProfile.getIs_friend().equals("1")) {
					targetProfile.setIs_friend("0");
					targetProfile.setFan(targetProfile.getId());
				} else {
					targetProfile.setIs_friend("-1");
					targetProfile.setFan("");
				}
				updateRelation(targetProfile.getIs_friend(), targetProfile.getFan());
			}
		}
	}
}
