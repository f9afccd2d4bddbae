/*
 * Shows the user's social lists on three tabs: recent conversations, the users they follow, and
 * the users who follow them. switchTab is the single entry point. It either rebinds a list kept
 * from an earlier load or starts a LoadFriendsTask, whose result is stored in one of three list
 * fields and wrapped in an adapter. The three fields are cleared after a follow is made in
 * AddFriendActivity, and the next resume then reloads the current tab. Rows in the follow lists
 * can start an AddAttentionTask, which updates the row and the following count in place. The
 * alphabet bar talks to the list through letterHandler and letterIndex.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.gardatra.content.RecentActiveFriendsList;
import com.gardatra.content.RecentActiveFriendsList.RecentFriendContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友管理界面 
 * */
public class FriendsManageActivity extends Activity{
	
	/**
	 * Tab ids double as values of currentTab, where -1 means no tab is shown, so the next
	 * switchTab call always redraws.
	 */
	private static final int  RECENT_TAB           = 0;
	private static final int  ME_ATTENTION_TAB     = 1;
	private static final int  ATTENTION_ME_TAB     = 2;
	
	RelativeLayout leftButton;	
	RelativeLayout rightButton;
	ImageView rightButtonImage;
	TextView titleView;
	
	private LayoutInflater layoutInflater;
	
	private RecentFriendAdapter recentAdapter = null;
	
	/**
	 * Adapter of whichever follow tab was last bound; updateLetterIndex and letterHandler read its
	 * list, and a successful follow refreshes it.
	 */
	private FriendAdapter friendAdapter = null;
	
	private UserProfile userProfile = null;
	/**
	 * Passed to ImageLoader for every avatar in both adapters; onDestroy calls finalize on it.
	 */
	private BitmapFileCache imageCallback = new BitmapFileCache();
	/**
	 * At most one list load is kept here; switchTab, loadTab and onPause cancel it before
	 * replacing or dropping it, and a cancelled AsyncTask never reaches onPostExecute.
	 */
	private LoadFriendsTask loadTask = null;
	
	private LinearLayout loadingView = null;
	
	// 3个列表的切换按钮
	private LinearLayout recentButton = null;
	private LinearLayout meAttentionButton = null;
	private LinearLayout attentionMeButton = null;
	
	private TextView meAttentionNumView = null;
	private TextView attentionMeNumView = null;
	
	// 当前显示的Tab
	private int currentTab = -1;
	
