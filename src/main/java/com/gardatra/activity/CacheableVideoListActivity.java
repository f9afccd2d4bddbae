/*
 * Shows the videos of one program, passed in through the launching Intent, and lets the user queue
 * each video for offline caching through an OfflineCacheManager owned by this activity. onCreate
 * reads the extras, and initViews then fills the title bar and picks one of two adapters:
 * VideoListAdapter shows one video per row, and JujiTableAdapter packs four episodes into each row
 * when the style flag is true. Both adapters read the shared videoList and ask
 * downloadManager.getItem whether a video is already queued. A video that is not queued is turned
 * into an ItemData carrying the program fields and handed to startDownloadWithPrompt, whose
 * callback redraws the tapped cell. onResume reloads currentVideoId from ItemHistory and redraws
 * the list, and onDestroy releases the manager.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.content.ProgramDetailNewContent.VideoItem;

import java.util.ArrayList;

/**
 * 可缓存的视频列表
 */
public class CacheableVideoListActivity extends Activity {
	
	/**标题栏*/
	private RelativeLayout leftButton = null;
	private RelativeLayout rightButton = null;
	private TextView titleText = null;
	private TextView rightButtonName = null;
	
	/**视频列表引用*/
	private ListView listView = null;
	private TextView programNameText = null;
	
	/**数据源*/
	private ArrayList<VideoItem> videoList = null;
	
	/**当前视频id*/
	private String currentVideoId;
	
	/**节目相关数据*/
	private String programName = null;
	private String programType = null;
	private String programPicUrl = null;
	private String programId = null;
	
	/**是否为剧集样式的离线缓存页面*/
	private boolean isJujiStyle = false;
	
	/**离线缓存管理器*/
	private OfflineCacheManager downloadManager = new OfflineCacheManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IkanUtils.ensureUserProfile(getApplicationContext());
		
		setContentView(R.layout.gardatra_cacheable_video);
		
		// Every extra is read through getExtras(), so the launching Intent must carry a Bundle;
		// the list arrives as parcelable VideoItem objects.
		videoList = this.getIntent().getExtras().getParcelableArrayList("INTENT_CACHEABLE_VIDEO_LIST_KEY");
		
		// Defaults to false, so a caller that omits the key gets the one-video-per-row list.
		isJujiStyle = this.getIntent().getExtras().getBoolean("INTENT_CACHEABLE_VIDEO_STYLE_KEY", false);
		
		programName = this.getIntent().getExtras().getString("playname");
		programType = this.getIntent().getExtras().getString("INTENT_PROGRAM_TYPE_KEY");
		programPicUrl = this.getIntent().getExtras().getString("INTENT_PROGRAM_PIC_KEY");
		// programId is the key passed to ItemHistory in onResume, and it is copied into every
		// ItemData along with the program name, picture url and type.
		programId = this.getIntent().getExtras().getString("id");
		
