/*
 * Lets a signed-in user search other users by keyword and invite them to the live room passed in
 * the launching intent, following them first when needed. The title bar's right button starts
 * SearchTask, which queries in the background, refills the shared friends list and sets a hint
 * built by buildHint. ResultAdapter draws that list and starts FollowTask and InviteTask from each
 * row's button. The user field, re-read in onResume, gates both the search request and whether
 * rows offer any button. The contacts entry passes the same room on to the contacts screen.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.FriendContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.SearchFriendsList;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

/**
 * 影视直播邀请好友页面
 */
public class RoomInviteFindFriendActivity extends Activity {
	
	/** 登录用户信息 */
	private UserProfile user = null;
	/** 标题回退按钮 */
	private RelativeLayout leftButton = null;
	/** 标题 */
	private TextView titleView = null;
	
	/** 图片下载引擎 */
	private BitmapFileCache imageCache = new BitmapFileCache();
	
	/** 载入数据条 */
	private LinearLayout loadingLayout = null;
	/** 通讯录 */
	private LinearLayout contactLayout = null;
	
	/** 搜索结果 */
	private ArrayList<FriendContent> friends = new ArrayList<FriendContent>();
	/** 结果适配器 */
	private ResultAdapter adapter = null;
	/** 搜索结果提示 */
	private TextView resultText = null;
	/** 搜索结果 */
	private ListView resultList = null;
	/** 搜索输入框 */
	private EditText searchInput = null;
	/** 搜索按钮 */
	private RelativeLayout searchButton = null;
	
