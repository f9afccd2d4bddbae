/*
 * Shows live channels grouped by type, lets the user pick one, and then either opens that
 * channel's live room or hands it back to the caller. onCreate reads the FOR_RESULT flag, binds
 * the views and starts LoadChannelsTask. That task fetches the list off the main thread into
 * channelListContent, then on the main thread fills a ChannelListAdapter with each group that has
 * at least one channel. The adapter flattens the groups into one list in which each group gives a
 * title row followed by its channel rows, and it also handles clicks on those rows.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.content.ChannelPlayingListContent;
import com.gardatra.content.LiveChannelListContent;
import com.gardatra.custom.UITableView;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

public class QuickSwitchChannelActivity extends Activity{


	private static final int TYPE_TITLE = 0;
	private static final int TYPE_CHANNEL = 1;
	private static final int TYPE_NONE = 2;

	RelativeLayout titleLeftButton;				// title特有的左边按钮
	TextView titleView;									// title区显示的文字 

	LinearLayout loadingView;						// 等待窗口
	UITableView channelListView;					// 频道列表界面

	LayoutInflater layoutInflater;

	HomepageChannelActivity.ChannelListAdapter homepageCallback = null;
	private UserProfile userProfile = null;						// 当前用户信息

	LiveChannelListContent channelListContent = null;	// 频道列表内容
	ChannelListAdapter adapter = null;					// 频道列表adapter

	LoadChannelsTask loadTask = null;				// 加载频道的代理类
	Boolean forResult = false;			// 开启这个activity，是用来自动调入某个直播的还是有其他的使用目的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_switch_channel_activity);

		// When true, a picked channel is returned through setResult instead of opening the live
		// room; it defaults to false when the extra is absent.
		forResult = getIntent().getBooleanExtra("FOR_RESULT", false);
		
		layoutInflater = LayoutInflater.from(this);				// 获取ayout加载器工具，以备后用

		initViews();

		userProfile = AppCache.getCurrentUser();

		// A load starts only if no task is pending; showChannels clears loadTask when the load
		// finishes.
		if(loadTask == null){
			loadTask = new LoadChannelsTask();
			loadTask.execute();
		}
		
	}

	// 读取xml中的配制并绑定到各自的view上
	public void initViews(){
		//标题区域初始化
		titleLeftButton = (RelativeLayout)findViewById(R.id.gardatra_second_title_left_btn);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleView = (TextView)findViewById(R.id.gardatra_second_title_name);
		titleView.setText("选择一个直播频道");
		// No result is set on this path, so a caller waiting for a result gets the default
		// cancelled code.
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickSwitchChannelActivity.this.finish();

			}
		});

		// 主体部分初始化
		loadingView = (LinearLayout)findViewById(R.id.wait_loading1);			// 载入中指示
		channelListView = (UITableView)findViewById(R.id.channel_list);			// 页面实体部分
		
	}
	
	@Override
	protected void onResume() {
		PageTracker.trackResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		PageTracker.trackPause(this);
		super.onPause();
	}



	// 直播间用的adapter
	public class ChannelListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		/**
		 * Pairs a group heading with the group's wrapper, whose live channel list supplies the
		 * rows shown under that heading.
		 */
		public class ChannelItem{
			private String title = "";			// title显示的文字
			private LiveChannelListContent.LiveChannelWrapper channelContent = null;

			ChannelItem(String title, LiveChannelListContent.LiveChannelWrapper content){
				this.title = title;
				channelContent = content;

			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public LiveChannelListContent.LiveChannelWrapper getChannelContent() {
				return channelContent;
			}

			public void setChannelContent(
					LiveChannelListContent.LiveChannelWrapper content) {
				this.channelContent = content;
			}


		}

		public class ChannelViewHolder{		// 单个频道显示的站位view
			TextView channelNameView;		// 单个频道名称
			TextView programNameView;		// 频道正在播出节目名称
		}

		/**
		 * Holds one entry per channel group, in the order addChannelGroup was called, and every
		 * list position is derived from it. A group with n channels takes n+1 positions, title
		 * first. For example, with groups A (3 channels) and B (2), position 0 is A's title, 1 to
		 * 3 are A's channels, 4 is B's title, 5 and 6 are B's channels, and the count is 7.
		 */
		private List<ChannelItem> items = new ArrayList<ChannelItem>();


		@Override
		public int getCount() {
			int count = 0;
			if(items == null || items.size() == 0){
				return 0;
			}
			else{
				// A group adds a title row plus one row per channel, but only if its wrapper and a
				// non-empty live channel list are present.
				for(ChannelItem item:items){
					if(item.getChannelContent() != null){

						if(item.getChannelContent().getLive_channels() != null && item.getChannelContent().getLive_channels().size() > 0){
							count += 1;
							count += item.getChannelContent().getLive_channels().size();
						}
					}
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			if(items == null || items.size() == 0){
				return null;
			}
			// Walks the groups, subtracting each group's row count from pos until pos falls inside
			// one group. Pos 0 returns the ChannelItem for the title, and pos k returns that
			// group's channel k-1. In the A/B example, position 5 leaves pos at 1 after A's 4
			// rows, so B's first channel is returned.
			int pos = position;
			for(ChannelItem item:items){
				int count = 0;
				if(pos == 0){
					return item;
				}
				if(item.getChannelContent() != null){
					if(item.getChannelContent().getLive_channels() != null ){
						count += 1;
						count += item.getChannelContent().getLive_channels().size();
					}
				}
				if(pos < count){
					return item.getChannelContent().getLive_channels().get(pos - 1);
				}else{
					pos -= count;
				}
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			// Clicks are resolved by position, so no id is used.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Title rows and channel rows use different layouts, chosen by getItemViewType.
			int type = this.getItemViewType(position);

			if(type == TYPE_TITLE){
				return getSectionView(position, convertView);
			}
			else if(type == TYPE_CHANNEL){
				return getChannelView(position, convertView);
			}

			return null;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			int type = this.getItemViewType(position);
			if(type == TYPE_TITLE){}
			else if(type == TYPE_CHANNEL){
				// Channel rows come from getItem as elements of the group's live channel list and
				// are cast here to the playing-channel wrapper.
				ChannelPlayingListContent.ChannelPlayingWrapper channel = (ChannelPlayingListContent.ChannelPlayingWrapper)this.getItem(position);
				if(!forResult){
					AppHelper.openLiveRoomDetail(QuickSwitchChannelActivity.this, channel.getId(), channel.getChannel_name());
				} else {
					// The picked channel's id, name and a live type marker go back to the caller
					// with result code 18.
					Intent data = new Intent();
					data.putExtra("INTENT_VIDEO_ID_KEY", channel.getId());
					data.putExtra("INTENT_VIDEO_TITLE_KEY",channel.getChannel_name());
					data.putExtra("INTENT_VEDIO_TYPE_KEY", "INTENT_TYPE_LIVE");
					QuickSwitchChannelActivity.this.setResult(18, data);
				}
				// The activity closes after either path.
				QuickSwitchChannelActivity.this.finish();
			}

		}

		public View getSectionView(int index, View convertView){
			View sectionView;
			// The "title" tag marks section rows, so only a recycled section row is reused. A
			// channel row carries a ChannelViewHolder as its tag and is re-inflated instead.
			if ((convertView == null) || (convertView.getTag() == null) || !(convertView.getTag().equals("title")))
			{
				sectionView = layoutInflater.inflate(R.layout.quick_switch_channel_section, null);
				sectionView.setTag("title");
			} else
			{
				sectionView = convertView;
			}

			ChannelItem channel = (ChannelItem)this.getItem(index);

			TextView titleLabel = (TextView)sectionView.findViewById(R.id.channel_type);
			titleLabel.setText(channel.getTitle());

			return sectionView;

		}



		public View getChannelView(int index ,View convertView){
			View cellView;
			ChannelViewHolder holder;
			// 只有为空或者是标题视图时才重新创建
			if ((convertView == null) || ((convertView.getTag() != null) && convertView.getTag().equals("title")))
			{
				cellView = layoutInflater.inflate(R.layout.quick_switch_channel_listarray, null);
				holder = new ChannelViewHolder();
				holder.channelNameView = (TextView)cellView.findViewById(R.id.channel_name);
				holder.programNameView = (TextView)cellView.findViewById(R.id.program_name);
				cellView.setTag(holder);
			}
			else{
				cellView = convertView;
				// Any recycled view not tagged "title" is taken to hold a ChannelViewHolder.
				holder = (ChannelViewHolder)cellView.getTag();
			}

			ChannelPlayingListContent.ChannelPlayingWrapper wrapper = (ChannelPlayingListContent.ChannelPlayingWrapper)this.getItem(index);
			holder.channelNameView.setText(wrapper.getChannel_name());
			// The second line shows the programme currently playing on the channel.
			holder.programNameView.setText(wrapper.getPlaying().getProgram_name());

			return cellView;
		}

		public void addChannelGroup(String title, LiveChannelListContent.LiveChannelWrapper content){
			items.add(new ChannelItem(title, content));
		}

		public void clearGroups()
		{
			if(items != null)
			{
				items.clear();
			}
		}

		@Override
		public int getItemViewType (int position){
			if(items == null || items.size() == 0){
				return TYPE_NONE;
			}
			else{
				// curPos tracks the first position of the current group: a position equal to it is
				// a title, and one below the group's end is a channel. For position 4 in the A/B
				// example, A's loop ends with curPos at 4, so B's loop sees position == curPos and
				// returns TYPE_TITLE.
				int curPos = 0;

				for(ChannelItem item:items){
					if(position == curPos ){
						return TYPE_TITLE ;
					}else{
						int count = 0;
						if(item.getChannelContent() != null){
							if(item.getChannelContent().getLive_channels() != null){
								count += 1;
								count += item.getChannelContent().getLive_channels().size();
							}
						}
						curPos += count;
						if(position < curPos){
							return TYPE_CHANNEL;
						}
					}

				}
			}
			return TYPE_NONE;
		}

		@Override
		public int getViewTypeCount(){
			// The two recycled layouts match TYPE_TITLE and TYPE_CHANNEL.
			return 2;
		}

	}

	// 读取主频道列表的代理对象
	public class LoadChannelsTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			return loadChannelList();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			showChannels(result);
			
		}

		@Override
		protected void onPreExecute() {
			// The loading indicator replaces the list while the request runs.
			loadingView.setVisibility(View.VISIBLE);
			channelListView.setVisibility(View.GONE);
			super.onPreExecute();
		}

		/**
		 * Runs on the background thread and stores the response in channelListContent instead of
		 * returning it. The returned value is always null, so showChannels judges success from the
		 * stored response.
		 */
		protected Boolean loadChannelList(Void... params){

			String id = "";
			// An empty id is sent when no user is cached or the profile's id is empty.
			if(userProfile != null && !userProfile.getId().equals("")){
				id = userProfile.getId();
			}

			String userType = "android"; // 当前用户类型
			// A non-empty screen name switches the request to the bigscreen client type.
			if(!IkanUtils.getScreenName().equals("")){	// 如果是大屏用户则单独区分出来
				userType = "bigscreen";
			}

			channelListContent = GardatraApi.getLiveChannelList(id, userType);
		
			return null;
		}
		
		protected void showChannels(Boolean result){
			loadingView.setVisibility(View.GONE);			
			channelListView.setVisibility(View.VISIBLE);

			// On a good response the adapter is rebuilt from scratch; otherwise the activity is
			// scheduled to finish.
			if(AppHelper.handleResponse(channelListContent, QuickSwitchChannelActivity.this, false)){
							
				// 把读到的频道填充到视图当中去
				adapter = new ChannelListAdapter();
				for(LiveChannelListContent.LiveChannelWrapper channel:channelListContent.getData()){
					// Groups without channels are dropped here, so they never produce a title row.
					if(channel.getLive_channels() != null && channel.getLive_channels().size() > 0)
						adapter.addChannelGroup(channel.getChannel_type_name(), channel);
				}

				channelListView.setAdapter(adapter);
				channelListView.setOnItemClickListener(adapter);
				channelListView.setItemClass(ChannelListAdapter.ChannelItem.class);
			}
			else{
				IKanApplication.scheduleFinish(QuickSwitchChannelActivity.this);
			}
			// Clearing the reference lets onCreate's null check start a new load.
			loadTask = null;
			super.onPostExecute(result);
		}
	}

}
