/*
 * Shows a user's two follow lists in one ListView with two tabs, fetching each list from the
 * network on its first visit and reusing the cached result afterwards. onCreate reads the user id,
 * name, gender and starting tab from the intent, then initViews wires the views and calls
 * switchTab, which either starts a FriendListLoader or rebinds the cached list to the single
 * shared FriendListAdapter. The loader fetches on a background thread and, in onPostExecute,
 * applies the result only if its tab is still current, then rebuilds letterPositions. The alphabet
 * bar posts letter indexes to the handler, which scrolls to the first friend whose English
 * nickname starts with that letter.
 */
package com.gardatra.activity;

import android.app.Activity;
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
import com.gardatra.content.FriendContent;
import com.gardatra.content.FriendsOtherContent;
import com.gardatra.content.MeAttentionFriendsList;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.HashMap;

public class UserFriendsActivity extends Activity{	 
	
	/**
	 * Tab ids, also the values accepted in the TYPE extra; currentTab starts at -1, which matches
	 * neither, so the first switchTab call never returns early.
	 */
	private static final int TAB_ME_ATTENTION = 1; // me tab
	private static final int TAB_ATTENTION_ME = 2; // attention me tab
	
	// friends list
	private ListView friendList = null;
	/**
	 * One adapter serves both tabs: switching tabs swaps its list instead of creating a new
	 * adapter, and it stays null until the first successful load.
	 */
	private FriendListAdapter friendAdapter = null;
	
	// image loading
	private BitmapFileCache imageCallback = new BitmapFileCache();
	// data loading
	private FriendListLoader loadTask = null;
	
	// loading view
	private LinearLayout loadingView = null;
	
	// two buttons
	private LinearLayout meAttentionBtn = null;	
	private LinearLayout attentionMeBtn = null;
	
	// two texts
    private TextView meAttentionText = null;	 
    private TextView attentionMeText = null;
	
    
    // title
    TextView titleText = null; 		
	RelativeLayout leftTitleButton = null; 
	
	// current tab
	private int currentTab = -1; 
	
	// attention me list | me attention list
	AttentionMeFriendsList attentionMeList = null;
	/**
	 * Cached results per tab, written by FriendListLoader; a null field makes switchTab fetch that
	 * tab instead of showing it directly.
	 */
	MeAttentionFriendsList meAttentionList = null;
	
	// quick alphabetbar
	QuickAlphabeticBar alphabetBar;
    TextView letterHint = null;
	
	// inflater
	protected LayoutInflater inflater = null;

	/**
	 * Maps an upper-case first letter to the first list position whose English nickname starts
	 * with it; rebuilt by buildLetterIndex whenever the adapter's list is replaced.
	 */
	HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
	
	// the user id
	String userId = "";
	// the user name
	String userName = "";	
	// the user sex
	String gender = null; 
	// the initial tab
	int friendType;
	
	// current user
	UserProfile currentUser = null;
	
	/**
	 * Follow counts shown on the tabs, filled from the other_data of whichever list finished
	 * loading last.
	 */
	private TextView meAttentionNum = null;	
	private TextView attentionMeNum = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		
		setContentView(R.layout.gardatra_user_friends_activity);
		inflater = getLayoutInflater();
		
		Intent intent = getIntent();
		userId = intent.getStringExtra("USER_ID");
		userName = intent.getStringExtra("USER_NAME");
		// TYPE defaults to the first tab when absent; it is passed straight to switchTab, so a
		// value other than 1 or 2 selects no tab and loads nothing.
		friendType = intent.getIntExtra("TYPE",TAB_ME_ATTENTION);
		gender = intent.getStringExtra("GENDER");
		
		currentUser = AppCache.getCurrentUser();