    // 字母表快速定位
    QuickAlphabeticBar alphabeticBar;
    TextView letterHintView = null;
    /**
     * Maps an upper-cased first character of an English nickname to the list position of the first
     * friend with it; rebuilt after every follow-tab bind.
     */
    HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews already calls switchTab and starts the first load; layoutInflater is only
		// needed later, when getView runs on the UI thread after onCreate returns.
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.friends_manage_activity);
		initViews();
		layoutInflater = LayoutInflater.from(this);		
		userProfile = AppCache.getCurrentUser();
	}
	
	/**
	 * Binds the title bar, the tab buttons and the alphabet bar, then opens the recent tab. It
	 * must run after setContentView because every lookup uses findViewById.
	 */
	public void initViews(){
		
		loadingView = (LinearLayout)findViewById(R.id.wait_loading1);
		leftButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar3_leftbutton);
		leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });

		rightButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar3_rightbutton);
		rightButton.setVisibility(View.VISIBLE);
		// Request code 3 here is the one onActivityResult checks before dropping the cached lists.
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FriendsManageActivity.this, AddFriendActivity.class);
				startActivityForResult(intent, 3);
			}
		});

		rightButtonImage = (ImageView)findViewById(R.id.gardatra_second_titlebar3_rightbutton_image);
		rightButtonImage.setImageResource(R.drawable.android_common_icon_addfriends);
		
		titleView = (TextView)findViewById(R.id.gardatra_second_titlebar3_title);
		titleView.setText("好友管理");
		
		listView = (ListView)findViewById(R.id.gardatra_friend_list);
		
		// 三个Tab按钮，各占三分之一宽度
		recentButton = (LinearLayout)findViewById(R.id.gardatra_friend_recent_btn);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recentButton.getLayoutParams();
		// Width of one third of whatever calcWidthMinus returns; for 1080 it gives 1080 * 0.3333 =
		// 359.96, truncated to 359.
		params.width = (int)(AppHelper.calcWidthMinus((Context) FriendsManageActivity.this, 0) * 0.3333f);
		recentButton.setLayoutParams(params);
		
		recentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(RECENT_TAB);
			}
		});
		
		meAttentionButton = (LinearLayout)findViewById(R.id.gardatra_friend_me_attention_btn);
		// The same params object is set on all three buttons, so they share one width.
		meAttentionButton.setLayoutParams(params);
		meAttentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(ME_ATTENTION_TAB);
			}
		});
		
		attentionMeButton = (LinearLayout)findViewById(R.id.gardatra_friend_attention_me_btn);
		attentionMeButton.setLayoutParams(params);
		attentionMeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(ATTENTION_ME_TAB);
			}
		});
		
		meAttentionNumView = (TextView)findViewById(R.id.gardatra_friend_me_attention_num);
		// Both counts stay blank until a load returns its other_data.
		meAttentionNumView.setText("");
		
		attentionMeNumView = (TextView)findViewById(R.id.gardatra_friend_attention_me_num);
		attentionMeNumView.setText("");
		
		// 字母表快速定位
		alphabeticBar = (QuickAlphabeticBar)findViewById(R.id.gardatra_friend_fast_scroller);
		RelativeLayout contentView = (RelativeLayout)findViewById(R.id.gardatra_friend_contain);
		letterHintView = (TextView)findViewById(R.id.gardatra_friend_atoz);
		// The bar reports touched letters and the lift as messages to letterHandler; see its
		// handleMessage for the codes.
		alphabeticBar.setHandler(letterHandler);		
		alphabeticBar.setContainer(contentView);//将竖直布局传递给QuickAlphabeticBar类
		
		// 默认显示最近联系人
		switchTab(RECENT_TAB);
	}
	
	/**
	 * Walks the bound follow list in order. Because of the containsKey check only the first friend
	 * per character is stored: for nicknames starting a, b, a at positions 0..2 the map is A=0,
	 * B=1. Friends with a null or empty English nickname are skipped; with no adapter or a null
	 * list the map stays empty.
	 */
	private void updateLetterIndex(){
		if(letterIndex.size() > 0)
			letterIndex.clear();
		
		ArrayList<FriendContent> friendItems = null;
		if(friendAdapter != null)
			friendItems = friendAdapter.getList();
		
		if(friendItems != null){
			for(int index = 0; index < friendItems.size(); index++){
				FriendContent friend = friendItems.get(index);
				if(friend.getNickname_en() != null && friend.getNickname_en().toString().length() > 0){
					String front = friend.getNickname_en().substring(0, 1).toUpperCase();
					// 记录每个首字母第一次出现的位置
					if((front.charAt(0) <= 'Z' || front.charAt(0) >= 'A') && !letterIndex.containsKey(front)){
						letterIndex.put(front, index);	
					}						
				}
			}		
		}		
	}

	/**
	 * Resetting currentTab first defeats the tab != currentTab guard, so the same tab is rebound
	 * from its cache, or reloaded if the cache is null.
	 */
	private void reloadCurrentTab(){
		int tab = currentTab;
		currentTab = -1;
		switchTab(tab);
	}
	
	/**
	 * Any running load is cancelled so only one result can arrive; the new task is tagged with the
	 * tab it was started for.
	 */
	private void loadTab(int tab){
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}
		
		loadTask = new LoadFriendsTask(tab);
		loadTask.execute();
	}
	
	/**
	 * Does nothing when the tab is already shown. Otherwise it cancels the pending load,
	 * highlights the chosen button, and binds the cached list or starts a load. Any value other
	 * than the three tab ids only cancels the load and resets the views.
	 */
	public void switchTab(int tab){
		if(tab != currentTab){
			if(loadTask != null){
				loadTask.cancel(true);
				loadTask = null;
			}
			// A cancelled task never hides its loading view, so it is reset here; onPreExecute of
			// a new load shows it again.
			loadingView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			if(tab == RECENT_TAB){
				currentTab = tab;
				
				recentButton.setBackgroundResource(R.drawable.gardatra_channel_epg_btn_bg);
				meAttentionButton.setBackgroundResource(R.drawable.transparent);
				attentionMeButton.setBackgroundResource(R.drawable.transparent);

				// The recent tab has no letter index, so the bar is hidden there.
				alphabeticBar.setVisibility(View.INVISIBLE);
				
				// A null cache means never loaded, cancelled by onPause, or cleared by
				// onActivityResult.
				if(recentList == null){
					loadTab(currentTab);					
				}else{
					recentAdapter = new RecentFriendAdapter(recentList.getData());
					listView.setAdapter(recentAdapter);
					listView.setOnItemClickListener(recentAdapter);					
				}	
				
			}else if(tab == ME_ATTENTION_TAB){
				currentTab = tab;
				
				recentButton.setBackgroundResource(R.drawable.transparent);
				meAttentionButton.setBackgroundResource(R.drawable.gardatra_channel_epg_btn_bg);
				attentionMeButton.setBackgroundResource(R.drawable.transparent);

				alphabeticBar.setVisibility(View.VISIBLE);

				if(meAttentionList == null){
					loadTab(currentTab);
				}else{
					friendAdapter = new FriendAdapter(ME_ATTENTION_TAB, meAttentionList.getData());
					listView.setAdapter(friendAdapter);			
					// Must follow the friendAdapter assignment, because updateLetterIndex reads
					// the list from friendAdapter.
					updateLetterIndex();
					listView.setOnItemClickListener(friendAdapter);
				}								
				
			}else if(tab == ATTENTION_ME_TAB){
				currentTab = tab;
				
				recentButton.setBackgroundResource(R.drawable.transparent);
				meAttentionButton.setBackgroundResource(R.drawable.transparent);
				attentionMeButton.setBackgroundResource(R.drawable.gardatra_channel_epg_btn_bg);

				alphabeticBar.setVisibility(View.VISIBLE);
						
				if(attentionMeList == null){
					loadTab(currentTab);				
				}else{
					friendAdapter = new FriendAdapter(ATTENTION_ME_TAB, attentionMeList.getData());
					listView.setAdapter(friendAdapter);			
					updateLetterIndex();
					listView.setOnItemClickListener(friendAdapter);
				}
								
			}	
		}

	}
	
	@Override
	protected void onResume() {
		PageTracker.onResume(this);
		// onCreate has already loaded the first tab, so only later resumes redraw. A list cleared
		// by onActivityResult or left unloaded by onPause is fetched again here.
		if(!firstResume){
			reloadCurrentTab();
		}else{
			firstResume = false;
		}    
		super.onResume();
	}
	
	@Override	
	protected void onPause() {		
		PageTracker.onPause(this);		
		// Cancelling here means the list field for that tab stays null, and the next resume loads
		// it again.
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;			
		}
		super.onPause();		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 3 from AddFriendActivity means users were followed there. The cached lists are
		// dropped, so the resume that follows loads the current tab and the counts again.
		if(requestCode == 3 && resultCode == 3){
			recentList = null;
			meAttentionList = null;
			attentionMeList = null;
		}
	}

	@Override		
	public void onDestroy() {		
		// The progress dialog is dismissed by hand, because a cancelled task skips onPostExecute,
		// which would otherwise close it.
		if(addTask != null){
			addTask.cancel(true);
			if(addTask.progressDialog != null){
				addTask.progressDialog.dismiss();
			}
			addTask = null;
		}
		imageCallback.finalize();	
		super.onDestroy();		
	}
	
	// 三个列表
	RecentActiveFriendsList recentList = null;
	/**
	 * Last loaded result per tab; null forces a network load on the next switchTab to that tab.
	 */
	MeAttentionFriendsList  meAttentionList = null;
	AttentionMeFriendsList  attentionMeList = null;
	
	// 好友列表
	private ListView       listView = null;
	
	/**
	 * Lets onResume skip the first resume, which directly follows onCreate.
	 */
	private boolean        firstResume = true;
	
	/**
	 * Fetches one tab's list off the UI thread. onPostExecute applies it only if that tab is still
	 * current, and also takes the follow counts from its other_data.
	 */
	private class LoadFriendsTask extends AsyncTask<Void, Void, Void>{
		
		private int tabType = RECENT_TAB;
		private BaseContent result = null;
		
		public LoadFriendsTask(int tab){
			tabType = tab;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			// The user may have left the tab between creation and execute, so the spinner is shown
			// only for the current tab.
			if(tabType == currentTab){
				loadingView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(tabType == RECENT_TAB){
				try{
					// Only the recent tab waits 300 ms before its request; an interrupt is logged
					// and the request still runs.
					Thread.sleep(300);
				}catch(InterruptedException e){
					e.printStackTrace();
				}				
				result = GardatraApi.getRecentDialogs(userProfile.getId());
			}else if(tabType == ME_ATTENTION_TAB){			
				result = GardatraApi.getIdols(userProfile.getId());
			}else if(tabType == ATTENTION_ME_TAB){
				result = GardatraApi.getFans(userProfile.getId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v){
			super.onPostExecute(v);
			
			// The task has finished, so the slot is cleared; a later switchTab then has nothing to
			// cancel.
			if(tabType == currentTab){
				loadingView.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
			
			loadTask = null;
			FriendsOtherContent futherContent = null;			
			// Assumes handleResponse returns true only for a usable result of the type requested;
			// the casts below rely on it.
			if(AppHelper.handleResponse(result, FriendsManageActivity.this, false)){
				// A result for a tab the user has left is neither cached nor shown, so
				// futherContent stays null and the counts keep their old values.
				if(currentTab == tabType){
					if(tabType == RECENT_TAB){
						recentList = (RecentActiveFriendsList)result;
						recentAdapter = new RecentFriendAdapter(recentList.getData());					
						listView.setAdapter(recentAdapter);
						listView.setOnItemClickListener(recentAdapter);
						
						futherContent = recentList.getOther_data();
						
					}else if(tabType == ME_ATTENTION_TAB){	
						meAttentionList = (MeAttentionFriendsList)result;
						friendAdapter = new FriendAdapter(tabType, meAttentionList.getData());
						listView.setAdapter(friendAdapter);
						updateLetterIndex();
						listView.setOnItemClickListener(friendAdapter);
						
						futherContent = meAttentionList.getOther_data();
						
					}else if(tabType == ATTENTION_ME_TAB){	
						attentionMeList = (AttentionMeFriendsList)result;
						friendAdapter = new FriendAdapter(tabType, attentionMeList.getData());
						listView.setAdapter(friendAdapter);			
						updateLetterIndex();
						listView.setOnItemClickListener(friendAdapter);	
						
						futherContent = attentionMeList.getOther_data();
					}				
				}	

				if(futherContent != null){
					// Kept as a string so AddAttentionTask can parse and increment it without
					// another request.
					followingCount = futherContent.getFollowing();
					meAttentionNumView.setText(futherContent.getFollowing());
					attentionMeNumView.setText(futherContent.getFollowers());					
				}
			}else{
				// On failure the current tab gets an empty FriendAdapter, even the recent tab, and
				// its cache stays null so the next visit retries.
				if(tabType == currentTab){
					friendAdapter = new FriendAdapter(tabType, null);
					listView.setAdapter(friendAdapter);				
					updateLetterIndex();
					listView.setOnItemClickListener(friendAdapter);									
				}
			}
		}		
	}
	
	// 最近联系人的适配器
	public class RecentFriendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		
		private ArrayList<RecentFriendContent> recentList = null;
		
		public RecentFriendAdapter(ArrayList<RecentFriendContent> list){
			recentList = list;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so an adapter built from a failed load shows no rows.
			return recentList == null?0:recentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end yield null, and getView and onItemClick skip null rows.
			return recentList != null && position < recentList.size()?recentList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecentFriendViewHolder holder = null;
			// Standard holder reuse: a new row inflates the layout once and keeps its views in the
			// tag; a recycled row reads them back.
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.gardatra_friend_recent_list_item, null);
				holder = new RecentFriendViewHolder();
				holder.avatarView = (ImageView)convertView.findViewById(R.id.gardatra_recent_friend_image);
				holder.nameView = (TextView)convertView.findViewById(R.id.gardatra_recent_friend_name);
				holder.chatContentView = (TextView)convertView.findViewById(R.id.gardatra_recent_chat_content);
				holder.chatTimeView = (TextView)convertView.findViewById(R.id.gardatra_recent_chat_time);
				
				convertView.setTag(holder);
			}else{
				holder = (RecentFriendViewHolder)convertView.getTag();
			}
			
			String userId = null;
			String userAvatar = null;
			String nickname = null;
			
			RecentFriendContent recentFriend = (RecentFriendContent)getItem(position);
			if(recentFriend != null){			
				// A conversation row holds both parties; when the current user sent it, the other
				// party is the receiver, otherwise the sender.
				if(recentFriend.getFrom_user_id().equals(userProfile.getId())){
					userId = recentFriend.getTo_user_id();
					userAvatar = recentFriend.getTo_avatar();
					nickname = recentFriend.getTo_nickname();				
				}else{
					userId = recentFriend.getFrom_user_id();
					userAvatar = recentFriend.getFrom_avatar();
					nickname = recentFriend.getFrom_nickname();
				}
				
				ImageLoader.getInstance().display(userAvatar, holder.avatarView, 
												  AppCache.getAvatarNullBitmap(), imageCallback);	
				holder.nameView.setText(nickname);
				
				// Text rows show the message itself, and voice rows show a fixed label instead of
				// content.
				if(recentFriend.getType().equals("text")){
					holder.chatContentView.setText(recentFriend.getContent());
				}else if(recentFriend.getType().equals("voice")){
					holder.chatContentView.setText("[语音消息]");
				}
				
				holder.chatTimeView.setText(recentFriend.getCreated());
			}
			
			return convertView;
		}
		class RecentFriendViewHolder{
			private ImageView avatarView;
			private TextView nameView;
			private TextView chatContentView;
			private TextView chatTimeView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens a one-to-one chat with the other party, chosen by the same sender test as
			// getView.
			RecentFriendContent recentFriend = (RecentFriendContent)getItem(position);
			if(recentFriend != null){
				if(recentFriend.getFrom_user_id().equals(userProfile.getId())){
					AppHelper.openP2P(FriendsManageActivity.this, recentFriend.getTo_nickname(), recentFriend.getTo_user_id());				
				}else{
					AppHelper.openP2P(FriendsManageActivity.this, recentFriend.getFrom_nickname(), recentFriend.getFrom_user_id());				
				}
			}			
		}
				
	}
	
	/**
	 * Follows one user from a list row. A blocking dialog is shown while the request runs, and on
	 * success the row and the following count are updated in place.
	 */
	private class AddAttentionTask extends AsyncTask<Void, Void, Void>{
		private BaseContent result = null;
		private ProgressDialog progressDialog = null;
		private FriendContent friend = null;
		
		public AddAttentionTask(FriendContent friend){
			this.friend = friend;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			progressDialog = new ProgressDialog(FriendsManageActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user waits for the answer before tapping again.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		

		@Override
		protected Void doInBackground(Void... params) {
			return addAttentionRequest(params);
			
		}
		
		protected Void addAttentionRequest(Void... params){
			if(friend != null){
				// The request carries the current user's id and token plus the target's id; with a
				// null friend no request is made and result stays null.
				result = GardatraApi.addIdols(userProfile.getId(), friend.getUser_id(), userProfile.getToken());
			}
			
			return null;
			
		}

		@Override
		protected void onPostExecute(Void v){
			// The finishing work lives in showAddAttentionResult, which also calls the superclass
			// step.
			showAddAttentionResult(v);
		}
		
		protected void showAddAttentionResult(Void v){
			super.onPostExecute(v);
			if(progressDialog != null){
				progressDialog.cancel();
			}
			
			// On success the friend is flagged as followed, and notifyDataSetChanged redraws the
			// row with the done marker.
			if(AppHelper.handleResponse(result, FriendsManageActivity.this, true)){
				AppHelper.showToast("添加关注成功", 10);
				friend.setAddAttention(true);
				
				if(friendAdapter != null){
					friendAdapter.notifyDataSetChanged();
				}
				
				// 更新关注人数
				try{
					// A count of "12" becomes "13". While followingCount is still "" or not
					// numeric, parseInt throws and the label keeps its text.
					int following = Integer.parseInt(followingCount);
					following++;
					followingCount = "" + following;
					meAttentionNumView.setText(followingCount);
				}catch(Exception e){
					e.printStackTrace();
				}								
			}	
		}	
	} 	
	
	/**
	 * Following count as last shown; empty until the first load with other_data.
	 */
	private String followingCount = "";
	
	/**
	 * Latest follow task, kept so onDestroy can cancel it and close its dialog.
	 */
	private AddAttentionTask addTask = null;
	
	// 已关注和相互关注的Adapter
	public class FriendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		/**
		 * Serves both follow tabs, and on a failed load any tab; tabType decides which action
		 * marker a row shows.
		 */
		private int tabType = RECENT_TAB;
		private ArrayList<FriendContent> friendList = null;		
		public FriendAdapter(int type, ArrayList<FriendContent> list){
			tabType = type;
			friendList = list;
		}
		
		/**
		 * Read by updateLetterIndex to build the letter positions.
		 */
		public ArrayList<FriendContent> getList(){
			return friendList;
		}
		
		@Override
		public int getCount() {
			return friendList == null?0:friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendList != null && position < friendList.size()?friendList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder = null;
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.gardatra_friend_list_item, null);
				holder = new FriendViewHolder();
				holder.avatarView = (ImageView)convertView.findViewById(R.id.gardatra_friend_image);
				holder.nameView = (TextView)convertView.findViewById(R.id.gardatra_friend_name);
				holder.togetherRoot = (LinearLayout)convertView.findViewById(R.id.gardatra_friend_together_root);
				holder.oneRoot = (LinearLayout)convertView.findViewById(R.id.gardatra_friend_one_root);
				holder.doneRoot = (LinearLayout)convertView.findViewById(R.id.gardatra_friend_done_root);
				holder.sexView = (ImageView)convertView.findViewById(R.id.gardatra_friend_sex_imageview);
				holder.locationView = (TextView)convertView.findViewById(R.id.gardatra_friend_location);
				
				convertView.setTag(holder);
			}else{
				holder = (FriendViewHolder)convertView.getTag();
			}
			
			
			// Rows are recycled, so every optional view is set to a visibility on each bind, never
			// left as the previous row had it.
			FriendContent friend = (FriendContent)getItem(position);
			if(friend != null){
				ImageLoader.getInstance().display(friend.getAvatar(), holder.avatarView, 
                        						  AppCache.getAvatarNullBitmap(), imageCallback);
				holder.nameView.setText(friend.getNickname());
				
				// A null or empty city hides the location line.
				if(friend.getCity() == null || friend.getCity().equals("")){
					holder.locationView.setVisibility(View.GONE);
				}else{
					holder.locationView.setText(friend.getCity());
					holder.locationView.setVisibility(View.VISIBLE);
				}
								
				if(friend.getGender() == null || friend.getGender().equals("")){					
					holder.sexView.setVisibility(View.GONE);
				}else{
					holder.sexView.setVisibility(View.VISIBLE);
					// A gender containing 男 shows the male icon, and any other non-empty value
					// shows the female icon.
					if(friend.getGender().contains("男")){
						holder.sexView.setImageResource(R.drawable.android_common_icon_male);
					}else{
						holder.sexView.setImageResource(R.drawable.android_common_icon_female);
					}
				}
				// Marker choice: a follow made here shows done; is_friend "1" shows the mutual
				// marker; otherwise the tab decides. The followers tab offers the follow button,
				// the following tab shows nothing, and the recent tab offers it unless is_friend
				// is "0" and fan equals the current user.
				if(friend.isAddAttention()){
                	holder.togetherRoot.setVisibility(View.INVISIBLE);
                    holder.oneRoot.setVisibility(View.INVISIBLE);
                    holder.doneRoot.setVisibility(View.VISIBLE);
                	
                }else {
                	if(friend.getIs_friend().equals("1")){
                		holder.togetherRoot.setVisibility(View.VISIBLE);
                		holder.oneRoot.setVisibility(View.INVISIBLE);
                		holder.doneRoot.setVisibility(View.INVISIBLE);
                		
                	}else{
                		if(friend.isAddAttention()){
                			holder.doneRoot.setVisibility(View.VISIBLE);
                			holder.togetherRoot.setVisibility(View.INVISIBLE);
                			holder.oneRoot.setVisibility(View.INVISIBLE);
                		}
                		// Followers who are not mutual are not yet followed back, so they get the
                		// follow button.
                		if(tabType == ATTENTION_ME_TAB){
                			bindActionButtons(holder, friend);
                    	}else if(tabType == ME_ATTENTION_TAB){
                    		holder.togetherRoot.setVisibility(View.INVISIBLE);
                    		holder.oneRoot.setVisibility(View.INVISIBLE);
                    		holder.doneRoot.setVisibility(View.INVISIBLE);
                    	}else if(tabType == RECENT_TAB){
                    		// The recent tab also reads the fan field against the current user's
                    		// id to decide between the button and no marker.
                    		if(friend.getIs_friend().equals("0")){
                    			if(!friend.getFan().equals(userProfile.getId())){
                        			bindActionButtons(holder, friend);
                    			}else{
                    				holder.togetherRoot.setVisibility(View.INVISIBLE);
                            		holder.oneRoot.setVisibility(View.INVISIBLE);
                            		holder.doneRoot.setVisibility(View.INVISIBLE);
                    			}                			
                    		}else{
                    			bindActionButtons(holder, friend);
                    		}

                    	}
                	}	
                }
			}
			
			return convertView;
		}
		
		/**
		 * Shows only the follow button and wires it to start an AddAttentionTask for this row's
		 * friend.
		 */
		private void bindActionButtons(FriendViewHolder holder, FriendContent friend){
			holder.togetherRoot.setVisibility(View.INVISIBLE);
			holder.doneRoot.setVisibility(View.INVISIBLE);
			holder.oneRoot.setVisibility(View.VISIBLE);
			
			// The friend rides in the view tag, so a recycled row's listener follows the friend it
			// was last bound to.
			holder.oneRoot.setTag(friend);
			holder.oneRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendContent tmpFriend = (FriendContent)v.getTag();
					if(tmpFriend != null){
						// The new task replaces any earlier one in addTask.
						addTask = new AddAttentionTask(tmpFriend);
						addTask.execute();
					}						
				}
			});
        }
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping a row opens that user's profile by id and nickname.
			FriendContent friend = (FriendContent)getItem(position);
			if(friend != null){
				AppHelper.openOtherUser((Context) FriendsManageActivity.this, friend.getUser_id(), friend.getNickname(), "");
			}			
		}
		
		class FriendViewHolder{
			private ImageView avatarView;
			private TextView nameView;
			private TextView locationView;
			private ImageView sexView;
			private LinearLayout togetherRoot;
			private LinearLayout oneRoot;
			private LinearLayout doneRoot;
		}	
	}
	
    /**
     * Runs on the UI thread and translates alphabet-bar messages into the hint text and list
     * jumps.
     */
    private Handler letterHandler = new Handler(){
		@Override
	    public void handleMessage(Message message) {
		   // The bar sends -1 500 ms after the finger lifts; it hides the hint.
		   if (message.what == -1) {
				 letterHintView.setVisibility(View.GONE);			   
		   }else if(message.what >= 0 && message.what < 26){
			   letterHintView.setText(AppConstants.LETTERS[message.what]);
			   // 显示字母提示view
			   letterHintView.setVisibility(View.VISIBLE);
			   if(friendAdapter == null){
				   return;
			   }else{
				   // Jumps only if some friend starts with that letter. If the letter at the
				   // touched index maps to 7, row 7 is selected; letters without friends leave the
				   // list where it is.
				   if (letterIndex != null  && letterIndex.get(AppConstants.LETTERS[message.what]) != null){
					   listView.setSelection(letterIndex.get(AppConstants.LETTERS[message.what]));
				   }
			   }
		   }		   
		   super.handleMessage(message);
		}		
	};	


}
