/*
 * Lists the signed-in user's social contacts in three tabs (recommended users, people the user
 * follows, people who follow the user) so any of them can be invited into the live room passed in
 * the intent. selectTab drives the screen: it marks the tab, then either reuses a list already
 * fetched for that tab or starts a LoadFriendsTask, whose onPostExecute stores the list, installs
 * a fresh FriendListAdapter and rebuilds the letter index the alphabet bar scrolls by. At most one
 * load task is held in loadTask; a new load or onPause cancels it, and each resume after the first
 * reapplies the current tab so a cancelled load starts again. Tapping a row opens that user's
 * profile, while the row's invite button sends the invite in the background, and for recommended
 * users also follows them.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.solmevia.utility.QuickAlphabeticBar;
import com.gardatra.base.AppConstants;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.AttentionMeFriendsList;
import com.gardatra.content.BaseContent;
import com.gardatra.content.FriendContent;
import com.gardatra.content.FriendsOtherContent;
import com.gardatra.content.MeAttentionFriendsList;
import com.gardatra.content.RecommendUserList;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity state is all touched on the main thread except userProfile, roomInfo and the fetched
 * lists, which background tasks read.
 */
public class RoomInviteActivity extends Activity{
    //-- 第一次创建标志
    private boolean firstResume = true;

	/**
	 * Parcelable extra from the starting intent; when absent it stays null, and every invite click
	 * then returns without doing anything.
	 */
	RoomInfoContent roomInfo = null;

	//-- 标题组件
	RelativeLayout titleLeftButton;
	RelativeLayout titleRightButton;
	ImageView titleRightImage;
	TextView titleText;

	//-- 好友列表对象
	private ListView friendListView = null;
	/**
	 * Replaced on every tab switch and every finished load; buildLetterIndex and messageHandler
	 * both read whichever adapter is current.
	 */
	private FriendListAdapter adapter = null;

	//-- 用户登录信息
	private UserProfile userProfile = null;

	//-- 列表图片异步加载缓存
	private BitmapFileCache imageLoadListener = new BitmapFileCache();

	//-- 异步加载数据对象
	private LoadFriendsTask loadTask = null;

	//-- 数据等待框
	private LinearLayout loadingLayout = null;

	//-- 推荐好友tab
	private LinearLayout recommendTab = null;

	//-- 我关注的人tab
	private LinearLayout meAttentionTab = null;

	//-- 关注我的人tab
	private LinearLayout attentionMeTab = null;

	//-- 我关注的人和关注我的人的数量
	private TextView meAttentionNum = null;
	private TextView attentionMeNum = null;

	//-- 当前tab对应的好友类别定义 [小心后面的数字0到2]
	private static final int TAB_RECOMMEND = 0;	//-- 推荐好友
	private static final int TAB_ME_ATTENTION = 1;	//-- 我关注的人
	private static final int TAB_ATTENTION_ME = 2;	//-- 关注我的人
	
	/**
	 * -1 means no tab is selected, which lets selectTab accept any tab; reloadCurrentTab resets it
	 * to -1 for the same reason.
	 */
	private int currentTab = -1;	//-- 当前tab选中的是那个： [推荐好友|我关注的人|关注我的人]

	//-- 字母索引组件
	QuickAlphabeticBar alphabetBar;
	//-- 中间大的字母提示
	TextView atozHintView = null;
	//-- 按键Index
	HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