	    initViews();
	}
	
	 
    public void initViews()
    {
    	loadingView = (LinearLayout) findViewById(R.id.wait_loading1);

    	titleText = (TextView)findViewById(R.id.gardatra_second_title_name); 		
		leftTitleButton = (RelativeLayout)findViewById(R.id.gardatra_second_title_left_btn);  
		// set the click listener
		leftTitleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
				
		
    	// tab
    	friendList = (ListView) findViewById(R.id.gardatra_friend_list);
    	
    	meAttentionBtn = (LinearLayout) findViewById(R.id.gardatra_friend_me_attention_btn);
    	meAttentionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchTab(TAB_ME_ATTENTION);
			}
		});
    	
    	attentionMeBtn = (LinearLayout) findViewById(R.id.gardatra_friend_attention_me_btn);
    	attentionMeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchTab(TAB_ATTENTION_ME);
			}
		});
    	
        meAttentionNum = (TextView)findViewById(R.id.gardatra_friend_me_attention_num);	 
        attentionMeNum = (TextView)findViewById(R.id.gardatra_friend_attention_me_num);	 
        attentionMeText = (TextView)findViewById(R.id.gardatra_friend_attention_me_text);	 
        meAttentionText = (TextView)findViewById(R.id.gardatra_friend_me_attention_text);	 
			// The own-profile labels are used when the logged-in user's id equals USER_ID;
			// otherwise the labels depend on GENDER, matched exactly against an empty string or
			// one of two fixed values, and any other value leaves the tab labels unset here.
			if (currentUser != null && currentUser.getId().equals(userId)) {
				titleText.setText("我的朋友");
				attentionMeText.setText("关注我");
				meAttentionText.setText("我关注");
			} else {
				titleText.setText(userName+"的朋友");
				if (gender.equals("")) {
					attentionMeText.setText("关注TA");
					meAttentionText.setText("TA关注");
				} else if (gender.equals("男")) {
					attentionMeText.setText("关注他");
					meAttentionText.setText("他关注");
				} else if (gender.equals("女")) {
					attentionMeText.setText("关注她");
					meAttentionText.setText("她关注");
				}
			
			}
    	
    	// quick alphabetbar
    	alphabetBar = (QuickAlphabeticBar) findViewById(R.id.gardatra_friend_fast_scroller);
    	RelativeLayout list_parent = (RelativeLayout) findViewById(R.id.gardatra_friend_contain);
        letterHint = (TextView)findViewById(R.id.gardatra_friend_atoz);
               
        // set the quick alphabetbar listener
        alphabetBar.setHandler(handler);
        // The bar reports touched letters through handler, a field declared below; it is already
        // set here because field initializers run before onCreate.
        alphabetBar.setListContainer(list_parent);
        
        // start loading 
        switchTab(friendType);
    }
	
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// track
		 PageTracker.onPause(this);		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
        // track
		PageTracker.onResume(this);		
	}
	
	/**
     * build index for quickalphabetbar 
     */
    private void buildLetterIndex() {
    	// Cleared first so positions from the other tab's list don't survive a swap.
    	if(letterPositions.size() > 0) letterPositions.clear();
    	
    	ArrayList<FriendContent> friends = null;
    	if(friendAdapter != null){
    		friends = friendAdapter.getData();
    	}
    	
    	// Positions follow the adapter's order as given; nothing is sorted here. For nicknames
    	// Anna(0), Adam(1), Bob(2) only the first per letter is kept, giving A->0 and B->2;
    	// entries without an English nickname are skipped.
    	if(friends != null)
    	{    
    		FriendContent temp = null;
    		for(int i = 0;i < friends.size() ;i++)
    		{
    			temp = friends.get(i);
    			
    			if(temp.getNickname_en() != null && temp.getNickname_en().toString().length() > 0)
    			{
    				// The key is the first character upper-cased, so "bob" and "Bob" share the key
    				// B.
    				String pinying = temp.getNickname_en().substring(0, 1).toUpperCase();
        			if((pinying.charAt(0) <= 'Z' || pinying.charAt(0) >= 'A') && !letterPositions.containsKey(pinying))
        			{
    					letterPositions.put(pinying, i);
        			}
    			}
    			
    		}    	    		
    	}
    }
	
	
    /**
     * switch tab
     * @param tab
     */
    public void switchTab(int tab) {
	    	// Re-selecting the current tab is ignored, so tapping the active tab never reloads it.
	    	if (tab == currentTab) {
	    		return;
	    	}
	    	
	    	if (tab == TAB_ME_ATTENTION) {	    		  // me
	    		currentTab = tab;    		
	    		
	    		meAttentionBtn.setBackgroundResource(R.drawable.gardatra_channel_epg_btn_bg);
	    		attentionMeBtn.setBackgroundResource(R.drawable.transparent);
	    		
	    		alphabetBar.setVisibility(View.VISIBLE);
	    	 
	    		// Fetch when this tab has no cached list or no adapter exists yet; otherwise show
	    		// the cached list at once, rebuild the index and scroll to the top.
	    		if(meAttentionList == null || friendAdapter == null){
	    			startLoad(currentTab);
	    		}else{
	    			loadingView.setVisibility(View.INVISIBLE);
	    			friendList.setVisibility(View.VISIBLE);
	    			// me attention list
	    			friendAdapter.setData(meAttentionList.getData());
	    			friendAdapter.notifyDataSetChanged();	   
	    			
	    			buildLetterIndex();
	    			
	    			// set to the first line
	    			friendList.setSelection(0);
	    		}	    				        
	    	// attention to me	
	    	} else if (tab == TAB_ATTENTION_ME) {
	    		currentTab = tab; 
	    		
	    		meAttentionBtn.setBackgroundResource(R.drawable.transparent);
	    		attentionMeBtn.setBackgroundResource(R.drawable.gardatra_channel_epg_btn_bg);
	    		alphabetBar.setVisibility(View.VISIBLE);
	    		
	    		// Same rule as the other tab, using the list of followers.
	    		if(attentionMeList == null || friendAdapter == null){
	    			startLoad(currentTab);
	    		}else{
	    			loadingView.setVisibility(View.INVISIBLE);
	    			friendList.setVisibility(View.VISIBLE);
	    			// attention me list
	    			friendAdapter.setData(attentionMeList.getData());
	    			friendAdapter.notifyDataSetChanged();	  
	    			
	    			buildLetterIndex();
	    			
	    			// set to the first line
	    			friendList.setSelection(0);
	    		}
	    	}		
	}
    
    /**
     * start loading data 
     */
    private void startLoad(int type){    	    	
    	// Only one loader runs at a time; the previous one is cancelled with interruption. Its
    	// fetch may still store its list, but a cancelled AsyncTask gets onCancelled instead of
    	// onPostExecute, so it never rebinds the adapter.
    	if(loadTask != null)
    	{
    		loadTask.cancel(true);
    		loadTask = null;
    	}
    	
    	loadTask = new FriendListLoader(type);
        loadTask.execute();		
    }
    
    /**
     * 
     *data  loading
     *
     */
    private class FriendListLoader extends AsyncTask<Void, Void, Void> {  
    	        // loading type
    	        private int tabType = 0;
    	
				/**
				 * tabType fixes which list this task fetches and is compared with currentTab at
				 * each stage, because the user may switch tabs while it runs.
				 */
				public FriendListLoader(int type)
				{
					this.tabType = type;
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					// The spinner is shown only if this task's tab is still the visible one.
					if(tabType == currentTab){
				    	loadingView.setVisibility(View.VISIBLE);	
				    	friendList.setVisibility(View.INVISIBLE);
					}
				}

				
				@Override
				protected Void doInBackground(Void... params) {
			    	if (tabType == TAB_ME_ATTENTION) { 
			    		// Runs off the UI thread; the result is stored in the activity field so a
			    		// later switchTab can show it without another fetch.
			    		meAttentionList = GardatraApi.getIdols(userId);
			    	} else if (tabType == TAB_ATTENTION_ME) { 
			    		attentionMeList = GardatraApi.getFans(userId);
			    	}			    		    	
			    	return null;
				}
				
				@Override
				protected void onPostExecute(Void v) {
					super.onPostExecute(v);
					
					if(tabType == currentTab){
				    	loadingView.setVisibility(View.INVISIBLE);
				    	friendList.setVisibility(View.VISIBLE);
					}
					
					// Cleared before applying results, so a later startLoad has no finished task
					// to cancel.
					loadTask = null;
					// Results are bound only when this task's tab is still current and
					// AppHelper.handleResponse accepts the list; a stale result stays cached in
					// its field and can be shown later by switchTab once the adapter exists.
					if (currentTab == tabType && tabType == TAB_ME_ATTENTION
							&& AppHelper.handleResponse(meAttentionList, UserFriendsActivity.this, true)) {
						// reset the data
						if(friendAdapter == null){
							// The first successful load creates the adapter and also registers it
							// as the list's item click listener.
							friendAdapter = new FriendListAdapter(tabType,meAttentionList.getData());
							friendList.setAdapter(friendAdapter);	
							friendList.setOnItemClickListener(friendAdapter);	
						}else{
							friendAdapter.setData(meAttentionList.getData());
							friendAdapter.notifyDataSetChanged();	
						}
						
						buildLetterIndex();
						// Both counts are set from either list's other_data, so whichever tab
						// loads last updates both labels.
						FriendsOtherContent other_data = meAttentionList.getOther_data();
						if(other_data!=null){
							meAttentionNum.setText(other_data.getFollowing());
							attentionMeNum.setText(other_data.getFollowers());
						}
					} else if (currentTab == tabType && tabType == TAB_ATTENTION_ME
							&& AppHelper.handleResponse(attentionMeList, UserFriendsActivity.this, true)) {
						if(friendAdapter == null){
							friendAdapter = new FriendListAdapter(tabType,attentionMeList.getData());
							friendList.setAdapter(friendAdapter);	
							friendList.setOnItemClickListener(friendAdapter);	
						}else{
							friendAdapter.setData(attentionMeList.getData());
							friendAdapter.notifyDataSetChanged();		
						}
						
						buildLetterIndex();
						FriendsOtherContent other_data = attentionMeList.getOther_data();
						if(other_data!=null){
							meAttentionNum.setText(other_data.getFollowing());
							attentionMeNum.setText(other_data.getFollowers());
						}
					}
					
					// set to the first line
					friendList.setSelection(0);
				}
	}
	
	
	
	
		
		/**
		 * 
		 *  fast letter 
		 *
		 */
		private Handler handler = new Handler() {
	 		// Indexes 0 to 25 pick an entry of AppConstants.LETTERS and show it as the hint; other
	 		// values except -1 only reach the superclass.
	 		@Override
	 		public void handleMessage(Message msg) {	 		
	 			// The bar sends -1 500 ms after the finger lifts; it hides the hint.
	 			if(msg.what == -1) {	 
	 				letterHint.setVisibility(View.GONE);	
	 			}
	 			else if( msg.what >= 0 && msg.what < 26)
	 			{
	 				letterHint.setText(AppConstants.LETTERS[msg.what]);	
	 				letterHint.setVisibility(View.VISIBLE);
	 				
	 				// Without an adapter there is no list yet, so the hint is shown but nothing
	 				// scrolls.
	 				if(null == friendAdapter)
	 				{
	 					return;
	 				}
	 				
	 				// Scrolls only when some nickname starts with the touched letter; touching a
	 				// letter with no entry leaves the position unchanged.
	 				if (letterPositions != null && letterPositions.get(AppConstants.LETTERS[msg.what]) != null){
	 					friendList.setSelection(letterPositions.get(AppConstants.LETTERS[msg.what]));
	 				}
	 			}
	 			
	 			super.handleMessage(msg);
	 		}	
		};
	
	
	 /**
     * 
     * data adapter
     *
     */
	public class FriendListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		private int tabType = 0;		
		/**
		 * The list currently shown; setData replaces it without notifying, so callers follow it
		 * with notifyDataSetChanged.
		 */
		private ArrayList<FriendContent> friends = null;
        
		public FriendListAdapter(int type,ArrayList<FriendContent> friends)
		{			
			tabType = type;
			this.friends = friends;
		}
		
		/**
		 * set data
		 */
		public void setData(ArrayList<FriendContent> friends)
		{
			this.friends = friends;
		}
		
	    public ArrayList<FriendContent> getData()
	    {
	    	return this.friends;
	    }
	    
		@Override
		public int getCount() 
		{
			// A null list counts as empty.
			return null == friends ? 0 : friends.size();
		}
    
		@Override
		public Object getItem(int position) 
		{
			// Positions past the end give null, which getView and onItemClick treat as nothing to
			// draw or open.
			return null!=friends && position < friends.size() ? friends.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			 final ViewHolder holder;
	         if(convertView == null)
	         {
	                 // A row is inflated only when the ListView offers no recycled view; the
	                 // holder keeps the child views in the tag so recycled rows skip findViewById.
	                 convertView = inflater.inflate(R.layout.gardatra_friend_list_item, null);
	                 holder = new ViewHolder();

	                 holder.avatarView = (ImageView)convertView.findViewById(R.id.gardatra_friend_image);  
			  		 holder.nameView = (TextView)convertView.findViewById(R.id.gardatra_friend_name);
			  		 
			  		 holder.togetherRoot = (LinearLayout)convertView.findViewById(R.id.gardatra_friend_together_root);
			  		 holder.oneRoot = (LinearLayout)convertView.findViewById(R.id.gardatra_friend_one_root);
			  		 holder.doneRoot = (LinearLayout)convertView.findViewById(R.id.gardatra_friend_done_root);
    		    
			  		 holder.sexView = (ImageView)convertView.findViewById(R.id.gardatra_friend_sex_imageview);  
			  		 holder.locationView = (TextView)convertView.findViewById(R.id.gardatra_friend_location);
	        		 
	                 convertView.setTag(holder);
	         }else
	         {
	                 holder = (ViewHolder)convertView.getTag();
	         }
		  		 
		  		 
	         FriendContent friend = (FriendContent)getItem(position);
	         if(friend != null)
	         {		 				  			  
	  			  ImageLoader.getInstance().display(friend.getAvatar(), holder.avatarView, AppCache.getAvatarNullBitmap(), imageCallback);

	  			  holder.nameView.setText(friend.getNickname());
	  			  // The three status roots are hidden for every row.
	  			  holder.togetherRoot.setVisibility(View.INVISIBLE);
	  			  holder.oneRoot.setVisibility(View.INVISIBLE);
	  			  holder.doneRoot.setVisibility(View.INVISIBLE);
	  			  
	  			  // set the location 
	  			  if (friend.getCity() == null || friend.getCity().equals("")) {
	  				holder.locationView.setVisibility(View.GONE);
	  			  } else {
	  				holder.locationView.setText(friend.getCity());
	  				holder.locationView.setVisibility(View.VISIBLE);
	  			  }
	  			  
	  			  // set the sex
	  			  if (friend.getGender() == null || friend.getGender().equals("")) {
	  				holder.sexView.setVisibility(View.GONE);
	  			  } else {
	  				holder.sexView.setVisibility(View.VISIBLE);
	  				// Any gender text containing the male value gets the male icon; every other
	  				// non-empty value gets the female icon.
	  				if (friend.getGender().contains("男")) {
	  					holder.sexView.setImageResource(R.drawable.android_common_icon_male);
	  				} else {
	  					holder.sexView.setImageResource(R.drawable.android_common_icon_female);
	  				}
	  			  }
	  			  
	         }
    		 
    		 return convertView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,long id) 
		{
			 FriendContent friend = (FriendContent)getItem(index);
			 if(friend != null)
			 {
				// Opens the tapped friend's profile by user id and nickname, with an empty string
				// as the last argument.
				AppHelper.openOtherUser((Context) UserFriendsActivity.this,friend.getUser_id(),friend.getNickname(),"");
			 }
		}
		
		

	    //holder
        class ViewHolder 
        {	   		  
    		  private ImageView avatarView;    		  
      	      private TextView nameView;
      	      private LinearLayout togetherRoot;
      	      private LinearLayout oneRoot;
      	      private LinearLayout doneRoot;
    		  private  ImageView sexView;
    		  private TextView locationView;
        }
	}
}
