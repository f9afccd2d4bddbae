/*
 * Home screen activity: it shows a header with the user's details, a title-bar button that
 * reflects live playback or casting state, a horizontal "magic zone" strip, and a list of category
 * tiles laid out three per row. The strip merges server items with local play history and finished
 * downloads. Each onResume reads the current user, redraws the header and the live-state button,
 * and starts HomeLoadTask. That task binds the JSON cached on disk before the network call, then
 * binds the fresh response and rewrites the cache. cachedContent, tagItems and avatarList are
 * shared by the load task, the strip builder and the tile adapter, and avatarHandler cycles member
 * avatars on the "watching" tile every five seconds.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.ExitHelper;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.MainPageController;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.box.BoxDialog;
import com.gardatra.content.HomepageMovieContent;
import com.gardatra.content.HomepageMovieContent.AvatarList;
import com.gardatra.content.HomepageMovieContent.HomepageMovieTagItem;
import com.gardatra.content.HomepageMovieContent.MagicZoneItem;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.content.RoomInfoContent.Member;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.LoadingView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;
import com.gardatra.tcp.TcpManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomepageMovieActivity extends Activity{

	
	/**
	 * addTagItems inserts these three labels as extra tiles, and the tile click handler and
	 * getView route by comparing type_name against them, so a server type with the same name is
	 * treated the same way.
	 */
	private static final String LABEL_WATCHING = "在看";
	private static final String LABEL_LIVE_TV = "电视直播";
	private static final String LABEL_MORE = "更多";
	/**
	 * startAvatarRotation removes pending avatarHandler messages whose what is 0 up to this value
	 * minus one; the handler uses a member index as what.
	 */
	private static final int MAX_AVATAR_SLOTS = 10;
	/**
	 * Tiles per list row. getCount, getItem, the holder arrays and tile sizing all depend on it,
	 * and each id array in TagTypeAdapter lists exactly three ids, so those arrays must change
	 * with it.
	 */
	private static final int TAG_COLUMNS = 3;
	
	/**
	 * Null until the first load binds content, and while null the adapter reports zero rows; after
	 * a bind it also holds the three extra tiles from addTagItems.
	 */
	private ArrayList<HomepageMovieTagItem> tagItems;
	/**
	 * Rebuilt by bindMagicZone before any card is created, because createMagicView reads it by
	 * position.
	 */
	private ArrayList<MagicZoneItem> magicItems;
	private LoadingView loadingView;
	private UserProfile userProfile;
	private RelativeLayout titleRightButton1 = null,titleRightButton2 = null;
	private ListView movieListView = null;
	private TagTypeAdapter tagAdapter = null;
	/** A cache to store images downloaded from the Internet. */
	private BitmapFileCache imageCache = new BitmapFileCache();
	
	/**
	 * Set once in onCreate and used by getView to give each tile a third of this width.
	 */
	int screenWidth = 0;
	/** 主页数据缓存key */
	private final String cacheKey = "homemovietypes";
	/**
	 * Content currently shown; bindMagicZone does nothing while it is null. HomeLoadTask has a
	 * field with the same name, so it assigns this one through HomepageMovieActivity.this.
	 */
	private HomepageMovieContent cachedContent = null;
	
	/**
	 * Receives setup, onResume and onPause from the matching lifecycle methods of this activity.
	 */
	private MainPageController activityHelper = new MainPageController(this);
	
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 置用户状态
		IkanUtils.ensureUserProfile(this.getApplicationContext());
		setContentView(R.layout.homepage_movie_activity);
		
		// Looks up every view that later callbacks touch, so it must follow setContentView and
		// come before onResume uses titleRightImage or the header views.
		initViews();
		activityHelper.setup(savedInstanceState);
		
		// An offset of 0 is passed, so the tile width comes from the full value calcWidthMinus
		// returns.
		screenWidth = AppHelper.calcWidthMinus(this, 0);
		List<Integer> test = new ArrayList<Integer>();
		test.add(R.drawable.android_userguide_play_record); 
		
	}
	
	/**
	 * 初始化主页上的 UI 组件
	 */
	private void initViews(){
		// Button 1 gets its click listener later, in refreshLiveState, and each refresh replaces
		// it; button 2 always opens search.
		titleRightButton1 = (RelativeLayout)findViewById(R.id.gardatra_search_titlebar_rightbutton1);
		titleRightButton2 = (RelativeLayout)findViewById(R.id.gardatra_search_titlebar_rightbutton2);
		titleRightButton2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppHelper.openSearch(HomepageMovieActivity.this);
			}
		});
		// Its icon switches between the playing and idle drawables in refreshLiveState.
		titleRightImage = (ImageView)findViewById(R.id.gardatra_search_titlebar_rightbutton1_image);
		loadingView = (LoadingView)findViewById(R.id.gardatra_homepage_movie_loadingview);
		// Stays hidden until HomeLoadTask.onPreExecute shows it.
		loadingView.setVisibility(View.GONE);
		movieListView = (ListView)findViewById(R.id.gardatra_homepage_movie_list);
		tagAdapter = new TagTypeAdapter();
		// The footer adds 15dp of empty space after the last tile row; passing false to
		// addFooterView keeps that footer from being selectable.
		View vTmp = getLayoutInflater().inflate(R.layout.transparent_section, null);
		LinearLayout transparentLayout = (LinearLayout)vTmp.findViewById(R.id.transparent_section_root);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)transparentLayout.getLayoutParams();
		params.height = AppHelper.dpToPx(15);
		transparentLayout.setLayoutParams(params);
		movieListView.addFooterView(vTmp, null, false);
		
		// magic scroll banner
		magicScrollLayout = (LinearLayout)findViewById(R.id.magic_scroll);
		// The footer is added before setAdapter, because older Android versions reject
		// addFooterView once an adapter is set.
		movieListView.setAdapter(tagAdapter);
		
		userInfoLayout = (LinearLayout)findViewById(R.id.gardatra_home_user_layout);
		avatarView = (ImageView)findViewById(R.id.gardatra_home_avatar);
		nicknameView = (TextView)findViewById(R.id.gardatra_home_nickname);
		goldCoinView = (TextView)findViewById(R.id.gardatra_home_gold_num);
	}

	private LinearLayout magicScrollLayout;
	private LinearLayout userInfoLayout;
	private ImageView avatarView;
	private TextView nicknameView;
	private TextView goldCoinView;
	/**
	 * A click on the header always opens the "me" page. With no user it shows placeholder text, a
	 * fixed coin count and the default avatar. With a user it uses the avatar from the file cache
	 * when that is present, and otherwise shows the default and loads the avatar into the same
	 * cache.
	 */
	public void refreshUserInfo(){
		Bitmap avatarBitmap = null;
		userInfoLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppHelper.openHomepageMe(HomepageMovieActivity.this);
			}
		});
		// userProfile is reassigned from AppCache in onResume just before this call.
		if(userProfile==null){
			nicknameView.setText("点击登录");
			goldCoinView.setText("100");
			avatarView.setImageResource(R.drawable.android_me_default_avatar);
		}else {
			nicknameView.setText(userProfile.getNickname());
			avatarBitmap = imageCache.getBitmap(userProfile.getPic_url());
			if(avatarBitmap!=null){
				avatarView.setImageBitmap(avatarBitmap);
			}else {
				// The default image is set first so a recycled bitmap is not shown while
				// ImageLoader fetches the avatar URL.
				avatarView.setImageResource(R.drawable.android_me_default_avatar);
				ImageLoader.getInstance().display(userProfile.getPic_url(), avatarView, null, imageCache);
			}
		}
	}
	/**
	 * Home page view onResume
	 * 加载 Magic zone
	 * 加载 Live state
	 */
	@Override  
	public void onResume() {
		super.onResume();
		
		activityHelper.onResume();
		
		// Replaced on every resume and cleared in onPause, so changes to the history rebuild the
		// strip only while this screen is in the foreground.
		ItemHistory.setListener(new ItemHistory.Listener() {
			public void onChanged() {
				bindMagicZone();
			}
		});
		
		// 加载 Live state
		refreshLiveState();
		// This must run before HomeLoadTask starts, because doInBackground reads the user id from
		// userProfile.
		userProfile = AppCache.getCurrentUser();
		refreshUserInfo();
		new HomeLoadTask().execute();
		PageTracker.onResume(this);
	}
	
	/**
	 * Rebuilds the whole strip: it recomputes the merged item list from the current server
	 * content, removes every card and inflates a new card per item. HomeLoadTask calls it for both
	 * the cached and the fresh content, and the history listener calls it too.
	 */
	private void bindMagicZone() {
		
		
		
		if (cachedContent!=null) {
			magicItems = buildMagicZone(cachedContent.getData().getMagics());
			magicScrollLayout.removeAllViews();
			for (int i = 0;i < magicItems.size();i++) {
				View view = createMagicView(i);
				magicScrollLayout.addView(view);
			}
		}
	}
	
	private ImageView titleRightImage = null;
	/**
	 * A non-empty player type shows the playing icon. With saved video intent extras, the button
	 * reopens the player with them; without extras, a SCREEN type asks to disconnect and any other
	 * type opens the player in BOX mode. An empty type shows the idle icon and a BoxDialog whose
	 * callbacks call this method again.
	 */
	private void refreshLiveState() {
		// Captured at refresh time and used by the SCREEN check in the click listener; the extras
		// branch instead reads getPlayerType again at click time.
		final String state = IkanUtils.getPlayerType(); 
		if(!state.equals("")){
			titleRightImage.setImageResource(R.drawable.live_play_icon);
			if(!IkanUtils.videoIntentExtras.isEmpty()){
				final String topicItemId = IkanUtils.videoIntentExtras.get("INTENT_TOPIC_ITEM_ID_KEY");
				final String lastVideoSrc = IkanUtils.videoIntentExtras.get("LAST_VIDEO_INFO_SRC");
				final String intentTypeVideo = IkanUtils.videoIntentExtras.get("INTENT_TYPE_VIDEO");
				titleRightButton1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						AppHelper.openPhone(HomepageMovieActivity.this, topicItemId, intentTypeVideo,lastVideoSrc,0,IkanUtils.getPlayerType());
					}
				});
			}else {
				titleRightButton1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(state.equals("SCREEN")){
						showDisconnectDialog();
					}else {
						AppHelper.openPhone(HomepageMovieActivity.this,"","","",0,"BOX");
					}
					}
				});
			}
		}else {
			titleRightImage.setImageResource(R.drawable.live_not_play_icon);
			// A new dialog is built on every idle refresh, and since the button listener is
			// replaced each time, only the latest dialog can be opened.
			final BoxDialog dialog = new BoxDialog();
			titleRightButton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.show(HomepageMovieActivity.this,true);
				}
			});
			dialog.setCallback(new BoxDialog.BoxCallback() {
				@Override
				public void onDisconnected() {
					// Both callbacks redraw the button from the new state; after a disconnect the
					// player is also opened in BOX mode.
					refreshLiveState();
					AppHelper.openPhone(HomepageMovieActivity.this,"","","",0,"BOX");
				}
				@Override
				public void onConnected() {
					refreshLiveState();
				}
			});
		}
	}
	/**
	 * The positive button runs disconnectDevice. The negative button has an empty handler, so it
	 * only closes the dialog, which AlertDialog buttons do by default.
	 */
	void showDisconnectDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("已连接tv.example");
		builder.setPositiveButton("断开",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				disconnectDevice();
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final Dialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * BOX stops the TCP manager, SCREEN starts a background disconnect for the current screen
	 * name, and other types skip both. In every case the saved video state is cleared and the
	 * button is redrawn from what getPlayerType now returns.
	 */
	public void disconnectDevice(){
		String state = IkanUtils.getPlayerType();
		if(state.equals("BOX")){
			TcpManager.getInstance().stop();
		}else if(state.equals("SCREEN")){
			// The task has no onPostExecute, so refreshLiveState below runs at once and does not
			// wait for the network call.
			new ScreenDisconnectTask(IkanUtils.getScreenName()).execute();
		}
		IkanUtils.clearVideoIntentState();
		refreshLiveState();
	}
	/**
	 * 断开投屏设备
	 */
	public class ScreenDisconnectTask extends AsyncTask<Void, Void, Boolean>{
		String screenDevice = "";
		/**
		 * The device name is read on the main thread when the task is built, before
		 * disconnectDevice clears the saved video state.
		 */
		ScreenDisconnectTask(String screenDevice){
			this.screenDevice = screenDevice;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return disconnectScreen(params);
		}
		
		protected Boolean disconnectScreen(Void... params){
			GardatraApi.disconnectScreen(screenDevice);
			return null;
		}
	}
	/**
	 * 同步投屏设备的记录
	 */
	public class RecordSyncTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			return syncRecords(params);
		}
		
		protected Boolean syncRecords(Void... params){
			// 同步数据
			GardatraApi.syncScreenRecords(IkanUtils.getScreenName());
			return null;
		}
	}
	
	/**
	 * Home page view onPause
	 */
	@Override  
	protected void onPause() {
		super.onPause();
		
		activityHelper.onPause();
		
		// Detaches the history listener that onResume set, so bindMagicZone is not triggered while
		// the screen is paused.
		ItemHistory.setListener(null);
		
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message, which stops the avatar rotation loop and
		// drops its reference to the avatar view before the image cache is released.
		avatarHandler.removeCallbacksAndMessages(null);
		imageCache.finalize();
	}
	
	/**
	 * 返回结果匹配时同步记录
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only the pair request 15 with result 16 starts a record sync; every other result is
		// ignored here.
		if (requestCode == 15 && resultCode == 16) {
			new RecordSyncTask().execute();
		}
	}
	
	/**
	 * 异步任务类，加载主页内容数据
	 * 
	 */
	private class HomeLoadTask extends AsyncTask<Void, Void, Void> {
		private HomepageMovieContent fetchedContent = null;
		private HomepageMovieContent cachedContent = null;

		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);

			cachedContent = (HomepageMovieContent) AppHelper.readJsonCache(cacheKey, HomepageMovieContent.class);
			// The cached copy is bound only when handleResponse accepts it with false as the last
			// argument; the fresh response is checked with true.
			if (AppHelper.handleResponse(cachedContent, HomepageMovieActivity.this, false)) {
				HomepageMovieActivity.this.cachedContent = cachedContent;
				bindMagicZone();

				// This binding leaves avatarList unchanged, so until a fetch succeeds the watching
				// tile uses the members from any earlier successful load.
				tagItems =  cachedContent.getData().getTypes();
				addTagItems();
				tagAdapter.notifyDataSetChanged();
			}
		}

		protected Void doInBackground(Void... params) {
			// An empty uid is sent when no user is logged in.
			String uid = userProfile != null ? userProfile.getId() : "";
			fetchedContent = GardatraApi.getNewHomePage(uid,
					20, 1);
			return null;
		}

		protected void onPostExecute(Void result) {
			// Hidden whatever the fetch returned; binding also needs handleResponse to accept the
			// response and getData to be non-null.
			loadingView.setVisibility(View.GONE);
			if (AppHelper.handleResponse(fetchedContent, HomepageMovieActivity.this, true)) {
				// 请求成功
				if (fetchedContent.getData() != null) {
					HomepageMovieActivity.this.cachedContent = fetchedContent;
					bindMagicZone();

					tagItems = fetchedContent.getData().getTypes();
					// avatarList is assigned only here, from a successful fresh response.
					avatarList = fetchedContent.getData().getAvatars();
					// Written before addTagItems, so the stored JSON holds only the server types.
					// When onPreExecute reads it back and calls addTagItems, the result has
					// exactly one copy of each extra tile.
					AppHelper.writeDataFile(cacheKey, JSON.toJSONString(fetchedContent));

					addTagItems();
					tagAdapter.notifyDataSetChanged();
					
					if(userProfile!=null){
						// A logged-in user's coin count comes from the server; logged-out users
						// keep the placeholder from refreshUserInfo.
						goldCoinView.setText(String.valueOf(fetchedContent.getData().getCoin_count()));
					}
				}
			}
		}
	}
	
	/**
	 * Mutates tagItems in place and must be called once for each newly assigned list, or the extra
	 * tiles repeat. LIVE_TV is inserted at 0, then WATCHING at 0 ahead of it, and MORE goes at the
	 * end. Example: server types [A,B,C,D] become [WATCHING, LIVE_TV, A, B, C, D, MORE].
	 */
	public void addTagItems(){
		//设置类别
		HomepageMovieTagItem hmt0 = new HomepageMovieTagItem();
		hmt0.setType_name(LABEL_LIVE_TV);
		tagItems.add(0,hmt0);
		
		HomepageMovieTagItem hmt = new HomepageMovieTagItem();
		hmt.setType_name(LABEL_WATCHING);
		tagItems.add(0,hmt);
		
		HomepageMovieTagItem hmt1 = new HomepageMovieTagItem();
		hmt1.setType_name(LABEL_MORE);
		tagItems.add(hmt1);		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit dialog instead of finishing, and returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ExitHelper.showExitDialog(this);
			return true;  
		}else {
			return super.onKeyDown(keyCode, event);  
		}
    }
	
	/**
	 * Each row of the ListView shows up to TAG_COLUMNS consecutive entries of tagItems. The five
	 * id arrays map a slot index 0–2 to that slot's views in the row layout.
	 */
	public class TagTypeAdapter extends BaseAdapter{
		int[] imageIds = new int[]{
				R.id.tagtype_img_1,
				R.id.tagtype_img_2,
				R.id.tagtype_img_3,
		};
		int[] pointIds = new int[]{
				R.id.tagtype_point_1,
				R.id.tagtype_point_2,
				R.id.tagtype_point_3,
		};
		int[] nameIds = new int[]{
				R.id.tagtype_name_1,
				R.id.tagtype_name_2,
				R.id.tagtype_name_3,
		};
		int[] rootIds = new int[]{
				R.id.tagtype_root_1,
				R.id.tagtype_root_2,
				R.id.tagtype_root_3,
		};
		int[] avatarIds = new int[]{
				R.id.tagtype_avatar_1,
				R.id.tagtype_avatar_2,
				R.id.tagtype_avatar_3,
		};
		@Override
		public int getCount() {
			// Ceiling division: 7 items give 7/3 = 2 with remainder 1, so 3 rows; 6 items give 2
			// rows; a null list gives 0.
			return tagItems==null?0:
				tagItems.size()%TAG_COLUMNS==0?
						tagItems.size()/TAG_COLUMNS:tagItems.size()/TAG_COLUMNS+1;
		}

		@Override
		public Object getItem(int i) {
			// Returns entries i*3 up to i*3+2, cut off at the list size. Example: with 7 items,
			// row 2 holds only index 6. It returns null when no index is in range.
			if(tagItems!=null){
				ArrayList<HomepageMovieTagItem> result = new ArrayList<HomepageMovieTagItem>();
				int length = tagItems.size();
				for(int j=0;j<TAG_COLUMNS;j++){
					if(i*TAG_COLUMNS+j<length){
						HomepageMovieTagItem tmpItem = tagItems.get(i*TAG_COLUMNS+j);
						result.add(tmpItem);
					} 					
				}
				return result.isEmpty()?null:result;		
			}else {
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			TagTypeHolder tagHolder;
			// Each new row looks up its views once and keeps them in a TagTypeHolder on the row; a
			// recycled row reuses that holder.
			if(view==null){
				tagHolder = new TagTypeHolder();
				view = getLayoutInflater().inflate(R.layout.gardatra_homepage_movie_tagtype_listarray4,null);
				for(int j =0;j<TAG_COLUMNS;j++){
					tagHolder.rootViews[j] = (RelativeLayout)view.findViewById(rootIds[j]);
					tagHolder.imageViews[j] = (ImageView)view.findViewById(imageIds[j]);
					tagHolder.nameViews[j] = (TextView)view.findViewById(nameIds[j]);
					tagHolder.buttonViews[j] = (ImageView)view.findViewById(pointIds[j]);
					tagHolder.avatarViews[j] = (CircleAvatar)view.findViewById(avatarIds[j]);
				}			
				view.setTag(tagHolder);
			}else{
				tagHolder = (TagTypeHolder)view.getTag();	
			}
			ArrayList<HomepageMovieTagItem> items = (ArrayList<HomepageMovieTagItem>)getItem(i);
			if(items==null){
				return null;
			}else {
				for(int j =0;j<TAG_COLUMNS;j++){
					// Every slot is resized on every bind. The width is divided by three in
					// integers before the 0.8 factor: 1080 gives 360 wide and 288 high, and 1000
					// gives 333 wide and (int)266.4 = 266 high.
					LinearLayout.LayoutParams item_up_params = (LinearLayout.LayoutParams)tagHolder.rootViews[j].getLayoutParams();
					//屏幕宽度除以3，高度设置为宽度的0.8
					item_up_params.height = (int)(screenWidth/TAG_COLUMNS*0.8);
					item_up_params.width = screenWidth/TAG_COLUMNS;
					tagHolder.rootViews[j].setLayoutParams(item_up_params);
					
					if(j<items.size()){
						tagHolder.rootViews[j].setVisibility(View.VISIBLE);
						// The tile's item is stored on its root view, so the click handler reads
						// the clicked item from the view and not from a position captured at bind
						// time.
						tagHolder.rootViews[j].setTag(items.get(j));
						tagHolder.rootViews[j].setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								HomepageMovieTagItem tmp = (HomepageMovieTagItem)v.getTag();
								// Routing order: a short_video value of "1" wins first, then the
								// three extra labels by name, and any other tile opens the program
								// rank page with its id, name and type.
								if(tmp.getShort_video().equals("1")){							
									AppHelper.openMicroVideoThird(HomepageMovieActivity.this, tmp.getList_id(), tmp.getType_name());
								}else if(tmp.getType_name().equals(LABEL_WATCHING)){
									AppHelper.openLiveRoomList(HomepageMovieActivity.this);
								}else if(tmp.getType_name().equals(LABEL_LIVE_TV)){
									AppHelper.openHomepageTv(HomepageMovieActivity.this);
								}else if(tmp.getType_name().equals(LABEL_MORE)){
									AppHelper.openMicroVideoFirst(HomepageMovieActivity.this);
								}else {
									AppHelper.openProgramRank(HomepageMovieActivity.this, tmp.getId(), tmp.getType_name(), tmp.getType());
								}
								// Every tile click is logged as an event named after the tile.
								PageTracker.onEvent(HomepageMovieActivity.this, tmp.getType_name());
							}
						});
						tagHolder.nameViews[j].setText(items.get(j).getType_name());
						//“在看”栏目用头像代替图标
						if(items.get(j).getType_name().equals(LABEL_WATCHING)){
							tagHolder.imageViews[j].setVisibility(View.GONE);
							tagHolder.avatarViews[j].setVisibility(View.VISIBLE);
							startAvatarRotation(tagHolder.avatarViews[j]);
							
							if(avatarList!=null&&avatarList.getIs_friend().equals("1")){
								tagHolder.buttonViews[j].setVisibility(View.VISIBLE);	
								startBlink(tagHolder.buttonViews[j]);
							}else {
								tagHolder.buttonViews[j].setVisibility(View.INVISIBLE);		
								tagHolder.buttonViews[j].clearAnimation();
							}
						}else {
							if(items.get(j).getType_name().equals(LABEL_LIVE_TV)){
								tagHolder.imageViews[j].setImageResource(R.drawable.icon_zhibo);
							}else if(items.get(j).getType_name().equals(LABEL_MORE)) {
								tagHolder.imageViews[j].setImageResource(R.drawable.icon_more);
							}else {
								Bitmap tmp = AppCache.getTransparentBitmap();
								ImageLoader.getInstance().display(items.get(j).getIcon(), tagHolder.imageViews[j], tmp,imageCache);
							}
							// Rows are recycled, so this branch turns off the blink and avatar
							// that the watching branch may have left on in this slot.
							tagHolder.buttonViews[j].setVisibility(View.INVISIBLE);
							tagHolder.buttonViews[j].clearAnimation();
							tagHolder.imageViews[j].setVisibility(View.VISIBLE);
							tagHolder.avatarViews[j].setVisibility(View.GONE);		
						}
					}else {
						// INVISIBLE rather than GONE, so the filled tiles in a short last row keep
						// their column positions.
						tagHolder.rootViews[j].setVisibility(View.INVISIBLE);	
					}
				}
			}
			return view;
		}
		/**
		 * Cancels any pending rotation messages, then shows member 0 at once if there are members;
		 * otherwise it sets the empty-avatar bitmap. Because each call cancels what is pending,
		 * only the avatar view bound most recently keeps rotating.
		 */
		public void startAvatarRotation(CircleAvatar avatarView){
			for(int i =0; i<MAX_AVATAR_SLOTS; i++){
				HomepageMovieActivity.this.avatarHandler.removeMessages(i);
			}
			if(avatarList!=null&&avatarList.getMembers()!=null&&avatarList.getMembers().size()!=0){				
				Message msg = HomepageMovieActivity.this.avatarHandler.obtainMessage();
				msg.obj = avatarView;
				msg.what = 0;
				HomepageMovieActivity.this.avatarHandler.sendMessage(msg);
			}else {
				avatarView.setImageBitmap(AppCache.getAvatarNullBitmap());
			}
		}
		/**
		 * Fades the view from full opacity to 0.2 over one second and back, repeating without end
		 * (-1). The old animation is cleared first so restarts on a recycled row do not stack.
		 */
		public void startBlink(View v){
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.2f);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(-1);
			anim.setDuration(1000);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillAfter(true);
			v.clearAnimation();
			v.startAnimation(anim);
		}
	}

	/**
	 * Per-row views, each array indexed by slot 0–2.
	 */
	public class TagTypeHolder{
		private RelativeLayout[] rootViews = new RelativeLayout[TAG_COLUMNS];
		private CircleAvatar[] avatarViews = new CircleAvatar[TAG_COLUMNS];
		private ImageView[] imageViews = new ImageView[TAG_COLUMNS];
		private ImageView[] buttonViews = new ImageView[TAG_COLUMNS];
		private TextView[] nameViews = new TextView[TAG_COLUMNS];
	}

	/**
	 * A new card is inflated for every item because bindMagicZone clears the strip and rebuilds
	 * it, with no reuse. Each bind method sets one part of the card; bindRightBanner also sets the
	 * left part's background for the one- or two-part layout.
	 */
	public View createMagicView(int position) {
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.magic_zone_item,
				null);
		
		MagicZoneHolder magicViewHolder = new MagicZoneHolder();
		magicViewHolder.rootLeft = (RelativeLayout)view.findViewById(R.id.banner_left_root);
		magicViewHolder.posterLeft = (ImageView)view.findViewById(R.id.banner_left_poster);
		magicViewHolder.labelLeft = (ImageView)view.findViewById(R.id.banner_left_lebel);
		magicViewHolder.maskRight = (ImageView)view.findViewById(R.id.banner_right_mask);
		magicViewHolder.rootRight = (RelativeLayout)view.findViewById(R.id.banner_right_root);
		magicViewHolder.posterRight = (ImageView)view.findViewById(R.id.banner_right_img);
		magicViewHolder.programName = (TextView)view.findViewById(R.id.banner_right_program_name);
		magicViewHolder.programInfo = (TextView)view.findViewById(R.id.banner_right_program_info);
		magicViewHolder.playButton = (ImageView)view.findViewById(R.id.banner_right_play_btn);

		MagicZoneItem item = magicItems.get(position);
		bindLeftBanner(magicViewHolder,item);
		bindRightBanner(magicViewHolder,item);
		bindCornerLabel(magicViewHolder,item);
		bindPlayButton(magicViewHolder,item);
		bindTitleText(magicViewHolder,item);
		
		return view;
	}
	/**
	 * Left part: hidden for record items with a virtual program id and for program_order items;
	 * otherwise a click opens program detail. Virtual ids get no poster unless the type is
	 * favorite. Example: a cache item with a virtual id stays visible and clickable but loads no
	 * poster.
	 */
	public void bindLeftBanner(MagicZoneHolder holder,final MagicZoneItem item) {
		String type = item.getType();

		// 虚拟节目
		if (type.equals("record") && AppHelper.isVirtualProgramId(item.getProgram_id())) {
			holder.rootLeft.setVisibility(View.GONE);
		} else {
			// 新剧预约不显示左边
			if (!type.equals("program_order")) {
				holder.rootLeft.setVisibility(View.VISIBLE);
			} else {
				holder.rootLeft.setVisibility(View.GONE);
				return;
			}
			
			// 加载剧集海报
			holder.rootLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppHelper.openProgramDetail(HomepageMovieActivity.this,  item.getProgram_id(), item.getProgram_name());
				}
			});

			String posterPath = item.getProgram_pic_banner();
			// 虚拟节目的左海报为空
			if (AppHelper.isVirtualProgramId(item.getProgram_id()) && !type.equals("favorite")) {
				posterPath = "";
			}
			// With an empty or null path no load is started, and the view keeps whatever image it
			// already has.
			if (posterPath!=null && !posterPath.equals("")) {
				Bitmap haibaoBitmap = AppCache.getHaibaoBitmap();
				ImageLoader.getInstance().display(posterPath, holder.posterLeft, haibaoBitmap,imageCache);
			}
		}
	}
	/**
	 * favorite and top5 use the single-poster layout: the right part is hidden and the left gets
	 * the poster1 background. Every other type shows the right part with the poster2 background
	 * and loads its screenshot.
	 */
	public void bindRightBanner(MagicZoneHolder holder,MagicZoneItem item) {
		String type = item.getType();
		// 收藏、前五不显示右边的海报部分
		if (type.equals("favorite") || type.equals("top5")) {
			holder.rootRight.setVisibility(View.GONE);
			holder.rootLeft.setBackgroundResource(R.drawable.banner_poster1_bg);
		} else {
			holder.rootRight.setVisibility(View.VISIBLE);
			holder.rootLeft.setBackgroundResource(R.drawable.banner_poster2_bg);
			
			// 加载剧集海报
			String screenshotPath = item.getPic_url();
			if (screenshotPath != null && !screenshotPath.equals("")) {
				Bitmap screenshotBitmap = AppCache.getBannerBitmap();
				ImageLoader.getInstance().display(screenshotPath, holder.posterRight, screenshotBitmap,imageCache);
			}
		}
	}

	/**
	 * Types are matched by suffix with endsWith, so any type ending in one of these words gets
	 * that label. A record shows the downloaded label only when the offline cache returns a file
	 * path for its item id.
	 */
	public void bindCornerLabel(MagicZoneHolder holder,MagicZoneItem item) {
		String type = item.getType();
		
		if (type.endsWith("update")) {
			holder.labelLeft.setVisibility(View.VISIBLE);
			holder.labelLeft.setImageResource(R.drawable.poster_label_new);
		} else if (type.endsWith("favorite")) {
			holder.labelLeft.setVisibility(View.VISIBLE);
			holder.labelLeft.setImageResource(R.drawable.poster_label_favorite);
		} else if (type.endsWith("cache")) {
			holder.labelLeft.setVisibility(View.VISIBLE);
			holder.labelLeft.setImageResource(R.drawable.poster_label_downloaded);
		} else if (type.endsWith("top5")) {
			holder.labelLeft.setVisibility(View.VISIBLE);
			holder.labelLeft.setImageResource(R.drawable.poster_label_recommend);
		} else if (type.endsWith("record")) {
			String filePath = OfflineCacheManager.getFilePath(item.getItem_id());
			if (filePath==null || filePath.equals("")) {
				holder.labelLeft.setVisibility(View.GONE);
			} else {
				holder.labelLeft.setVisibility(View.VISIBLE);
				holder.labelLeft.setImageResource(R.drawable.poster_label_downloaded);
			}
		} else {
			holder.labelLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * favorite and top5 hide the button with INVISIBLE, so it keeps its space. cache and record
	 * items play the local file when one exists; program_order plays a channel when its order type
	 * is live and otherwise plays the program play id as sport; every other type plays the item
	 * online by id.
	 */
	public void bindPlayButton(MagicZoneHolder holder,final MagicZoneItem item) {
		final String type = item.getType();
		
		// 收藏、前五隐藏播放按钮
		if (type.equals("favorite") || type.equals("top5")) {
			holder.playButton.setVisibility(View.INVISIBLE);
		} else {
			holder.playButton.setVisibility(View.VISIBLE);
			
			// 播放按钮
			if(type.equals("cache") || type.equals("record")){
				// 本地缓存文件
				final String filePath = OfflineCacheManager.getFilePath(item.getItem_id());
				holder.playButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						if(filePath != null && !filePath.equals("")){
							AppHelper.playItem(HomepageMovieActivity.this,
									item.getItem_id(),
									filePath, "INTENT_TYPE_VIDEO");
							// Only local-file playback is written to history here, using the path
							// that was played.
							saveItemToHistory(item,filePath);
						}else {
							if(type.equals("cache")){
								// The deleted-file toast appears only for cache items; record
								// items without a file fall back to online play silently.
								AppHelper.showToast("缓存文件已删除", 10);
							}
							AppHelper.playItem(HomepageMovieActivity.this, 
									item.getItem_id(), 
									item.getProgram_name(), "INTENT_TYPE_VIDEO");
						}
					}
				});
			}else if(type.equals("program_order")){
				if(item.getOrder_type().equals("live")){
					holder.playButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
							AppHelper.playItem(HomepageMovieActivity.this,
									item.getChannel_id(), 
									item.getChannel_name(),"INTENT_TYPE_LIVE");	
						}
					});
				}else {
					holder.playButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
							AppHelper.playItem(HomepageMovieActivity.this,
									item.getProgram_play_id(), 
									item.getProgram_name(),"INTENT_TYPE_SPORT");	
						}
					});
				}
			}else {
				holder.playButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AppHelper.playItem(HomepageMovieActivity.this,
							item.getItem_id(),
							item.getProgram_name(), "INTENT_TYPE_VIDEO");		
					}
				});
			}
		}
	}

	/**
	 * The title is the program name, or the channel name for live orders. The info line is built
	 * from sub_enname and, for records, a watched-to time. The final combining step drops a left
	 * text equal to the program name, so the name is not shown twice.
	 */
	public void bindTitleText(MagicZoneHolder holder,MagicZoneItem item) {
		String type = item.getType();
		
		// 剧名
		holder.programName.setText(item.getProgram_name());
		
		// 集数
		String leftLine = "";
		String rightLine="";
		if(type.equals("cache") || type.equals("record")){
			if(item.getSub_enname().equals("zhengpian")){
				leftLine = "";
			}else if(item.getSub_enname().equals("huaxu")){
				leftLine = item.getItem_name();
			}else if(item.getSub_enname().equals("juji")){
				// A name that parses to an integer above 0 is wrapped in the episode prefix and
				// suffix; a zero or non-numeric name is shown as it is.
				if(AppHelper.parseIntOrDefault(item.getItem_name(), 0)>0){
					leftLine = "第"+item.getItem_name()+"集";
				}else {
					leftLine = item.getItem_name();
				}
			}
			
			// 观看到
			if(type.equals("record") && item.getLast_play_time()!=null&& !item.getLast_play_time().equals("") && !item.getLast_play_time().equals("0")){
				// Milliseconds to seconds, with 0 when the value does not parse. Example: "125000"
				// gives 125 s and "02:05". Minutes are not capped, so 3725000 gives "62:05".
				int last_play_time = AppHelper.parseIntOrDefault(item.getLast_play_time(), 0)/1000;
				int last_play_minute =  last_play_time/60;
				int last_play_second = last_play_time%60;
				rightLine = "观看到"+String.format("%02d", last_play_minute)+
						':'+String.format("%02d", last_play_second);
			}
		}else if(type.equals("update")){
			if(item.getSub_enname().equals("zhengpian")){
				leftLine = "";
			}else if(item.getSub_enname().equals("huaxu")){
				leftLine = item.getLatest();
			}else if(item.getSub_enname().equals("juji")){
				leftLine = "更新到 "+item.getLatest()+"集";
			}
		}else if(type.equals("program_order")){
			//order_type
			if(item.getOrder_type().equals("live")){
				holder.programName.setText(item.getChannel_name());
				leftLine = item.getStart_time()+" "+item.getProgram_name();
			}else {
				holder.programName.setText(item.getProgram_name());
				leftLine = item.getStart_time();
			}
		}
		// When rightLine is empty the result still ends with a space, for example the episode text
		// followed by " ".
		if(!leftLine.equals(item.getProgram_name())){
			leftLine = leftLine+" "+rightLine;
		}else {
			leftLine = rightLine;
		}
		holder.programInfo.setText(leftLine);
	}
	/**
	 * One holder per inflated card; it is used only while the card is being bound and is not
	 * stored on the view.
	 */
	public class MagicZoneHolder{
		private RelativeLayout rootLeft;
		private ImageView posterLeft;
		private ImageView labelLeft;
		
		private RelativeLayout rootRight;
		private ImageView maskRight;
		private ImageView posterRight;
		private TextView programName;
		private TextView programInfo;
		private ImageView playButton;
	}
	// 每5秒轮换显示一个头像
	private Handler avatarHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			CircleAvatar avatarView = (CircleAvatar)msg.obj;
			// The bounds check covers a reload that shortened the list: with index 4 and now 3
			// members, nothing is drawn this tick and the next index is 5 % 3 = 2.
			if(avatarList!=null&&avatarList.getMembers()!=null&&msg.what<avatarList.getMembers().size()){
				Member member = avatarList.getMembers().get(msg.what);
				Bitmap avatarBitmap = imageCache.getBitmap(member.getAvatar());
				if(avatarBitmap==null){
					ImageLoader.getInstance().display(member.getAvatar(), avatarView, AppCache.getAvatarNullBitmap(),imageCache);
				}else {
					avatarView.setImageBitmap(avatarBitmap);
				}
			}
			
			
			
			if(avatarList==null||avatarList.getMembers()==null||avatarList.getMembers().isEmpty()){
				return;
			}
			Message forwardMsg = obtainMessage();
			forwardMsg.what = (msg.what+1)%avatarList.getMembers().size();
			forwardMsg.obj = avatarView;
			sendMessageDelayed(forwardMsg, 5000);
			super.handleMessage(msg);
		}
	};

	/**
	 * Read by the adapter and by avatarHandler; assigned only by HomeLoadTask.onPostExecute.
	 */
	private AvatarList avatarList;
	
	/**
	 * 主页 Magic zone
	 * 最多显示20个栏目
	 * 可点击播放缓存文件
	 */
	public ArrayList<MagicZoneItem> buildMagicZone(
			ArrayList<MagicZoneItem> items) {
		// 1. 本地播放记录
		// 2. 本地缓存
		// 3. 去重后合并
		// 4. 排序后返回
		ArrayList<MagicZoneItem> lastRecords = convertItems(
				ItemHistory.getMergedList(), "record");
		// convertItems caps each local source at 20 items and returns null when the source list is
		// null; history items become type record and finished downloads become type cache.
		ArrayList<MagicZoneItem> cacheHeaderItems = convertItems(
				OfflineCacheManager.getFinishedItems(), "cache");

		// Server "update" items get a sub_enname derived from program_type, so bindTitleText can
		// format them. This changes the objects held in cachedContent itself.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getType().equals("update")) {
				if (AppHelper.isSecondaryId(items.get(i).getProgram_type())) {
					items.get(i).setSub_enname("juji");
				} else if (AppHelper.isPinnedId(items.get(i).getProgram_type())) {
					items.get(i).setSub_enname("zhengpian");
				} else if (AppHelper.isCategoryId(items.get(i).getProgram_type())) {
					items.get(i).setSub_enname("huaxu");
				}
			}
		}
		// removeDuplicates removes entries in place, so this copy keeps the server list in
		// cachedContent whole for the next rebuild.
		items = new ArrayList<MagicZoneItem>(items);
		// Precedence: an item id in history is removed from the download and server lists, and an
		// id among the downloads is then removed from the server list.
		cacheHeaderItems = removeDuplicates(cacheHeaderItems, lastRecords);
		items = removeDuplicates(items, lastRecords);
		items = removeDuplicates(items, cacheHeaderItems);

		if (lastRecords != null) {
			items.addAll(lastRecords);
		}
		if (cacheHeaderItems != null) {
			items.addAll(cacheHeaderItems);
		}
		// The merged list is sorted newest-created first and cut to 20.
		items = sortAndLimit(items);
		return items;
	}

	/**
	 * Maps ItemData to MagicZoneItem with the given type and skips live and sport sub types. It
	 * stops after 20 kept items, and skipped items do not count: 25 inputs with 3 live ones among
	 * the first 22 yield the first 20 non-live items. The item's pic_url becomes the left poster
	 * and item_pic_url the right screenshot.
	 */
	public ArrayList<MagicZoneItem> convertItems( 
			ArrayList<ItemData> itemDatas, String type) {
		int limit = 20;

		if (itemDatas != null) {
			ArrayList<MagicZoneItem> magicItems = new ArrayList<MagicZoneItem>();
			int c = 0;
			for (ItemData item : itemDatas) {
				if (c == limit)
					break;
				// 过滤直播体育数据
				if (item.getSub_enname().equals("live")
						|| item.getSub_enname().equals(
								"sport"))
					continue;

				MagicZoneItem magic = new MagicZoneItem();

				magic.setProgram_id(item.getProgram_id());
				magic.setProgram_name(item.getProgram_name());
				magic.setProgram_pic_banner(item
						.getPic_url());

				magic.setType(type);
				magic.setItem_id(item.getId());
				magic.setPic_url(item
						.getItem_pic_url());
				magic.setCreated(item
						.getCreated_microtime());
				magic.setLast_play_time(item.getLastPlayTime());
				magic.setItem_name(item.getTitle());
				magic.setVideo_url(item.getItem_url());
				magic.setSub_enname(item
						.getSub_enname());

				magicItems.add(magic);
				c++;
			}
			return magicItems;
		} else {
			return null;
		}
	}

	/**
	 * For each reference item, removes only the first entry with an equal non-null item_id, then
	 * moves on. Example: ids [a,b,a] with reference [a] give [b,a]. It mutates and returns the
	 * same list, and leaves it unchanged when the reference is null or empty.
	 */
	public ArrayList<MagicZoneItem> removeDuplicates(
			ArrayList<MagicZoneItem> items,
			ArrayList<MagicZoneItem> referenceItems) {
		if (referenceItems != null && referenceItems.size() != 0) {
			for (int i = 0; i < referenceItems.size(); i++) {
				for (int j = 0; j < items.size(); j++) {
					if (items.get(j).getItem_id()!=null && items.get(j)
							.getItem_id()
							.equals(referenceItems.get(i).getItem_id())) {
						items.remove(j);
						break;
					}
				}
			}
		}
		return items;
	}

	public ArrayList<MagicZoneItem> sortAndLimit(ArrayList<MagicZoneItem> items) {
		CreatedTimeComparator tmp = new CreatedTimeComparator();
		// Sets the JVM-wide property that asks the JDK sort to use the legacy merge sort; the
		// property stays set for the rest of the process.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		// Collections.sort is stable, so items with equal created values keep their merged order.
		// Example: created 300, 100, 200 come out as 300, 200, 100.
		Collections.sort(items, tmp);

		int limit = 20;
		// Copies the first 20 into a new list; a list of 20 or fewer items is returned as it is.
		if (items.size() > limit) {
			ArrayList<MagicZoneItem> limitedItems = new ArrayList<MagicZoneItem>();
			for (int i = 0; i < limit; i++) {
				limitedItems.add(items.get(i));
			}
			return limitedItems;
		} else {
			return items;
		}
	}

	/**
	 * Reverses the field mapping in convertItems: program_pic_banner goes back to pic_url, pic_url
	 * back to item_pic_url, and item_url is set to the local file path. recordPlay runs before
	 * syncPending.
	 */
	private void saveItemToHistory(MagicZoneItem item,String filePath){
		ItemData itemData = new ItemData();
		itemData.setId(item.getItem_id());
		itemData.setItem_url(filePath);
		itemData.setPic_url(item.getProgram_pic_banner());
		itemData.setProgram_name(item.getProgram_name());
		itemData.setTitle(item.getItem_name());
		itemData.setSub_enname(item.getSub_enname());
		itemData.setProgram_id(item.getProgram_id());
		itemData.setItem_pic_url(item.getPic_url());
		ItemHistory.recordPlay(itemData);
		ItemHistory.syncPending();
	}
	/**
	 * 根据 created 排序
	 */
	public class CreatedTimeComparator implements Comparator {

		/**
		 * Unchecked casts: every element compared must be a MagicZoneItem.
		 */
		public int compare(Object obj1, Object obj2) {
			MagicZoneItem item1 = (MagicZoneItem) obj1;
			MagicZoneItem item2 = (MagicZoneItem) obj2;

			return compareByCreated(item1, item2);
		}

		/**
		 * Orders items by descending created value. A value that does not parse counts as 0, so
		 * such items sort after any item with a positive timestamp.
		 */
		public int compareByCreated(MagicZoneItem item1, MagicZoneItem item2) {
			Long created1 = AppHelper.parseLongOrDefault(item1.getCreated(), 0L);
			Long created2 = AppHelper.parseLongOrDefault(item2.getCreated(), 0L);

			if (created1.longValue() == created2.longValue()) {
				return 0;
			} else if (created1 > created2) {
				return -1;
			} else {
				return 1;
			}
		}

	}
}
