/*
 * Shows a TV home screen of up to five section tabs, each listing programs that are playing now,
 * in one shared list view whose adapter always reads the selected section. ChannelLoadTask fetches
 * every section at once, first from a JSON cache and then from the network, and rebinds the tabs.
 * ProgramLoadTask fetches further pages for a single section and appends them. Per-section footer
 * states in sectionStates and page counters in pageNumbers drive one shared footer through
 * applyState. onResume compares the current user and city code with the last seen values to decide
 * whether to clear personal sections, reload the local section, or refresh the whole page.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.custom.PullToRefreshAndSectionListView;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.content.HotChannelListContent;
import com.gardatra.content.ProgramContent;
import com.gardatra.content.ProgramContentList;
import com.gardatra.custom.LoadingView;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class HomepageTvActivity extends Activity {
	/**
	 * Reads directly from channels.get(selectedIndex) and keeps no list of its own, so switching
	 * sections only needs a change of selectedIndex followed by notifyDataSetChanged.
	 */
	public class ChannelAdapter extends BaseAdapter {
		
		 /** 
		 * 绘制列表项
		 * @param position 当前绘制项的下标 
		 * @param convertView 可复用的view 
		 * @param parent 父级view 
		 * @return 完成绘制的view 
		 */ 
		protected View bindView(int position, View convertView,ViewGroup parent) { 
			// Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
			// reused row reads them back instead of calling findViewById again.
			ViewHolder viewHolder;
			if(convertView ==null){
				convertView = inflater.inflate(R.layout.gardatra_hotchannel_recommend_program_item_ex, null); 
				viewHolder = new ViewHolder();
				viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.hot_channel_layout_ex);
				viewHolder.channelName = (TextView)convertView.findViewById(R.id.hot_channel_name_ex);
				viewHolder.programName = (TextView)convertView.findViewById(R.id.hot_program_name_ex);
				viewHolder.percent = (TextView)convertView.findViewById(R.id.hot_percent_ex);
				viewHolder.viewers = (TextView)convertView.findViewById(R.id.hot_viewers_ex);
				viewHolder.liveButton = (RelativeLayout)convertView.findViewById(R.id.hot_live_btn_ex);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The item comes through the activity's adapter field, which initViews sets to this
			// same adapter instance.
			final ProgramContent program = (ProgramContent)HomepageTvActivity.this.adapter.getItem(position);			
			// The label prefers the set name and falls back to the channel name, then appends the
			// set id in brackets; set name "A" with set id "5" gives "A[5]", and an empty set id
			// adds nothing.
			String channelName = "";
			if(!program.getChannel_setname().equals(""))
				channelName += program.getChannel_setname();
			else
				channelName += program.getChannel_name();
			
			if(!program.getChannel_setid().equals(""))
				channelName += "[" + program.getChannel_setid() + "]";

			viewHolder.channelName.setText(channelName+" ");
			viewHolder.programName.setText(program.getProgram_name()+" ");
			if(!program.getPercent().equals("")){
				viewHolder.percent.setText("播出:"+ program.getPercent()+"%");
			}
			String viewers = program.getViewers();
			// An empty or "0" viewer count hides the field; both branches set visibility so a
			// recycled row does not keep the previous row's state.
			if(viewers.equals("") || viewers.equals("0")){
				viewHolder.viewers.setVisibility(View.GONE);
			}else{
				viewHolder.viewers.setText("观众:"+ program.getViewers());
				viewHolder.viewers.setVisibility(View.VISIBLE);
			}
			
			// A new listener is attached on every bind so it captures this position's program, not
			// the program a recycled view showed before.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AppHelper.openProgramDetail(HomepageTvActivity.this , program.getProgram_id(),program.getProgram_name());
				}		
			});
			
			// The live button appears only for live programs and opens the live room for the
			// channel; otherwise it is removed from layout with GONE.
			if(program.isLive()){
				viewHolder.liveButton.setVisibility(View.VISIBLE);
				viewHolder.liveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AppHelper.openLiveRoomDetail(HomepageTvActivity.this, program.getChannel_id(),program.getChannel_name());
					}				
				});
			}
			else{
				viewHolder.liveButton.setVisibility(View.GONE);
			}
			return convertView;
		} 
		/**
		 * Child views of one row, stored as the row's tag.
		 */
		public class ViewHolder{ 
			LinearLayout layout;
			TextView channelName;	//台网
			TextView programName; 	//节目标题
			TextView percent; 	//播出率
			TextView viewers; 	//观众数
			RelativeLayout liveButton;
		}  
		/**
		 * Returns 0 until channels has been loaded, so the list stays empty before the first cache
		 * or network result.
		 */
		@Override
		public int getCount() {
			int num = 0;
			if(HomepageTvActivity.this.channels != null && HomepageTvActivity.this.channels.get(HomepageTvActivity.this.selectedIndex) != null)
				num += HomepageTvActivity.this.channels.get(HomepageTvActivity.this.selectedIndex).getList().size();
			return num;
		}
		/**
		 * Callers keep selectedIndex inside channels' range; bindSectionViews and ChannelLoadTask
		 * reset it to 0 when it would overflow.
		 */
		@Override
		public Object getItem(int position) {
			Object obj = null;
			
			if(HomepageTvActivity.this.channels.get(HomepageTvActivity.this.selectedIndex) != null)
				obj = HomepageTvActivity.this.channels.get(HomepageTvActivity.this.selectedIndex).getList().get(position);
			return obj;
		}
		/**
		 * Ids are not relied on; row clicks look programs up by position.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bindView(position, convertView,parent);
		}
		
	}
    /**
     * ChannelLoadTask also receives the literal modes 3, which shows the loading view, and 4, used
     * by pull-to-refresh with no extra indicator.
     */
    public static final int MODE_INIT=0;
    public static final int MODE_REFRESH=1;
    
    /**
     * Footer states, kept per section in sectionStates and turned into views by applyState;
     * STATE_HIDDEN and STATE_HIDDEN_ALT both collapse the footer.
     */
    public static final int STATE_LOAD_MORE = 0;
    public static final int STATE_HIDDEN = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_HIDDEN_ALT = 3;
    public static final int STATE_EMPTY_FAVORITES = 4;
    
	/**
	 * Name of the data file that stores the last successful channel response as JSON.
	 */
	private final String cacheKey = "homeprogram";
	private PullToRefreshAndSectionListView channelList = null;
	/**
	 * One wrapper per section, each with a name, type and program list; tab i shows
	 * channels.get(i). Null until the first cache or network load.
	 */
	private ArrayList<HotChannelListContent.DataWraper.ProgramListContentWrapper> channels = null;
	
	ChannelLoadTask channelLoadTask = null;
	ProgramLoadTask programLoadTask = null;
	
	private UserProfile userProfile = null;	
	/**
	 * Footer state per section index, written by both tasks and read by applyState.
	 */
	private int[] sectionStates = new int[6];
	/**
	 * Slot 0 is set to 1 after a cache hit or a finished init load, and to 0 when the cache is
	 * rejected.
	 */
	private int[] loadResults = new int[2];
	/**
	 * Last page loaded per section; starts at 1 because the channel response already contains page
	 * 1, and bindSectionViews resets every entry to 1.
	 */
	private int[] pageNumbers = new int[]{1,1,1,1,1,1};
	private RelativeLayout loadMoreLayout = null;
	private View loadMoreView = null;
	private ProgressBar loadMoreProgress = null;
	private TextView loadMoreText = null;
	public ChannelAdapter adapter;
	LayoutInflater inflater ;
	int headerOffset  = 0;
	/**
	 * True while cached channels are shown before the network replaces them; during that time tab
	 * switches skip applyState, so the footer stays hidden as set after the cache load.
	 */
	private boolean usingCachedData = false;
	/**
	 * Time of the last successful network load; onResume refreshes again once more than 2*60*1000
	 * = 120000 ms have passed.
	 */
	private Long lastRefreshTime = 0l;
	LoadingView loadingView;
	private boolean firstResume = true;
	/**
	 * Index of the shown section, used by the adapter, the tabs and the footer.
	 */
	private int selectedIndex = 0;//default index	
	/**
	 * Snapshot of the user at the last resume; empty strings stand for no logged-in user.
	 */
	private String lastCityCode = "";
	private String lastUserId = "";
	
	/**
	 * Five tab slots, bound by bindSectionViews; a tab beyond the number of sections is hidden.
	 */
	TextView[] sectionTitles = new TextView[5];
	RelativeLayout[] sectionLayouts = new RelativeLayout[5];
	
	/**
	 * Positions in the tab arrays; sections are mapped by their position in channels, not by these
	 * names.
	 */
	public final int SECTION_CCTV = 0;
	public final int SECTION_PROVINCE = 1;
	public final int SECTION_LOCAL = 2;
	public final int SECTION_HONGKONG = 3;
	public final int SECTION_COLLECTION = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflater must be set before initViews, which inflates the footer with it.
		IkanUtils.ensureUserProfile(this.getApplicationContext());
		setContentView(R.layout.homepage_tv_activity);
		inflater = LayoutInflater.from(this);
		initViews();
		headerOffset = AppHelper.calcWidthMinus(this, 0);
	}
	
	//绑定各栏目view
	private void bindSectionViews(){
		// Called only after channels is non-null, since it reads channels.size() below.
		sectionTitles[SECTION_CCTV] = (TextView)this.findViewById(R.id.gardatra_hotchannel_section_cctv);
		sectionTitles[SECTION_PROVINCE] = (TextView)this.findViewById(R.id.gardatra_hotchannel_section_province);
		sectionTitles[SECTION_LOCAL] = (TextView)this.findViewById(R.id.gardatra_hotchannel_section_local);
		sectionTitles[SECTION_HONGKONG] = (TextView)this.findViewById(R.id.gardatra_hotchannel_section_hongkong);
		sectionTitles[SECTION_COLLECTION] = (TextView)this.findViewById(R.id.gardatra_hotchannel_section_collection);		
		
		sectionLayouts[SECTION_CCTV] = (RelativeLayout)this.findViewById(R.id.section_cctv);
		sectionLayouts[SECTION_PROVINCE] = (RelativeLayout)this.findViewById(R.id.section_province);
		sectionLayouts[SECTION_LOCAL] = (RelativeLayout)this.findViewById(R.id.section_local);
		sectionLayouts[SECTION_HONGKONG] = (RelativeLayout)this.findViewById(R.id.section_hongkong);
		sectionLayouts[SECTION_COLLECTION] = (RelativeLayout)this.findViewById(R.id.section_collection);	
	
		// Tabs are shown for existing sections only; with 3 sections, tabs 3 and 4 become GONE.
		for(int i=0; i< 5; i++){
			if(i < channels.size()){
				sectionTitles[i].setText(channels.get(i).getName());
				sectionLayouts[i].setVisibility(View.VISIBLE);
				// The tag stores the section index that the click listener reads back.
				sectionTitles[i].setTag(i);
				sectionTitles[i].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Clicking the tab that is already selected does nothing. The local
						// section (本地) needs a logged-in user and a city code, and the favorites
						// section (收藏) needs a login; when these are missing, the handler shows a
						// toast and opens login or location settings without changing the
						// selection.
						int index = (Integer)v.getTag();
						if(selectedIndex != index){
							//进行分段加载动作
							//加载本地频道需要首先进行定位，提示用户设置位置
							//加载收藏频道需要用户登录，提示用户登录							
							if(channels.get(index).getName().equals("本地")){
								if(userProfile == null || userProfile.getId().equals("")){
									AppHelper.showToast("请先登录", 10);
									AppHelper.openLogin(HomepageTvActivity.this);
								}else if(userProfile.getCity_code().equals("")){
									AppHelper.showToast("请先设置位置", 10);
									AppHelper.openSetLocation(HomepageTvActivity.this);
								}
								else{
									selectedIndex = index; 
									selectSection(selectedIndex);
									if(!usingCachedData)
										applyState(selectedIndex);
									adapter.notifyDataSetChanged();									
								}
							}
							else if(channels.get(index).getName().equals("收藏")){
								if(userProfile == null || userProfile.getId().equals("")){
									AppHelper.showToast("请先登录", 10);
									AppHelper.openLogin(HomepageTvActivity.this);
								}
								else{
									selectedIndex = index; 
									selectSection(selectedIndex);
									if(!usingCachedData)
										applyState(selectedIndex);
									adapter.notifyDataSetChanged();
								}								
							}
							else{
								selectedIndex = index; 
								selectSection(selectedIndex);
								if(!usingCachedData)
									applyState(selectedIndex);
								adapter.notifyDataSetChanged();				
							}
						}
					}});			
			}else{
				sectionLayouts[i].setVisibility(View.GONE);
			}
		}
		// A saved selection that is still in range is kept; otherwise it falls back to 0, so
		// selectedIndex 4 with 3 sections becomes 0.
		if(selectedIndex< channels.size()){
			Log.i("AlarmService", "section_real_state="+selectedIndex);
			selectSection(selectedIndex);
		}
		else{
			selectedIndex = 0;
			selectSection(selectedIndex);
		}
		// Fresh channel data covers only page 1 of each section, so every page counter starts
		// over.
		for(int i=0; i< pageNumbers.length; i++){
			pageNumbers[i] = 1;
		}
	}
	
	@Override
	protected void onResume() {
		// The user is read again on every resume because the login and location screens opened
		// from here can change it.
		userProfile = AppCache.getCurrentUser();
		if(firstResume){
			// The first resume always runs a full init load and records the user it started with.
			channelLoadTask = new ChannelLoadTask(MODE_INIT,1);
			channelLoadTask.execute();
			firstResume = false;
			
			if(userProfile != null){
				lastCityCode = userProfile.getCity_code();
				lastUserId = userProfile.getId();
			}
		}
		else{
			// After a logout, the personal sections are cleared only if someone was logged in
			// before; a timed refresh then runs if 120000 ms have passed and no channel load is
			// running.
			if(userProfile == null){//已退出
				if(channels != null && !lastUserId.equals("")){
					clearFavoriteChannel();
					clearLocalChannel();
					adapter.notifyDataSetChanged();
				}
				lastUserId = "";
				lastCityCode = "";
				if(System.currentTimeMillis() - lastRefreshTime > 2*60*1000
						&& this.channelLoadTask == null){
					channelLoadTask = new ChannelLoadTask(3,1);	//定时刷新,显示加载视图
					channelLoadTask.execute();
				}
			}
			else if(!userProfile.getId().equals(lastUserId)){	//切换了用户
				lastCityCode = userProfile.getCity_code();
				lastUserId = userProfile.getId();
				if(channelLoadTask == null){
					channelLoadTask = new ChannelLoadTask(MODE_INIT,1);
					channelLoadTask.execute();
				}
			}
			else if(userProfile.getId().equals(lastUserId)){	//未切换用户
				// Same user with a new city: the local list is cleared and the local section is
				// loaded again from page 1, provided the sections are loaded and no page load is
				// running.
				if(!userProfile.getCity_code().equals(lastCityCode)){	//位置变了
					if(channels != null){
						clearLocalChannel();
						adapter.notifyDataSetChanged();
					}
					if(programLoadTask == null && channels != null){
						int index = findLocalIndex();					
						if(index >= 0){
							pageNumbers[index] = 1;
							if(programLoadTask != null){
								programLoadTask.cancel(true);
								programLoadTask = null;
							}
							programLoadTask = new ProgramLoadTask(pageNumbers[index], index, channels.get(index).getType());
							programLoadTask.execute();
						}
					}
					// The snapshot is updated so the next resume compares against the new city.
					lastCityCode = userProfile.getCity_code();
					lastUserId = userProfile.getId();
				}
				else{//位置未变，无需刷新
					// Same user and same city: only the two-minute periodic refresh can run here.
					if(System.currentTimeMillis() - lastRefreshTime > 2*60*1000//是否定时刷新主页
							&& channelLoadTask == null){	
						channelLoadTask = new ChannelLoadTask(3,1);
						channelLoadTask.execute();
					}
				}
			}
		}
		PageTracker.onPageResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		PageTracker.onPagePause(this);
		super.onPause();
	}

	/**
	 * Wires the back button, the title, the loading view, the pull-to-refresh list, the shared
	 * footer and the adapter.
	 */
	public void initViews(){
		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleText = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleText.setText("电视");
		loadingView = (LoadingView)findViewById(R.id.gardatra_homepage_tv_loadingview);
		loadingView.setVisibility(View.GONE);
		channelList = (PullToRefreshAndSectionListView)findViewById(R.id.gardatra_homepage_tv_channel_list);
		// Pull-to-refresh starts a mode 4 load only when no channel load is already running.
		channelList.setOnRefreshListener(new PullToRefreshAndSectionListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				if(channelLoadTask == null){
					channelLoadTask = new ChannelLoadTask(4,1);	//下拉刷新,无额外加载提示
					channelLoadTask.execute();
				}				
			}
		});
		
		//loadmoreview
		loadMoreView = inflater.inflate(R.layout.gardatra_list_loadmore, null);
		loadMoreProgress = (ProgressBar)loadMoreView.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView)loadMoreView.findViewById(R.id.gardatra_list_load_text);
		loadMoreLayout = (RelativeLayout)loadMoreView.findViewById(R.id.gardatra_list_loadmore_root);	
		// One footer view is shared by every section; applyState changes its content when the
		// selection or a state changes.
		channelList.addFooterView(loadMoreView);	

		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The click position is shifted down by one so it lines up with adapter indices,
				// and the range check drops clicks on the footer; for example, clicked position 3
				// maps to program index 2.
				position--;
				if(position>=0 && position < adapter.getCount()){
					 ProgramContent program = (ProgramContent)adapter.getItem(position);
					 AppHelper.openChannelDetail(HomepageTvActivity.this, program.getChannel_id(),program.getChannel_name());
				}			

			}
		});
		
		//数据适配器
		adapter = new ChannelAdapter();
		channelList.setAdapter(adapter);
	}

	/**
	 * For the local section, a page-1 result replaces the list instead of appending to it, so
	 * reloading after a city change does not mix cities. This reads pageNumbers, not the task's
	 * own page.
	 */
	public void addPrograms(int sectionIndex,ArrayList<ProgramContent> list){
		if(channels.get(sectionIndex).getName().equals("本地") && pageNumbers[sectionIndex]==1)
			channels.get(sectionIndex).getList().clear();
		channels.get(sectionIndex).getList().addAll(list);
	}
	
	/**
	 * Only records the state; applyState has to run before the footer changes.
	 */
	public void setSectionState(int sectionIndex, int state){
		sectionStates[sectionIndex] = state;
	}
	
	public void showLoadMore(final int sectionIndex){
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("点击加载更多");
		loadMoreLayout.setClickable(true);
		loadMoreLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// Each tap starts at most one page load, because programLoadTask is set to null
				// only in onPostExecute.
				if(programLoadTask == null){
					// The page number is incremented before the task starts and is rolled back if
					// the load fails. A new page load starts only when none is pending.
					programLoadTask = new ProgramLoadTask(
							++pageNumbers[sectionIndex], sectionIndex, channels.get(sectionIndex).getType());
					programLoadTask.execute();
				}			
			}	
		});
		loadMoreText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loadMoreLayout.getLayoutParams();
		// The height is set in pixels converted from 50 dp, so the footer keeps the same physical
		// size on every screen density.
		params.height = AppHelper.dpToPx(50.0F);
		loadMoreLayout.setLayoutParams(params);
	}
	
	/**
	 * The end-of-list message is shown in a footer that cannot be clicked.
	 */
	public void showNoMore(){
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("没有更多节目了");
		loadMoreText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loadMoreLayout.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);	
		loadMoreLayout.setClickable(false);
	}
	
	/**
	 * Empty-favorites message, shown when the favorites section comes back with no items.
	 */
	public void showNoFavorites(){
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("您还没有收藏的频道");
		loadMoreText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loadMoreLayout.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);	
		loadMoreLayout.setClickable(false);
	}
	
	public void hideLoadMore(){
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loadMoreLayout.getLayoutParams();
		// A height of 0 collapses the footer while leaving it attached to the list.
		params.height = 0;	
		loadMoreLayout.setClickable(false);		
	}
	
	/**
	 * Renders the stored state of one section into the shared footer; a state value outside the
	 * five listed leaves the footer unchanged.
	 */
	public void applyState(int sectionIndex){
		int state = sectionStates[sectionIndex];
		if(state == STATE_LOAD_MORE)
			showLoadMore(sectionIndex);
		else if(state == STATE_HIDDEN)
			hideLoadMore();
		else if(state == STATE_LOADING)
			showLoading();
		else if(state == STATE_HIDDEN_ALT)
			hideLoadMore();
		else if(state == STATE_EMPTY_FAVORITES)
			showNoFavorites();
	}
	
	public void showLoading(){
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loadMoreLayout.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);	
		loadMoreLayout.setClickable(false);
	}
	
	/**
	 * Loads page 1 of every section at once; the mode only changes which progress UI appears and
	 * whether the cache is shown first.
	 */
	class ChannelLoadTask extends AsyncTask<Void, Void, Boolean> {
		private int mode = 0;
		private ProgressDialog progressDialog = null;
		private HotChannelListContent response = null;
		private HotChannelListContent cachedChannels = null;
		private int page = 1;
		public ChannelLoadTask(int mode,int page){
			this.mode = mode;
			this.page = page;
		}
		protected void onPreExecute() {
			// In init mode, a cached response that passes handleResponse is shown at once, with
			// personal sections cleared for a guest and the local section cleared when no city is
			// set; a rejected cache file is deleted.
			if (this.mode == MODE_INIT) {
				channelList.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				//读取缓存数据,并检查是否过期
				cachedChannels = (HotChannelListContent)
					AppHelper.readJsonCache(cacheKey, HotChannelListContent.class);
				if(AppHelper.handleResponse(cachedChannels,HomepageTvActivity.this,false)){
					HomepageTvActivity.this.channels = cachedChannels.getData().getPlaying_list();
					if(userProfile==null || userProfile.getId().equals("")){
						clearLocalChannel();
						clearFavoriteChannel();
					}else if(userProfile.getCity_code().equals("")){
						clearLocalChannel();
					}
					hideLoadMore();
					bindSectionViews();
					usingCachedData = true;
					channelList.setVisibility(View.VISIBLE);
					loadResults[0] = 1;
				}
				else{
					AppHelper.deleteDataFile(cacheKey);
					loadResults[0] = 0;
					usingCachedData = false;
				}	
			} else if(this.mode == MODE_REFRESH){
				this.progressDialog = new ProgressDialog(HomepageTvActivity.this);
				this.progressDialog.setMessage("刷新中...");
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.setCancelable(true);
				this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						ChannelLoadTask.this.cancel(true);
					}
				});
				this.progressDialog.show();
			}
			else if(this.mode == 3){
				loadingView.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		/**
		 * The user's id and city are read before the request, 20 items per section; the result is
		 * always true, and success is decided later by handleResponse.
		 */
		protected Boolean doInBackground(Void... params) {
			String id = "";
			String city_code = "";
			if(userProfile!=null){
				id = userProfile.getId();
				city_code = userProfile.getCity_code();
			}
			response = GardatraApi.getLiveChannelsPage(20, page, id,city_code);
			return true;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);			
			if (this.progressDialog != null) {
				this.progressDialog.cancel();
			}
			loadingView.setVisibility(View.GONE);
			channelList.setVisibility(View.VISIBLE);
			if(this.mode==MODE_INIT){
				loadResults[0] = 1;
			}
			channelList.onRefreshComplete();
			// On success, channels is replaced and the tabs are rebound, then footer states are
			// worked out: fewer than 20 items means no further pages, and an empty favorites
			// section gets the empty message. For example, 20 items gives load more, 12 gives
			// hidden, and favorites with 0 gives empty.
			if (AppHelper.handleResponse(response,HomepageTvActivity.this,false)) {
				channels = response.getData().getPlaying_list();
				if(selectedIndex >=channels.size())
					selectedIndex = 0;		
				bindSectionViews();				
				adapter.notifyDataSetChanged();
				channelList.setSelection(0);				
				for(int i=0; i< channels.size(); i++){
					if(channels.get(i).getList().size()<20)
						setSectionState(i, STATE_HIDDEN);
					else
						setSectionState(i, STATE_LOAD_MORE);
					if(channels.get(i).getName().equals("收藏")){
						if(channels.get(i).getList().size()==0){
							setSectionState(i, STATE_EMPTY_FAVORITES);
						}						
					}
				}
				// Only a successful response is cached, so the next init load shows it at once.
				AppHelper.writeDataFile(cacheKey, JSON.toJSONString(response));
				lastRefreshTime = System.currentTimeMillis();
				usingCachedData = false;
			}
			else{				
				// On failure the existing channels stay, and only the selected section's footer is
				// set to load more.
				setSectionState(selectedIndex, STATE_LOAD_MORE); 
			}
			applyState(selectedIndex);
			// Clearing the field lets resume, pull-to-refresh and timed refresh start new loads.
			channelLoadTask = null;
		}
	}
	
	/**
	 * Loads one more page of one section and appends it to that section's list.
	 */
	class ProgramLoadTask extends AsyncTask<Void, Void, Boolean> {
		ProgramContentList programList = null;
		int page = 2;
		String type;
		int position;
		ProgramLoadTask(int page,int index,String channelType){
			this.page = page;
			this.type = channelType;
			position = index;
		}
		protected void onPreExecute() {
			// The task's own section is marked as loading, but the footer shows the selected
			// section's state, so the spinner appears only when that section is on screen.
			setSectionState(position,STATE_LOADING);
			applyState(selectedIndex);
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... params) {
			if(userProfile != null){				
				this.programList = GardatraApi.getPlayingNow(userProfile.getId(), page, type,userProfile.getCity_code());					
			}else{
				// A guest never requests favorites; the null list fails handleResponse and is
				// rolled back in onPostExecute.
				if(type.equals("favor")){
					this.programList = null;
				}
				else{
					this.programList = GardatraApi.getPlayingNow("", page, type, "");
				}
			}
			return null;
		}

		protected void onPostExecute(Boolean result) {
			if (AppHelper.handleResponse(this.programList,HomepageTvActivity.this,true)){
				int num = this.programList.getData().size();
				// If channels is created here as a new empty list, addPrograms would still read a
				// section index that does not exist in it.
				if(channels == null && num>0)
					channels = new ArrayList<HotChannelListContent.DataWraper.ProgramListContentWrapper>();
				addPrograms(position, this.programList.getData());
				int index=  channelList.getSelectedItemPosition();
				if(num >0 && index >= 0)
					channelList.setSelection(index+1);
				// A full page of 20 keeps load more available, and a shorter page hides it.
				if(num < 20)
					setSectionState(this.position, STATE_HIDDEN);
				else
					setSectionState(this.position, STATE_LOAD_MORE);						
				adapter.notifyDataSetChanged();
			}
			else{
				// On failure the page counter goes back one, so page 3 becomes 2 and the next tap
				// asks for page 3 again.
				pageNumbers[this.position] = this.page - 1;
				setSectionState(this.position, STATE_LOAD_MORE);				
			}
			applyState(selectedIndex);
		    programLoadTask = null;
			super.onPostExecute(result);
		}
	}
	/**
	 * Clears only the first section named 本地, in place; its tab stays visible.
	 */
	public void  clearLocalChannel(){
		for(int i=0; i<channels.size(); i++){
			if(channels.get(i).getName().equals("本地")){
				channels.get(i).getList().clear();				
				break;
			}
		}
	}
	public void  clearFavoriteChannel(){
		for(int i=0; i<channels.size(); i++){
			if(channels.get(i).getName().equals("收藏")){
				channels.get(i).getList().clear();				
				break;
			}
		}		
	}
	/**
	 * Returns -1 when no local section exists, and onResume then skips the reload.
	 */
	public int findLocalIndex(){
		for(int i=0; i<channels.size(); i++){
			if(channels.get(i).getName().equals("本地")){
				return i;				
			}
		}
		return -1;		
	}
	/**
	 * Returns -1 when no favorites section exists.
	 */
	public int findFavoriteIndex(){
		for(int i=0; i<channels.size(); i++){
			if(channels.get(i).getName().equals("收藏")){
				return i;			
			}
		}
		return -1;		
	}
	/**
	 * Does nothing when the tab text view is missing; when it exists, the layout is expected to
	 * exist too. Selected tabs get white text on the red background, and unselected tabs get dark
	 * text on a transparent background.
	 */
	public void setSectionSelected(TextView tv, RelativeLayout layout, boolean selected){
		if(tv!=null){
			if(selected){
				tv.setTextColor(0xFFFFFFFF);
				layout.setBackgroundResource(R.drawable.transparent);
				layout.setBackgroundResource(R.drawable.android_common_red_select_bg);		
			}else{
				tv.setTextColor(0xFF362F2D);
				layout.setBackgroundResource(R.drawable.transparent);	
			}
		}
	}
	/**
	 * All five tabs are reset first, hidden ones included, so exactly one tab shows as selected;
	 * the parameter shadows the field of the same name.
	 */
	public void selectSection(int selectedIndex){
		for(int i=0; i< 5; i++){
			setSectionSelected(sectionTitles[i],sectionLayouts[i],false);		
		}		
		setSectionSelected(sectionTitles[selectedIndex],sectionLayouts[selectedIndex],true);
	}
}
