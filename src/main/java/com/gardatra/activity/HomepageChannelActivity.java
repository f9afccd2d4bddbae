package com.gardatra.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.solmevia.database.UserProfile;
import com.solmevia.ui.ExitHelper;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.content.ChannelListContentV3;
import com.gardatra.content.ChannelPlayingListContent;
import com.gardatra.net.GardatraApi;

/**
 * This is the activity of the channel main page
 */
public class HomepageChannelActivity extends Activity {
	ChannelListContentV3 channelListContent = null;
	ChannelPlayingListContent playingListContent = null;
	ChannelLoadTask channelLoadTask = null;
	ContentLoadTask contentLoadTask = null;
	UserProfile userProfile = null;
	LayoutInflater inflater;
	LinearLayout loadingView;
	ListView channelList;
	RelativeLayout titleLeftButton;
	TextView titleView;
	ChannelListAdapter listAdapter = null;
	RelativeLayout emptyLayout = null;
	public String currentChannelName = ""; 
	
	private static final int MODE_ALL_CHANNELS = 1;
	private static final int MODE_PLAYING_CHANNELS = 2;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_channel_activity);
        //Set the member variables and other environments
        inflater = LayoutInflater.from(this);
        initViews();
    }
    
    public void initViews(){
    	titleLeftButton = (RelativeLayout)findViewById(R.id.gardatra_second_title_left_btn);
    	titleLeftButton.setVisibility(View.INVISIBLE);
    	titleView = (TextView)findViewById(R.id.gardatra_second_title_name);
    	titleView.setText("所有频道");
    	// The title's tag holds the current list mode (MODE_ALL_CHANNELS or
    	// MODE_PLAYING_CHANNELS); onKeyDown and showContent read it back as an Integer, so it must
    	// be set before any key event or load result.
    	titleView.setTag(MODE_ALL_CHANNELS);
    	loadingView = (LinearLayout)findViewById(R.id.wait_loading1);
    	channelList = (ListView)findViewById(R.id.homepage_channel_list);
    	emptyLayout = (RelativeLayout)findViewById(R.id.home_page_no_collection_layout);
    	emptyLayout.setVisibility(View.GONE);
    }
    
    @Override
    protected void onResume(){
    	//Get the current user
    	userProfile = AppCache.getCurrentUser();
    	// Channels load only while none are cached and no load is running. showChannels clears
    	// channelListContent on an error response, so the next onResume retries.
    	if (channelListContent == null){
    		if (channelLoadTask == null){
	    		channelLoadTask = new ChannelLoadTask();
	    		channelLoadTask.execute(new Void[0]);
    		}
    	}
   		//Start the page tracking
    	PageTracker.onPageStart(this);
    	super.onResume();
    }

    @Override
    protected void onPause(){
    	//End the page tracking
    	PageTracker.onPageEnd(this);
    	super.onPause();
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		// Going back from a channel's playing list returns to the cached channel list without
    		// reloading; only from the channel list does back ask to exit.
    		int currentMode = (Integer)titleView.getTag();
    		emptyLayout.setVisibility(View.GONE);
    		if (currentMode == MODE_PLAYING_CHANNELS){
    			if (contentLoadTask != null){
    				// Cancelling and clearing the task lets a new channel be opened at once; a
    				// result that still arrives is rejected by the check in showContent.
    				contentLoadTask.cancel(true);
    				contentLoadTask = null;
    			}
    			currentChannelName = ""; 
        		listAdapter.setMode(MODE_ALL_CHANNELS);
        		listAdapter.notifyDataSetChanged();
        		titleView.setText("所有频道");
        		titleView.setTag(MODE_ALL_CHANNELS);
        		loadingView.setVisibility(View.GONE);
    			channelList.setVisibility(View.VISIBLE);
    			titleLeftButton.setVisibility(View.INVISIBLE);
        		ret = true;
    		}else{
    			ExitHelper.showExitDialog(this);
    			ret = true;
    		}
    	}else{
    		ret = super.onKeyDown(keyCode, event);
    	}
    	return ret;
    }
	
	/**
	 * Adapter class is used to display the list
	 */
	public class ChannelListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		private int mode;
		class ViewHolder{
			TextView nameView;
			TextView programView;
			ImageView collectionIcon;
			ImageView arrowIcon;
			RelativeLayout liveLayout;
		}
		
		public ChannelListAdapter(int mode){
			setMode(mode);
		}
		
		public int getCount() {
			int count = 0;
			if (mode == MODE_ALL_CHANNELS){
				if (channelListContent != null && channelListContent.getData() != null)
					count = channelListContent.getData().size();
			}else{
				if (playingListContent != null && playingListContent.getData() != null)
					count = playingListContent.getData().size();
			}
			return count;
		}

		public Object getItem(int position) {
			Object object = null;
			if (mode == MODE_ALL_CHANNELS){
				if (channelListContent != null && channelListContent.getData() != null)
					object = channelListContent.getData().get(position);
			}else{
				if (playingListContent != null && playingListContent.getData() != null)
					object = playingListContent.getData().get(position);
			}
			return object;
		}

		public long getItemId(int position) {
			return 0;
		}

		//According to the mode, show different views
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both modes inflate the same row layout, so a recycled row can come from either mode;
			// each branch sets the visibility of every child it uses.
			if (mode == MODE_ALL_CHANNELS)
				return getChannelView(position, convertView);
			else
				return getPlayingView(position, convertView);
		}

		/**
		 * This is the function of setting the mode
		 */
		public void setMode(int newMode){
			this.mode = newMode;
		}
		
		/**
		 * This is the function of getting the mode
		 */
		public int getMode(){
			return mode;
		}
		
		/**
		 * This is the function of getting the channel view
		 */
		public View getChannelView(int position, View convertView){
			View resultView = null;
			ViewHolder viewHolder = null;
			if (convertView == null){
				convertView = inflater.inflate(R.layout.homepage_channel_listarray, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.channel_name);
				viewHolder.programView = (TextView)convertView.findViewById(R.id.program_name);
				viewHolder.collectionIcon = (ImageView)convertView.findViewById(R.id.channel_collection);
				viewHolder.arrowIcon = (ImageView)convertView.findViewById(R.id.channel_right_arrow);
				viewHolder.liveLayout = (RelativeLayout)convertView.findViewById(R.id.channel_live);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			ChannelListContentV3.ChannelContentWrapper channelContentWrapper = (ChannelListContentV3.ChannelContentWrapper)getItem(position);
			if (channelContentWrapper != null){
				//Only favor channel will show the collection icon
				if (channelContentWrapper.getChannel_type().equals("favor"))
					viewHolder.collectionIcon.setVisibility(View.VISIBLE);
				else
					viewHolder.collectionIcon.setVisibility(View.GONE);
				//Hide live icon
				viewHolder.liveLayout.setVisibility(View.INVISIBLE);
				//Show right arrow
				viewHolder.arrowIcon.setVisibility(View.VISIBLE);
				//Name
				viewHolder.nameView.setText(channelContentWrapper.getName());
				//Hide program
				viewHolder.programView.setVisibility(View.GONE);
				
				resultView = convertView;
			}
			return resultView;
		}
		
		/**
		 * This is the function of getting the playing list view
		 */
		public View getPlayingView(int position, View convertView){
			View resultView = null;
			ViewHolder viewHolder = null;
			if (convertView == null){
				convertView = inflater.inflate(R.layout.homepage_channel_listarray, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.channel_name);
				viewHolder.programView = (TextView)convertView.findViewById(R.id.program_name);
				viewHolder.collectionIcon = (ImageView)convertView.findViewById(R.id.channel_collection);
				viewHolder.arrowIcon = (ImageView)convertView.findViewById(R.id.channel_right_arrow);
				viewHolder.liveLayout = (RelativeLayout)convertView.findViewById(R.id.channel_live);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			ChannelPlayingListContent.ChannelPlayingWrapper channelContentWrapper = (ChannelPlayingListContent.ChannelPlayingWrapper)getItem(position);
			if (channelContentWrapper != null){
				//Hide collection icon
				viewHolder.collectionIcon.setVisibility(View.GONE);
				//Set the onclick listener if the channel is live
				if (channelContentWrapper.getLive()){
					//Get the channel id and name
					final String channelId = channelContentWrapper.getId();
					final String channelName = channelContentWrapper.getChannel_name();
					//Show the live icon and onclick listener
					viewHolder.liveLayout.setVisibility(View.VISIBLE);
					// An INVISIBLE view gets no clicks, so a listener left on a recycled row that
					// is now not live cannot fire.
					viewHolder.liveLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//Open live room detail
							AppHelper.openLiveRoomDetail((Context) HomepageChannelActivity.this, channelId, channelName);
						}
					});
				}else{
					viewHolder.liveLayout.setVisibility(View.INVISIBLE);
				}
				//Hide arrow
				viewHolder.arrowIcon.setVisibility(View.GONE);
				//Name
				viewHolder.nameView.setText(channelContentWrapper.getChannel_name());
				//Program
				viewHolder.programView.setVisibility(View.VISIBLE);
				viewHolder.programView.setText(channelContentWrapper.getPlaying().getProgram_name());
				resultView = convertView;
			}
			return resultView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//If the current mode is all channel mode
			if (getMode() == MODE_ALL_CHANNELS){
				//Get the wrapper at the position
				ChannelListContentV3.ChannelContentWrapper channelContentWrapper = (ChannelListContentV3.ChannelContentWrapper)getItem(position);
				//If the current channel name is local channel, we will check location info
				if (channelContentWrapper.getName().equals("本地频道")){
					//No userProfile or userId yet
					if (userProfile == null || userProfile.getId().equals("")){
						//Launch the login activity
						AppHelper.openLogin((Context) HomepageChannelActivity.this);
						//Show the error message
						AppHelper.showToast("请先登录", 10);
						return;
					}//No location info yet
					else if (userProfile.getCity_code().equals("")){
						AppHelper.showToast("请先设置位置信息", 10);
						AppHelper.openSetLocation(HomepageChannelActivity.this);
						return;
					}
				}
				//If the current channel name is my collection, we need to check the user info
				else if (channelContentWrapper.getChannel_type().equals("favor") || channelContentWrapper.getName().equals("我的收藏")){
					if (userProfile == null || userProfile.getId().equals("")){
						//Launch the login activity
						AppHelper.openLogin((Context) HomepageChannelActivity.this);
						//Show the error and return
						AppHelper.showToast("请先登录", 10);
						return;
					}
				}
				//Load the content of the channel
				if (contentLoadTask == null){
					contentLoadTask = new ContentLoadTask(channelContentWrapper.getChannel_type(), channelContentWrapper.getName());
					contentLoadTask.execute(new Void[0]);
					titleView.setText(channelContentWrapper.getName());
					// Recorded for showContent, which compares it with the task's own channel
					// name.
					currentChannelName = channelContentWrapper.getName();
					titleView.setTag(MODE_PLAYING_CHANNELS);
					titleLeftButton.setVisibility(View.VISIBLE);
					// Same reset as the back key in playing mode.
					titleLeftButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (contentLoadTask != null){
								contentLoadTask.cancel(true);
								contentLoadTask = null;
							}
							currentChannelName = ""; 
							emptyLayout.setVisibility(View.GONE);
							listAdapter.setMode(MODE_ALL_CHANNELS);
							listAdapter.notifyDataSetChanged();
							titleView.setText("所有频道");
							titleView.setTag(MODE_ALL_CHANNELS);
							loadingView.setVisibility(View.GONE);
							channelList.setVisibility(View.VISIBLE);
							titleLeftButton.setVisibility(View.INVISIBLE);
						}
					});
				}
			}else{
				ChannelPlayingListContent.ChannelPlayingWrapper channelContentWrapper = (ChannelPlayingListContent.ChannelPlayingWrapper)getItem(position);
				if (channelContentWrapper != null){
					AppHelper.openChannelDetail(HomepageChannelActivity.this, channelContentWrapper.getId(), channelContentWrapper.getChannel_name());
				}
			}
			
		}
		
	}
	
	/**
	 * This class is use to load the channels
	 */
	public class ChannelLoadTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			// execute(new Void[0]) passes that Void[] through as the varargs array, so this cast
			// holds.
			return loadChannels((Void[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showChannels((Boolean)result);
		}

		protected Boolean loadChannels(Void... params){
			//Load the channel info
			channelListContent = GardatraApi.getChannelList();
			// Always null; success is judged from channelListContent by handleResponse in
			// showChannels, not from this value.
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// The list stays hidden until showChannels runs, which shows it again whether the load
			// succeeded or failed.
			loadingView.setVisibility(View.VISIBLE);
			channelList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		protected void showChannels(Boolean result){
			loadingView.setVisibility(View.GONE);
			channelList.setVisibility(View.VISIBLE);
			// Cleared before the response check so that a failed load does not block the retry in
			// onResume.
			channelLoadTask = null;
			//If there is no error code, we show the data
			if (AppHelper.handleResponse(channelListContent, HomepageChannelActivity.this, false)){
				// The adapter is created and registered as click listener once; later loads only
				// switch its mode and refresh.
				if (listAdapter == null){
					listAdapter = new ChannelListAdapter(MODE_ALL_CHANNELS);//All channels
					channelList.setAdapter(listAdapter);
					channelList.setOnItemClickListener(listAdapter);
				}else{
					listAdapter.setMode(MODE_ALL_CHANNELS);
					listAdapter.notifyDataSetChanged();
				}
			}else{
				channelListContent = null;
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * This class is use to load the content of a channel
	 */
	public class ContentLoadTask extends AsyncTask{
		private String channelType = "";
		private String channelName = "";
		@Override
		protected Object doInBackground(Object... params) {
			return loadContent((Void[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showContent((Boolean)result);
		}

		public ContentLoadTask(String channelType, String name){
			this.channelType = channelType;
			this.channelName = name;
		}
		
		protected Boolean loadContent(Void... params){
			//Load the playing list of the channel
			if (userProfile == null)
				playingListContent = GardatraApi.getPlayingList("", channelType, "");
			else
				playingListContent = GardatraApi.getPlayingList(userProfile.getId(), channelType, userProfile.getCity_code());
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
			channelList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		protected void showContent(Boolean result){
			loadingView.setVisibility(View.GONE);
			channelList.setVisibility(View.VISIBLE);
			contentLoadTask = null;
			//If there is no error code, we show the data
			if (AppHelper.handleResponse(playingListContent, HomepageChannelActivity.this, false)){
				//If the current mode has been changed, we won't display it
				if ((Integer)titleView.getTag() == MODE_PLAYING_CHANNELS && channelName.equals(currentChannelName)){
					if (listAdapter == null){
						listAdapter = new ChannelListAdapter(MODE_PLAYING_CHANNELS);
						channelList.setAdapter(listAdapter);
						channelList.setOnItemClickListener(listAdapter);
					}else{
						listAdapter.setMode(MODE_PLAYING_CHANNELS);
						listAdapter.notifyDataSetChanged();
					}
					//If it is a user collection list and it is empty, we will show the empty view
					if (channelType.equals("favor") && playingListContent.getData().size() == 0)
						emptyLayout.setVisibility(View.VISIBLE);
				}
			}else{
				titleView.setText("所有频道");
				titleView.setTag(MODE_ALL_CHANNELS);
			}
			super.onPostExecute(result);
		}
	}
}