	/** 房间信息 */
	private RoomInfoContent roomInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 维护登录用户信息
		IkanUtils.ensureUserProfile(getApplicationContext());
		// 获取房间信息
		roomInfo = (RoomInfoContent) getIntent().getParcelableExtra("INTENT_ROOM_INFO_KEY");
		// 加载页面布局
		setContentView(R.layout.gardatra_room_invite_find_friend);
		// 初始化UI
		initViews();
	}
	
	/**
	 * 初始化UI
	 */
	void initViews() {
		// 标题栏
		leftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.gardatra_second_titlebar2_rightbutton_name)).setText("查找");
		titleView = ((TextView) findViewById(R.id.gardatra_second_titlebar2_title));
		titleView.setText("找好友");

		// 载入提示条
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
		// Hidden until a search runs; SearchTask shows it while hiding the list, then swaps them
		// back when results arrive.
		loadingLayout.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.wait_loading_text)).setTextColor(Color.WHITE);

		// 搜索结果提示
		resultText = (TextView) findViewById(R.id.gardatra_search_result_textview);
		resultText.setText("搜索结果");
		
		// 搜索结果
		resultList = (ListView) findViewById(R.id.gardatra_search_result_list);
		adapter = new ResultAdapter();
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(adapter);

		// 搜索框和搜索按钮
		searchInput = ((EditText) findViewById(R.id.gardatra_search_edit));
		searchButton = ((RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_rightbutton));
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input made only of spaces starts no search; each click
				// with non-blank text starts a new SearchTask.
				String skey = searchInput.getText().toString().trim();
				if (!skey.equals("")) { // 搜索条件不为空时才搜索
					AppHelper.hideSoftInput(RoomInviteFindFriendActivity.this, searchInput);
					new SearchTask(skey).execute();
				}
			}
		});

		// 通讯录
		contactLayout = (LinearLayout) findViewById(R.id.gardatra_find_friend_from_contact);
		contactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the invite-to-live-room function type and the current room, which may be
				// null, to the contacts screen.
				AppHelper.openAddFriendFromContacts(RoomInviteFindFriendActivity.this, "CONTACT_FUNC_TYPE_INVITE_LIVE_ROOM", "", roomInfo);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a sign-in or sign-out made on another screen takes effect on
		// return. The search task and every row binding read this field.
		user = AppCache.getCurrentUser();
		PageTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.trackPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageCache.finalize();
	}
	
	/**
	 * 搜索结果适配器
	 */
	public class ResultAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		
		@Override
		public int getCount() {
			return friends == null ? 0 : friends.size();
		}
		
		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated once and its child views are cached in a ViewHolder kept as
			// the view's tag; recycled rows reuse that tag and skip the lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gardatra_room_invite_find_friend_list_item,	null);
				holder = new ViewHolder();
				holder.doneLayout = (LinearLayout) convertView.findViewById(R.id.gardatra_invite_done_root);
				holder.inviteRoot = (LinearLayout) convertView.findViewById(R.id.gardatra_do_invite_root);
				holder.inviteText = (TextView) convertView.findViewById(R.id.gardatra_do_invite_text);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.gardatra_friend_image);
				holder.genderView = (ImageView) convertView.findViewById(R.id.gardatra_friend_sex_imageview);
				holder.nameView = (TextView) convertView.findViewById(R.id.gardatra_friend_name);
				holder.locationView = ((TextView) convertView.findViewById(R.id.gardatra_friend_location));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FriendContent friend = (FriendContent) getItem(position);
			// 1. 头像
			ImageLoader.getInstance().display(friend.getAvatar(), holder.avatarView, AppCache.getAvatarNullBitmap(), imageCache);
			// 2. 昵称
			holder.nameView.setText(friend.getNickname());
			// 3. 邀请+关注按钮
			if (user != null) { // 登录用户
				// (1) 邀请+关注/邀请
				final boolean follow;
				// No follow is needed when is_friend is "1", or when it is "0" and fan equals the
				// current user's id. Any other case chooses follow-then-invite. Example: is_friend
				// "0", fan "42", user id "42" gives a plain invite; with fan "7" the row shows
				// follow-and-invite.
				if (friend.getIs_friend().equals("1")												// Is_friend be 1 representing friend
						|| (friend.getIs_friend().equals("0")&& friend.getFan().equals(user.getId()))) { // or 0 but is fan already
					follow = false;	// 已经有关注用户了，直接邀请
					holder.inviteText.setText("邀请");
				} else {
					follow = true;	// 否则用户还没关注对方，先关注，再邀请
					holder.inviteText.setText("关注并邀请");
				}
				// (2) 用户是否是本人或者已邀请过该用户
				if (user.getId().equals(friend.getUser_id())) { // 搜索到的是用户自己
					holder.inviteRoot.setVisibility(View.INVISIBLE);
					holder.doneLayout.setVisibility(View.INVISIBLE);
				} else if (friend.isIs_invited()) { // 已邀请过用户
					holder.inviteRoot.setVisibility(View.INVISIBLE);
					holder.doneLayout.setVisibility(View.VISIBLE);
				} else { // 都不是，用户可以被操作
					holder.inviteRoot.setVisibility(View.VISIBLE);
					holder.doneLayout.setVisibility(View.INVISIBLE);
					// (3) 为替换按钮添加事件
					final ViewHolder holder2 = holder;
					holder.inviteRoot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without a room, the click does nothing and the button stays visible.
							if (roomInfo == null) {
								return;
							}
							// 先关注
							if (follow) { // 还没关注，先关注
								// The follow and invite requests run as two separate tasks started
								// back to back; the invite does not wait for the follow's result.
								new FollowTask(friend.getUser_id()).execute();
							}
							// 再邀请
							new InviteTask(friend.getUser_id()).execute();
							// 改变按钮为“已邀请”，并置标志位
							friend.setIs_invited(true);
							holder2.inviteRoot.setVisibility(View.INVISIBLE);
							holder2.doneLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			} else { // 非登录用户
				holder.inviteRoot.setVisibility(View.INVISIBLE);
				holder.doneLayout.setVisibility(View.INVISIBLE);
			}
			// 4. 地区
			if (friend.getCity() != null && !friend.getCity().equals("")) {
				holder.locationView.setText(friend.getCity());
				holder.locationView.setVisibility(View.VISIBLE);
			} else {
				holder.locationView.setVisibility(View.GONE);
			}
			// 5. 性别
			if (friend.getGender() != null && !friend.getGender().equals("")) {
				holder.genderView.setVisibility(View.VISIBLE);
				// Any non-empty gender containing the male character gets the male icon; every
				// other non-empty value gets the female icon.
				if (friend.getGender().contains("男")) {
					holder.genderView.setImageResource(R.drawable.android_common_icon_male);
				} else {
					holder.genderView.setImageResource(R.drawable.android_common_icon_female);
				}
			} else {
				holder.genderView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		}
		
		class ViewHolder {
			private LinearLayout doneLayout;
			private LinearLayout inviteRoot;
			private TextView inviteText;
			private ImageView avatarView;
			private ImageView genderView;
			private TextView nameView;
			private TextView locationView;
		}
	}
	
	/**
	 * 执行搜索任务
	 */
	private class SearchTask extends AsyncTask<Void, Void, Void> {
		
		private SearchFriendsList searchResult = null;
		private String keyword = "";
		
		public SearchTask(String keyword) {
			this.keyword = keyword;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return searchFriends(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			showResults(result);
		}
		
		/**
		 * 搜索好友
		 */
		protected Void searchFriends(Void... params) {
			// With no signed-in user, no request is made and searchResult stays null when it
			// reaches showResults.
			if (user != null) {
				// 调用搜索接口
				searchResult = GardatraApi.searchFriends(user.getId(), keyword);
			}
			return null;
		}
		
		/**
		 * 展示结果
		 */
		protected void showResults(Void result) {
			super.onPostExecute(result);
			loadingLayout.setVisibility(View.INVISIBLE);
			resultList.setVisibility(View.VISIBLE);
			// The list is cleared before the response is checked, so a failed search leaves the
			// list empty after the refresh at the end.
			friends.clear();
			if (AppHelper.handleResponse(searchResult, RoomInviteFindFriendActivity.this, true)) {
				AppHelper.hideSoftInput(RoomInviteFindFriendActivity.this, searchInput);
				// 更新结果
				if (searchResult.getData() != null) {
					friends.addAll(searchResult.getData());
				}
				adapter.notifyDataSetChanged();
				// 显示提示
				if (searchResult.getWarn().equals("-1")) { // 只有当warn=-1的时候，需要展示搜索结果数量多的提示
					resultText.setText(buildHint(keyword, true, true));
				} else if (friends != null && !friends.isEmpty()) {
					resultText.setText(buildHint(keyword, true, false));
				} else {
					resultText.setText(buildHint(keyword, false, false));
				}
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 关注好友任务
	 */
	private class FollowTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the target user's id passed from the row click, sent as the second argument to
		 * addIdols.
		 */
		String keyword = "";
		public FollowTask(String keyword) {
			this.keyword = keyword;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return sendFollow(params);
		}

		protected Void sendFollow(Void... params) {
			// Reads the current user from AppCache when the task runs, not from the activity's
			// field.
			UserProfile user = AppCache.getCurrentUser();
			if (user != null) {
				// 调用关注接口
				GardatraApi.addIdols(user.getId(), keyword, user.getToken());
			}
			return null;
		}
	}
	
	/**
	 * 邀请任务
	 */
	private class InviteTask extends AsyncTask<Void, Void, Void> {
		
		private String targetUserId;
		
		public InviteTask(String targetUserId) {
			this.targetUserId = targetUserId;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return sendInvite(params);
		}
		
		protected Void sendInvite(Void... params) {
			// Both a signed-in user and a room are required; otherwise nothing is sent.
			if (user != null && roomInfo != null) {
				GardatraApi.inviteToLiveRoom(user.getId(), user.getToken(), targetUserId, roomInfo.getId());
			}
			return null;
		}
	}
	
	/**
	 * 创建搜索结果提示
	 * @param keyword 搜索关键字，高亮显示
	 * @param hasResult 是否有搜索结果
	 * @param more 是否提示结果过多
	 * @return 带颜色的提示文本
	 */
	public static Spannable buildHint(String keyword, boolean hasResult, boolean more) {
		String str = "";
		if (!hasResult) {
			str += "没有包含\"";
		} else {
			str += "包含\"";
		}
		// index1 and index2 bracket the keyword. Example: keyword "ab" with hasResult true gives a
		// three-character prefix, so index1 = 3 and index2 = 5. With hasResult false, the prefix
		// is five characters long.
		int index1 = str.length();
		str += keyword;
		int index2 = str.length();
		if (more) {
			str += "\"的慢慢看用户太多，请重新输入更精确的关键字";
		} else {
			str += "\"的慢慢看用户";
		}
		Spannable sp = new SpannableString(str);
		// The three spans together cover the whole string with no gap: white prefix, highlighted
		// keyword, white suffix.
		sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, index1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(0xFF1DA1D2), index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.WHITE), index2, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
}