	//-- 字母对应List位置的消息处理
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == -1 hides the letter hint, and 0 to 25 index AppConstants.LETTERS. The bar
			// sends -1 500 ms after the finger lifts, so the hint stays up that long.
			if (msg.what == -1) {
				atozHintView.setVisibility(View.GONE);
			} else if (msg.what >= 0 && msg.what < 26) {
				atozHintView.setText(AppConstants.LETTERS[msg.what]);
				atozHintView.setVisibility(View.VISIBLE);
				// With no adapter yet the hint letter is still shown, but there is no list to
				// scroll.
				if(adapter == null){
					return;
				}
				
				if (letterPositions != null) {
					if(letterPositions.get(AppConstants.LETTERS[msg.what]) != null){
						// letterPositions maps an uppercase first letter to the first row whose
						// nickname_en starts with it; if rows 0 to 2 start with "a" and row 3 with
						// "b", "B" maps to 3 and touching B scrolls to row 3, while a letter no
						// row starts with leaves the list where it is.
						friendListView.setSelection(letterPositions.get(AppConstants.LETTERS[msg.what]));
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	//-- 推荐好友列表对象
	RecommendUserList recommendList = null;
	//-- 我关注的人列表对象
	MeAttentionFriendsList meAttentionList = null;
	//-- 关注我的人对象
	AttentionMeFriendsList attentionMeList = null;

	//-- 列表行布局加载器
	private LayoutInflater layoutInflater;
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//-- 读取当前登录信息
		IkanUtils.ensureUserProfile(getApplicationContext());
		// May be null; then every load does no request and its result stays null.
		userProfile = AppCache.getCurrentUser();
		
		//-- 获取直播间信息对象
		roomInfo = (RoomInfoContent) getIntent().getParcelableExtra("INTENT_ROOM_INFO_KEY");

		//-- 初始化前准备
		setContentView(R.layout.gardatra_room_invite_activity);

		//-- 初始化界面
		initViews();

		// Set after initViews, but rows are only built once a load finishes on the main thread
		// after onCreate returns, so getView always finds it.
		layoutInflater = LayoutInflater.from(this);
	}

	/**
	 * 初始化界面
	 */
	public void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
		TextView waitLoadingInfoView = (TextView) findViewById(R.id.wait_loading_text);
		waitLoadingInfoView.setTextColor(Color.WHITE);
		
		titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_leftbutton);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back button just closes the screen; pending tasks are cancelled by onPause.
				finish();
			}
		});

		titleRightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_rightbutton);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppHelper.openRoomInviteFriends(RoomInviteActivity.this, roomInfo);
			}
		});

		titleRightImage = (ImageView) findViewById(R.id.gardatra_second_titlebar3_rightbutton_image);

		titleText = (TextView) findViewById(R.id.gardatra_second_titlebar3_title);
		titleText.setText("邀请好友");

		// 按钮初始化
		//-- 好友列表视图
		friendListView = (ListView) findViewById(R.id.gardatra_friend_list);
		
		//-- 推荐好友TAB
		recommendTab = (LinearLayout) findViewById(R.id.gardatra_maybe_know_btn);
		LinearLayout.LayoutParams tabLayoutParam = (LinearLayout.LayoutParams) recommendTab.getLayoutParams();
		// Each tab gets a third of the width from calcWidthMinus(this, 0); the same params object
		// is then given to the other two tabs, so all three share one width.
		tabLayoutParam.width = (int) (AppHelper.calcWidthMinus((Context) this, 0) * 0.3333F);
		recommendTab.setLayoutParams(tabLayoutParam);
		recommendTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(TAB_RECOMMEND);
			}
		});

		//-- 我关注的人TAB
		meAttentionTab = (LinearLayout) findViewById(R.id.gardatra_friend_me_attention_btn);
		meAttentionTab.setLayoutParams(tabLayoutParam);
		meAttentionTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(TAB_ME_ATTENTION);
			}
		});

		//-- 关注我的人TAB
		attentionMeTab = (LinearLayout) findViewById(R.id.gardatra_friend_attention_me_btn);
		attentionMeTab.setLayoutParams(tabLayoutParam);
		attentionMeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(TAB_ATTENTION_ME);
			}
		});

		//-- 我关注的人数据更新
		meAttentionNum = (TextView) findViewById(R.id.gardatra_friend_me_attention_num);
		meAttentionNum.setText("");

		//-- 关注我的人数据更新
		attentionMeNum = (TextView) findViewById(R.id.gardatra_friend_attention_me_num);
		attentionMeNum.setText("");

		//-- 字母索引初始化
		alphabetBar = (QuickAlphabeticBar) findViewById(R.id.gardatra_friend_fast_scroller);
		RelativeLayout alphaContainer = (RelativeLayout) findViewById(R.id.gardatra_friend_contain);
		atozHintView = (TextView) findViewById(R.id.gardatra_friend_atoz);
		// The bar reports touched letters as messages to messageHandler, which shows the hint and
		// scrolls the list.
		alphabetBar.setHandler(messageHandler);
		alphabetBar.setContainer(alphaContainer);

		// default TAB
		selectTab(TAB_ME_ATTENTION);

	}

	/**
	 * 构建字母索引
	 */
	private void buildLetterIndex(){
		// The recommend tab has no letter index, so the bar is hidden and the map is left as it
		// was.
		if(currentTab == TAB_RECOMMEND){
			alphabetBar.setVisibility(View.INVISIBLE);
		}else{
			alphabetBar.setVisibility(View.VISIBLE);

			if (letterPositions.size() > 0) {
				letterPositions.clear();
			}

			ArrayList<? extends Object> list = null;
			if(adapter != null){
				list = adapter.getDataList();
			}
			//-- 构建每个字母对应列表第一个的索引
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					// The cast holds because this branch is never reached on the recommend tab,
					// the only tab whose rows are RecommendUserContent.
					FriendContent friend = (FriendContent) list.get(i);

					if (friend.getNickname_en() != null) {
						if(friend.getNickname_en().toString().length() <= 0){
							continue;
						}
						// Only the first character counts, uppercased: "zhao" gives "Z".
						String itemLetter = friend.getNickname_en().substring(0, 1).toUpperCase();
						if ((itemLetter.charAt(0) <= 'Z' || itemLetter.charAt(0) >= 'A') && !letterPositions.containsKey(itemLetter)) {
							// The containsKey check keeps the earliest row for each letter, so a
							// later "Z" row never overwrites the first one.
							letterPositions.put(itemLetter, i);
						}
					}
				}
			}
		}
	}

	/**
	 * 重新读取当前选中的好友TAB
	 */
	private void reloadCurrentTab(){
		//-- restore
		int tempTab = currentTab;
		// Without this reset selectTab would see the same tab and return at once.
		currentTab = -1;
		selectTab(tempTab);
	}

	/**
	 * 启动异步线程读取好友列表数据
	 * @param tabIndex
	 */
	private void startLoadTask(int tabIndex){
		if(loadTask != null){
			// cancel(true) also keeps the old task's onPostExecute from running, so only the
			// newest load can replace the adapter.
			loadTask.cancel(true);
			loadTask = null;
		}

    	loadTask = new LoadFriendsTask(tabIndex);
    	loadTask.execute();
    }
    
	/**
	 * 用户点击好友列表上方三个TAB选择时响应的处理函数
	 * @param tabIndex
	 */
    public void selectTab(final int tabIndex){
    	// Tapping the tab that is already selected does nothing, so it cannot be used to refresh.
    	if(tabIndex == currentTab){
    		return;
    	}
    	// A load still running for the tab left no longer covers the list.
    	loadingLayout.setVisibility(View.INVISIBLE);
    	// Whatever a still-running load for another tab had hidden is shown again; the new tab's
    	// task hides it again in onPreExecute if it loads.
    	friendListView.setVisibility(View.VISIBLE);

    	if(tabIndex == TAB_RECOMMEND){
    		currentTab = tabIndex;
        	// The selected tab gets the highlight background and the other two go transparent; the
        	// other branches below do the same for their tab.
        	recommendTab.setBackgroundResource(R.drawable.gardatra_channel_epg_btn_bg);
        	meAttentionTab.setBackgroundResource(R.drawable.transparent);
        	attentionMeTab.setBackgroundResource(R.drawable.transparent);

        	// 控制首字母显示
        	buildLetterIndex();

        	// A list is cached only after a successful load, so a tab whose load failed or was
        	// dropped fetches again the next time it is chosen.
        	if(recommendList == null){
        		startLoadTask(currentTab);
        	}else{
        		this.adapter = new FriendListAdapter(recommendList.getData());
        		friendListView.setAdapter(this.adapter);
        		friendListView.setOnItemClickListener(adapter);
        	}
        	
    	}else if(tabIndex == TAB_ME_ATTENTION){
    		currentTab = tabIndex;
        	recommendTab.setBackgroundResource(R.drawable.transparent);
        	meAttentionTab.setBackgroundResource(R.drawable.gardatra_channel_epg_btn_bg);
        	attentionMeTab.setBackgroundResource(R.drawable.transparent);
        	// The bar is shown now, but its letter positions are only rebuilt once the tab's data
        	// is in an adapter, here or in onPostExecute.
        	alphabetBar.setVisibility(View.VISIBLE);

        	if(meAttentionList == null){
        		startLoadTask(currentTab);
        	}else{
        		this.adapter = new FriendListAdapter(meAttentionList.getData());
        		friendListView.setAdapter(this.adapter);

        		// 控制首字母显示
        		buildLetterIndex();

        		friendListView.setOnItemClickListener(adapter);
        	}
        	
    	}else if(tabIndex == TAB_ATTENTION_ME){
    		currentTab = tabIndex;
        	recommendTab.setBackgroundResource(R.drawable.transparent);
        	meAttentionTab.setBackgroundResource(R.drawable.transparent);
        	attentionMeTab.setBackgroundResource(R.drawable.gardatra_channel_epg_btn_bg);
        	alphabetBar.setVisibility(View.VISIBLE);

    		if(attentionMeList == null){
        		startLoadTask(currentTab);
        	}else{
        		this.adapter = new FriendListAdapter(attentionMeList.getData());
        		friendListView.setAdapter(this.adapter);

        		// 控制首字母显示
        		buildLetterIndex();

        		friendListView.setOnItemClickListener(adapter);
        	}
    	}
    }
    
	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		PageTracker.onPageResume(this);

		//-- 读取当前登录信息
		userProfile = AppCache.getCurrentUser();

		//-- 不是第一次创建时在此做加载数据
		if(!firstResume){
			//-- 重新加载当前tab的好友列表
			reloadCurrentTab();
		}else{
			firstResume = false;
		}

		super.onResume();
	}
	
	@Override
	protected void onPause() {
		PageTracker.onPagePause(this);
		//-- 取消异步任务
		if(loadTask != null){
			// The tab being loaded keeps a null list, so the reload on the next resume starts its
			// request again.
			loadTask.cancel(true);
			loadTask = null;
		}

		super.onPause();
	}

	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		imageLoadListener.finalize();
		super.onDestroy();
	}
	
	/**
	 * 异步加载好友数据的客户端任务
	 *
	 */
	private class LoadFriendsTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Holds the response from doInBackground; onPostExecute's Void parameter shadows this
		 * name, which is why it is read as this.result there.
		 */
		private BaseContent result = null;
		private int tabIndex = 0;

		/**
		 * 构造函数
		 * @param tab
		 */
		public LoadFriendsTask(int tab){
			this.tabIndex = tab;
		}
		
		/**
		 * 在UI主线程中执行
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The spinner only covers the list when this task still belongs to the visible tab.
			if(tabIndex == currentTab){
				loadingLayout.setVisibility(View.VISIBLE);
				friendListView.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * 在后台线程中执行
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Any tab index outside the three constants also leaves result null.
			if(userProfile != null){
				if(tabIndex == TAB_RECOMMEND){
					result = GardatraApi.getRecommendUsers(userProfile.getId(), false);
				}else if(tabIndex == TAB_ME_ATTENTION){
					result = GardatraApi.getIdols(userProfile.getId());
				}else if(tabIndex == TAB_ATTENTION_ME){
					result = GardatraApi.getFans(userProfile.getId());
				}
			}

			return null;
		}
		
		/**
		 * 在UI主线程中执行
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(tabIndex == currentTab){
				loadingLayout.setVisibility(View.INVISIBLE);
				friendListView.setVisibility(View.VISIBLE);
			}

			// Cleared first so a later onPause does not cancel a task that has already finished.
			loadTask = null;
			
			// A response for a tab the user has left is dropped, not cached, so that tab loads
			// again when chosen.
			if (AppHelper.handleResponse(this.result, RoomInviteActivity.this, false)) {
				FriendsOtherContent content = null;

				//-- 不是当前Tab对应的数据
				if(currentTab != tabIndex){
					return;
				}
				
				if(this.tabIndex == TAB_RECOMMEND){
					recommendList = (RecommendUserList) this.result;
					adapter = new FriendListAdapter(recommendList.getData());
					friendListView.setAdapter(adapter);
					friendListView.setOnItemClickListener(adapter);
				}else if(this.tabIndex == TAB_ME_ATTENTION){
					meAttentionList = (MeAttentionFriendsList) this.result;
					adapter = new FriendListAdapter(meAttentionList.getData());
					friendListView.setAdapter(adapter);
					friendListView.setOnItemClickListener(adapter);
					
					// Follow counts come only from the two follow lists; a recommend load leaves
					// content null and the counts keep their last text.
					content = meAttentionList.getOther_data();
				}else if(this.tabIndex == TAB_ATTENTION_ME){
					attentionMeList = (AttentionMeFriendsList) this.result;
					adapter = new FriendListAdapter(attentionMeList.getData());
					friendListView.setAdapter(adapter);
					friendListView.setOnItemClickListener(adapter);
					
					content = attentionMeList.getOther_data();
				}

				// 控制首字母显示
				buildLetterIndex();
							
				//-- 更新我关注的人和关注我的人的信息
				if(content != null){
					meAttentionNum.setText(content.getFollowing());
					attentionMeNum.setText(content.getFollowers());
				}
			}else{
				//-- 不是当前Tab对应的数据时不更新列表
				if(this.tabIndex != currentTab){
					return;
				}
				
				// A null list gives getCount 0, so a failed load shows an empty list and the
				// letter index is rebuilt empty.
				adapter = new FriendListAdapter(null);
				friendListView.setAdapter(adapter);
				
				// 控制首字母显示
				buildLetterIndex();

				friendListView.setOnItemClickListener(adapter);
			}
		}
	}

	/**
	 * 异步邀请好友
	 *
	 */
	private class InviteTask extends AsyncTask<Void, Void, Void>{
		private String targetUserId;
		
		public InviteTask(String userId){
			this.targetUserId = userId;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Without a user or a room no request is sent; the response is never read, and the
			// clicked row is marked invited regardless.
			if(userProfile != null && roomInfo != null){
				GardatraApi.inviteToLiveRoom(userProfile.getId(), userProfile.getToken(), targetUserId, roomInfo.getId());
			}

			return null;
		}
	}

	/**
	 * 异步关注好友
	 *
	 */
	private class FollowUserTask extends AsyncTask<Void, Void, Void>{
		String targetUserId = "";

		/**
		 * 构造函数
		 * @param userId 目标ID
		 */
		public FollowUserTask(String userId){
			this.targetUserId = userId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			//-- 读取当前登录信息
			UserProfile userProfile = AppCache.getCurrentUser();

			if(userProfile != null){
				GardatraApi.addIdols(userProfile.getId(), targetUserId, userProfile.getToken());
			}
			
			return null;
		}
	}
	
	/**
	 * 好友数据列表适配器，同时响应列表行点击
	 */
	public class FriendListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		/**
		 * Rows are FriendContent for the two follow tabs and RecommendUserContent for the
		 * recommend tab; getView and onItemClick choose their handling with instanceof.
		 */
		private ArrayList<? extends Object> dataList = null;

		public FriendListAdapter(ArrayList<? extends Object> data){
			dataList = data;
		}

		public ArrayList<? extends Object> getDataList() {
			return dataList;
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end gives null, which matches neither row type.
			return (dataList == null || position >= dataList.size()) ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			final ViewHolder holder;

			// Row views are recycled: a new one is inflated only when none is handed in, and its
			// child views are kept in a ViewHolder tag to avoid repeated lookups.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.gardatra_room_invite_list_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.gardatra_friend_image);
				holder.nameView = (TextView) convertView.findViewById(R.id.gardatra_friend_name);
				holder.sexView = (ImageView) convertView.findViewById(R.id.gardatra_friend_sex_imageview);
				holder.locationView = (TextView) convertView.findViewById(R.id.gardatra_friend_location);
				holder.inviteText = (TextView) convertView.findViewById(R.id.gardatra_do_invite_text);
				holder.inviteLayout = (LinearLayout) convertView.findViewById(R.id.gardatra_do_invite_root);
				holder.invitedLayout = (LinearLayout) convertView.findViewById(R.id.gardatra_invite_done_root);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//-- 设置数据
			final Object item = getItem(position);

			if(item instanceof FriendContent){
				final FriendContent friend = (FriendContent) item ;
	    		ImageLoader.getInstance().display(friend.getAvatar(), holder.avatarView, AppCache.getAvatarNullBitmap(), imageLoadListener);
	    		holder.nameView.setText(friend.getNickname());
	    		holder.inviteText.setText("邀请");

	    		// A missing or empty city hides the location line instead of leaving it blank.
	    		if (friend.getCity() == null || friend.getCity().equals("")) {
	    			holder.locationView.setVisibility(View.GONE);
				} else {
					holder.locationView.setText(friend.getCity());
					holder.locationView.setVisibility(View.VISIBLE);
				}

				if (friend.getGender() == null || friend.getGender().equals("")) {
					holder.sexView.setVisibility(View.GONE);
				} else {
					holder.sexView.setVisibility(View.VISIBLE);
					// A gender containing "男" gets the male icon; any other non-empty value gets
					// the female icon.
					if (friend.getGender().contains("男")) {
						holder.sexView.setImageResource(R.drawable.android_common_icon_male);
					} else {
						holder.sexView.setImageResource(R.drawable.android_common_icon_female);
					}
				}

				// The invited flag lives on the row's data object, so a row redrawn after
				// scrolling keeps its invited look.
				if(friend.isIs_invited()){
					holder.inviteLayout.setVisibility(View.INVISIBLE);
					holder.invitedLayout.setVisibility(View.VISIBLE);
				}else{
					holder.inviteLayout.setVisibility(View.VISIBLE);
					holder.invitedLayout.setVisibility(View.INVISIBLE);
					holder.inviteLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With no room there is nothing to invite to, so the click is ignored
							// and the row stays uninvited.
							if (roomInfo == null) {
								return;
							}
							new InviteTask(friend.getUser_id()).execute();
							// Marked at once, before the request finishes, so a second click on
							// this row cannot send another invite.
							friend.setIs_invited(true);
							holder.inviteLayout.setVisibility(View.INVISIBLE);
							holder.invitedLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}else if(item instanceof RecommendUserList.RecommendUserContent){
				final RecommendUserList.RecommendUserContent recommendUser = (RecommendUserList.RecommendUserContent) item ;
				
				ImageLoader.getInstance().display(recommendUser.getAvatar(), holder.avatarView, AppCache.getAvatarNullBitmap(), imageLoadListener);
	    		holder.nameView.setText(recommendUser.getNickname());
				holder.inviteText.setText("关注并邀请");

				if (recommendUser.getCity() == null || recommendUser.getCity().equals("")) {
					holder.locationView.setVisibility(View.GONE);
				} else {
					holder.locationView.setText(recommendUser.getCity());
					holder.locationView.setVisibility(View.VISIBLE);
				}

				if (recommendUser.getGender() == null || recommendUser.getGender().equals("")) {
					holder.sexView.setVisibility(View.GONE);
				} else {
					holder.sexView.setVisibility(View.VISIBLE);
					if (recommendUser.getGender().contains("男")) {
						holder.sexView.setImageResource(R.drawable.android_common_icon_male);
					} else {
						holder.sexView.setImageResource(R.drawable.android_common_icon_female);
					}
				}

				if(recommendUser.isIs_invited()){
					holder.inviteLayout.setVisibility(View.INVISIBLE);
					holder.invitedLayout.setVisibility(View.VISIBLE);
				}else{
					holder.inviteLayout.setVisibility(View.VISIBLE);
					holder.invitedLayout.setVisibility(View.INVISIBLE);
					holder.inviteLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (roomInfo == null) {
								return;
							}
							// Recommended users are followed as well as invited, both by the id
							// from getId rather than getUser_id.
							new FollowUserTask(recommendUser.getId()).execute();
							new InviteTask(recommendUser.getId()).execute();
							recommendUser.setIs_invited(true);
							holder.inviteLayout.setVisibility(View.INVISIBLE);
							holder.invitedLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			return convertView;
		}

		/**
		 * 好友列表行点击响应
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, final int position, long id) {
			// Either row type opens the same profile screen with the user's id and nickname and an
			// empty last argument; any other item is ignored.
			final Object item = getItem(position);

			if(item instanceof FriendContent){
				FriendContent friend = (FriendContent) getItem(position);

				AppHelper.openOtherUser((Context) RoomInviteActivity.this, friend.getUser_id(), friend.getNickname(), "");
				
			}else if(item instanceof RecommendUserList.RecommendUserContent){
				RecommendUserList.RecommendUserContent recommendUser = (RecommendUserList.RecommendUserContent) getItem(position);

				AppHelper.openOtherUser((Context) RoomInviteActivity.this, recommendUser.getId(), recommendUser.getNickname(), "");
			}
		}

		/**
		 * One per recycled row view, stored as its tag so getView can reuse the looked-up child
		 * views.
		 */
		class ViewHolder {
			private ImageView avatarView;
			private TextView nameView;
			private ImageView sexView;
			private TextView locationView;
			private TextView inviteText;
			private LinearLayout inviteLayout;
			private LinearLayout invitedLayout;
		}

	}
}