		initViews();
	}
	
	private void initViews(){
		titleText = (TextView)findViewById(R.id.gardatra_second_titlebar2_title);
		titleText.setText("离线缓存");
		
		leftButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		leftButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openCacheManager(CacheableVideoListActivity.this);
			}
		});
		
		listView = (ListView)findViewById(R.id.gardatra_cacheable_video_list);
		programNameText = (TextView)findViewById(R.id.gardatra_cacheable_video_program_name);
		
		// The header ends with programName as passed; the two texts differ only in calling the
		// items episodes or videos.
		if(isJujiStyle == true)
		  programNameText.setText("选择你要离线缓存的剧集 - " + programName);
		else
			programNameText.setText("选择你要离线缓存的视频 - " + programName);
		
		rightButtonName = (TextView)findViewById(R.id.gardatra_second_titlebar2_rightbutton_name);
		rightButtonName.setText("缓存管理");
		
        // Only the list style gets an item click listener. The table style sets a transparent
        // selector and relies on the four buttons inside each row instead, because one row holds
        // four episodes.
        if(isJujiStyle == true){
		   JujiTableAdapter adapter = new JujiTableAdapter();
		   listView.setSelector(R.color.transparent);
		   listView.setAdapter(adapter);
        }else{
        	VideoListAdapter listAdapter = new VideoListAdapter();
        	listView.setAdapter(listAdapter);
        	listView.setOnItemClickListener(listAdapter);
        }
        
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloaded here rather than in onCreate so that coming back to this screen shows the
		// latest watched item and the latest queued states. The cast holds because initViews
		// always sets a BaseAdapter subclass.
		currentVideoId = ItemHistory.getIdByProgramId(programId);
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		PageTracker.onPageResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
	}
	
	@Override
	protected void onDestroy(){
	  downloadManager.release();
	  super.onDestroy();
	}
	
	
	/**
	 * 列表项类型: 列表样式
	 */
	public class VideoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		
		/**
		 * One row per video; a null list counts as zero rows.
		 */
		@Override
		public int getCount() {
			return  (videoList == null || videoList.size() == 0) ? 0 : videoList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The ItemViewHolder is kept in the row's tag, so the findViewById calls run only when a
		 * row is first inflated. The icon is set again on every bind because a recycled row may
		 * still show another video's state: the selected icon when downloadManager has the item
		 * id, the unselected one otherwise.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if(convertView == null){
				holder = new ItemViewHolder();
				convertView = CacheableVideoListActivity.this.getLayoutInflater().inflate(R.layout.gardatra_cacheable_video_juji_list_listarray, null);
				holder.titleText = (TextView)convertView.findViewById(R.id.juji_list_name);
				holder.iconView = (ImageView)convertView.findViewById(R.id.juji_list_icon);
				convertView.setTag(holder);
			}else{
				holder = (ItemViewHolder)convertView.getTag();
			}
			
			final VideoItem videoItem = (VideoItem)getItem(position);
			
			//转换视频在已选中列表中的选中状态
			if(downloadManager.getItem(videoItem.getItem_id()) != null){
				holder.iconView.setImageResource(R.drawable.android_icon_choose_raw);
			}else{
				holder.iconView.setImageResource(R.drawable.android_button_choose_bg);
			}
			holder.titleText.setText(videoItem.getTitle());
			return convertView;
		}
	
	
		/**
		 * Nothing happens for a video already in downloadManager. Otherwise an ItemData is built
		 * from the video's id and title plus the program fields, and the download starts with a
		 * prompt. The callback sets the tapped row's icon from the answer: needAdd true gives the
		 * selected icon, and false restores the unselected one. The holder is taken from the
		 * tapped view's tag, which getView set.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			VideoItem videoItem = (VideoItem)getItem(position);
			final ItemViewHolder holder = (ItemViewHolder)view.getTag();
			
			if(downloadManager.getItem(videoItem.getItem_id()) == null){
				
				//转换为ItemData
				ItemData itemData = new ItemData();
				itemData.setId(videoItem.getItem_id());
				itemData.setTitle(videoItem.getTitle());
				
				//关于节目的信息
				itemData.setProgram_id(programId);
				itemData.setProgram_name(programName);
				itemData.setPic_url(programPicUrl);
				itemData.setSub_enname(programType);
				
				//开启下载任务 (开启提示 ---> 绘制按钮界面)
				downloadManager.startDownloadWithPrompt(CacheableVideoListActivity.this, itemData, null, true, false, new OfflineCacheManager.NetworkChoiceCallback() {
					@Override
					public void onChoice(boolean needAdd) {
						if(needAdd == false){
							//如果用户取消视频下载,则修改按钮样式
							holder.iconView.setImageResource(R.drawable.android_button_choose_bg);
						}else{
							//如果用户选择进行下载,显示选中图标
							holder.iconView.setImageResource(R.drawable.android_icon_choose_raw);
						}
					}
				});
			}
		}
		
		public class ItemViewHolder{
			TextView titleText;
			ImageView iconView;
		}
	}
	
	
	/**
	 * 剧集Table适配器
	 */
	public class JujiTableAdapter extends BaseAdapter{
		
		/**
		 * Parallel arrays of view ids for the four cells of a row. Index i in each array belongs
		 * to cell i, and getView reads index 0 to 3 of all five.
		 */
		public final int[] layoutIds = new int[]{R.id.juji_layout_1, R.id.juji_layout_2, R.id.juji_layout_3, R.id.juji_layout_4};
		public final int[] buttonIds = new int[]{R.id.juji_btn_1, R.id.juji_btn_2, R.id.juji_btn_3, R.id.juji_btn_4};
		public final int[] titleIds = new int[]{R.id.juji_text_1, R.id.juji_text_2, R.id.juji_text_3, R.id.juji_text_4};
		public final int[] hasSeenIds = new int[]{R.id.juji_hasseen_1, R.id.juji_hasseen_2, R.id.juji_hasseen_3, R.id.juji_hasseen_4};
		public final int[] iconIds = new int[]{R.id.juji_icon_1, R.id.juji_icon_2, R.id.juji_icon_3, R.id.juji_icon_4};
		
		/**
		 * Rows of four, rounded up: 10 videos give 10/4 = 2 full rows plus 1 for the remainder of
		 * 2, so 3 rows.
		 */
		@Override
		public int getCount() {
			if(videoList == null || videoList.size() == 0){
				return 0;
			}else{
				int videoSize = videoList.size();
				return videoSize % 4 == 0 ? videoSize/4 : videoSize/4 + 1;
			}
		}

		/**
		 * Builds a new list of at most four videos starting at position * 4. For 10 videos,
		 * position 2 starts at index 8, and the loop stops at the end of the list after 2 items.
		 * getView casts the result back to ArrayList<VideoItem>.
		 */
		@Override
		public Object getItem(int position) {
			ArrayList<VideoItem> items = new ArrayList<VideoItem>();
			int videoSize = videoList.size();
			int beginIndex = position * 4;
			int i = beginIndex;
			
			for(; i< videoSize; i++){
				if((i-beginIndex) < 4){
					items.add(videoList.get(i));
				}else{
					break;
				}
			}
			return items;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The five views of each of the four cells are looked up once per inflated row and kept in
		 * a JujiViewHolder in the row's tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			JujiViewHolder holder;
			if(convertView == null){
				holder = new JujiViewHolder();
				convertView = CacheableVideoListActivity.this.getLayoutInflater().inflate(R.layout.gardatra_cacheable_video_juji_table_listarray, null);
				
				for(int i=0; i<4; i++){
					holder.layouts[i] = (RelativeLayout)convertView.findViewById(layoutIds[i]);
					holder.buttons[i] = (RelativeLayout)convertView.findViewById(buttonIds[i]);
					holder.titles[i] = (TextView)convertView.findViewById(titleIds[i]);
					holder.hasSeenMarks[i] = (ImageView)convertView.findViewById(hasSeenIds[i]);
					holder.selectedIcons[i] = (ImageView)convertView.findViewById(iconIds[i]);
				}
				convertView.setTag(holder);
			}else{
				holder = (JujiViewHolder)convertView.getTag();
			}
			
			final ArrayList<VideoItem> items = (ArrayList<VideoItem>)getItem(position);
			// Only the last row can hold fewer than four items. Cells from numberInCurrentLine to
			// 3 are set INVISIBLE rather than GONE, so the cells that are shown keep their place
			// in the row.
			int numberInCurrentLine = items.size();
			
			for(int i=0; i<4; i++){
				
				//子项可见,为其装填数据
				if(i < numberInCurrentLine){
					
					final VideoItem videoItem = items.get(i);
					holder.layouts[i].setVisibility(View.VISIBLE);
					
					//title
					holder.titles[i].setText(items.get(i).getTitle());
					
					//true：该视频已经被下载了，并且存入了离线缓存管理器中
					if(downloadManager.getItem(videoItem.getItem_id()) != null){
						//更新UI为已下载状态
						holder.buttons[i].setBackgroundResource(R.drawable.android_button_disable_trans);
						//已下载视频的点击事件为空
						holder.buttons[i].setOnClickListener(new AppHelper.NoOpClickListener());
						//显示对钩
						holder.selectedIcons[i].setVisibility(View.VISIBLE);
					}else{
						
						// An episode that is not queued gets the active background and a hidden
						// check icon again, because a recycled row may have shown a queued episode
						// in this cell.
						holder.buttons[i].setBackgroundResource(R.drawable.android_dark_btn_bg);
						holder.selectedIcons[i].setVisibility(View.GONE);
						
						final int currentChild = i;
						// The button's tag holds this cell's check icon, so the click callback can
						// reach the icon through the tapped view alone.
						holder.buttons[i].setTag(holder.selectedIcons[currentChild]);
						holder.buttons[i].setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(final View v) {
								
								//转换为ItemData
								ItemData itemData = new ItemData();
								itemData.setId(videoItem.getItem_id());
								itemData.setTitle(videoItem.getTitle());
								
								//相关节目的数据
								itemData.setProgram_id(programId);
								itemData.setProgram_name(programName);
								itemData.setPic_url(programPicUrl);
								itemData.setSub_enname(programType);
								
								//开启下载任务 (开启提示 ---> 绘制按钮界面)
								downloadManager.startDownloadWithPrompt(CacheableVideoListActivity.this, itemData, null, true, false, new OfflineCacheManager.NetworkChoiceCallback() {
									
									@Override
									public void onChoice(boolean needAdd) {
										//成功加入下载队列
										if(needAdd == true){
											// Only a confirmed add changes the button. It gets a
											// no-op listener and the disabled background, so the
											// same episode cannot be queued again from this cell,
											// and the check icon stored in its tag is shown. After
											// a refusal the button stays active.
											v.setOnClickListener(new AppHelper.NoOpClickListener());
											v.setBackgroundResource(R.drawable.android_button_disable_trans);
											((ImageView)v.getTag()).setVisibility(View.VISIBLE);
										}
									}
								});
							}
						});
					}
					
					//如果当前项是最后播放的项目
					if(currentVideoId.equals("")){
					  // When currentVideoId is empty, the mark goes to the first cell of the first
					  // row only. Otherwise it goes to the cell whose item id equals
					  // currentVideoId. Every other shown cell is set INVISIBLE, so a recycled row
					  // keeps no old mark.
					  if(position == 0 && i == 0){
						  holder.hasSeenMarks[i].setVisibility(View.VISIBLE);
					  }else{
						  holder.hasSeenMarks[i].setVisibility(View.INVISIBLE);
					  }
					}else if(currentVideoId.equals(items.get(i).getItem_id())){
					   holder.hasSeenMarks[i].setVisibility(View.VISIBLE);
					}else{
					   holder.hasSeenMarks[i].setVisibility(View.INVISIBLE);
					}
					
				//子项不可见, 不为其装填数据
				}else{
					holder.layouts[i].setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
		
		//一行剧集的视图缓存
		public class JujiViewHolder{
			/**
			 * Each array has four slots, one per cell, indexed like the id arrays above.
			 */
			RelativeLayout[] layouts = new RelativeLayout[4];
			RelativeLayout[] buttons = new RelativeLayout[4];
			TextView[] titles = new TextView[4];
			ImageView[] hasSeenMarks = new ImageView[4];
			ImageView[] selectedIcons = new ImageView[4];
		}
		
		/**
		 * 获取视频标题，根据数据的整体大小控制返回的字符串格式
		 */
		public String formatEpisodeTitle(int position){
			// Pads the number to two digits when the list has fewer than 100 videos and to three
			// digits otherwise. Position 7 gives 第07集 with 50 videos and 第007集 with 150 videos; a
			// number already as wide as the padding is printed unchanged.
			if(videoList.size() < 100){
				if(position < 10){
					return "第0" + position + "集";
				}else{
					return "第" + position + "集";
				}
			}else{
				if(position < 10){
					return "第00" + position + "集";
				}else if(position < 100){
					return "第0" + position + "集";
				}else{
				    return "第" + position + "集";
				}
			}
		}
	}
}
