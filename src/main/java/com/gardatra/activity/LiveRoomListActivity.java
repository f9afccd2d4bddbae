/*
 * Shows live rooms page by page, using GardatraApi.getRooms. onCreate starts the first load, each
 * later resume refreshes page 1, and the load-more footer requests the next page. The shared
 * loadTask field lets only one load run at a time, because every start point checks it or starts
 * while it is still null. Each row shows the owner's avatar, room name, member count and member
 * avatars, and a tap opens the room, or the login screen when there is no user. The title's right
 * button appears only when the response allows creating a sound room.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomListContent;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.LoadMoreFooter;
import com.gardatra.custom.LoadingView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomListActivity extends Activity {
	/**
	 * Load modes. INITIAL shows the full loading layout and finishes the screen if it fails;
	 * REFRESH shows the small loading view and replaces the list; LOAD_MORE appends a page behind
	 * the footer spinner.
	 */
	public final static int MODE_INITIAL = 0;
	public final static int MODE_REFRESH = 1;
	public final static int MODE_LOAD_MORE = 2;
	
	private RelativeLayout backButton;
	private TextView titleText;
	private RelativeLayout rightButton;
	private TextView rightButtonText;
	private LinearLayout loadingLayout;
	private ListView roomListView;
	private LoadMoreFooter loadMoreHelper; 
	private UserProfile userProfile;
	private LayoutInflater inflater;
	private LoadingView loadingView;

	//data
	private ArrayList<RoomInfoContent> rooms = new ArrayList<RoomInfoContent>();
	private BitmapFileCache imageLoadListener = new BitmapFileCache();
	private RoomListAdapter roomAdapter = new RoomListAdapter();
	//task
	private LoadRoomListTask loadTask = null;
	
	/**
	 * The first onResume follows onCreate, which has already started the initial load, so only
	 * later resumes trigger a refresh.
	 */
	private boolean resumedOnce = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_live_room_list_activity);
	    userProfile = AppCache.getCurrentUser();
		initViews();
		loadTask = new LoadRoomListTask(MODE_INITIAL, 1);
	    loadTask.execute();		  
	    
	}

	public void initViews(){
		inflater = getLayoutInflater();
		loadingView = (LoadingView)findViewById(R.id.loading_view);
		backButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		rightButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		rightButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				AppHelper.openLiveRoom(LiveRoomListActivity.this, "", "","INTENT_TYPE_SOUND_SINGLE");
			}
		});
		
		// Stays hidden until a successful initial or refresh response reports that a sound room
		// can be created.
		rightButton.setVisibility(View.INVISIBLE);
		rightButtonText = (TextView)findViewById(R.id.gardatra_second_titlebar2_rightbutton_name);
		rightButtonText.setText("开始语音");
		
		titleText = (TextView)findViewById(R.id.gardatra_second_titlebar2_title);
		titleText.setText("在看");
		loadingLayout = (LinearLayout)findViewById(R.id.wait_loading1);
		TextView loadingText = (TextView)findViewById(R.id.wait_loading_text);
		loadingText.setTextColor(Color.WHITE);
		roomListView = (ListView)findViewById(R.id.live_room_list);
		loadMoreHelper = new LoadMoreFooter(LiveRoomListActivity.this, roomListView, new View.OnClickListener() {
            public void onClick(View view) {
                
                if(loadTask == null) {					
                   // The next page comes from the count already loaded, at 20 per page. With 40
                   // rooms, 40/20+1 = 3; with 45 rooms, integer division still gives 3.
                   int pageIndex = (rooms.size() / 20) + 1;
                   loadTask = new LoadRoomListTask(MODE_LOAD_MORE, pageIndex);
                   loadTask.execute();
                   }
            	}
			});
		loadMoreHelper.setFooterTextColor(Color.WHITE);
		roomListView.setAdapter(roomAdapter);
		roomListView.setOnItemClickListener(roomAdapter);
	}
	
	protected void onPause(){
		PageTracker.onPagePause(LiveRoomListActivity.this);
		super.onPause();
	}
	
	protected void onResume(){
		userProfile = AppCache.getCurrentUser();
		if(!resumedOnce)
			resumedOnce = true;
		else if(loadTask == null){
			loadTask = new LoadRoomListTask(LiveRoomListActivity.MODE_REFRESH, 1);
			loadTask.execute();		
		}		
		PageTracker.onPageResume(LiveRoomListActivity.this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		imageLoadListener.finalize();
	}
	
    /**
     * Runs one page request. onPreExecute picks the indicator for the mode, and onPostExecute
     * either replaces or appends the rooms.
     */
    private class LoadRoomListTask extends AsyncTask<Void, Void, Void> {
		private RoomListContent response = null;

		private int page = 1;
		private int mode = 0;
		
		public LoadRoomListTask(int mode, int page){
			this.page = page;
			this.mode = mode;
		}
		
		@Override	               
		protected void onPreExecute() {
	    	if(this.mode == MODE_INITIAL){
	    		loadingLayout.setVisibility(View.VISIBLE); 
				loadingView.setVisibility(View.GONE);
	    	}
			else if(this.mode == MODE_LOAD_MORE){
				loadMoreHelper.showLoading();
			}
			else if(this.mode == MODE_REFRESH){
				loadingView.setVisibility(View.VISIBLE);
			}
		}
	      
		@Override
		protected Void doInBackground(Void... params) {  
			// With no user, an empty id is sent, so the room list can still load.
			response = GardatraApi.getRooms(userProfile != null ? userProfile.getId() : "", page);
			return null;
		}
	      	      
		@Override	
		protected void onPostExecute(Void nothing) { 
			// Both indicators are hidden whatever the mode and whatever the result.
			loadingLayout.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.GONE);
			if(AppHelper.handleResponse(response, LiveRoomListActivity.this, true)){	
				// Initial and refresh loads clear rooms before appending page 1, so the result
				// replaces the list, while load-more only appends. This branch only ever shows the
				// right button and never hides it.
				if(mode == MODE_INITIAL || mode == MODE_REFRESH){
					if(response.getData() != null && response.getData().getCan_create_sound_room().equals("true"))
						rightButton.setVisibility(View.VISIBLE);
					rooms.clear();
				}
				ArrayList<RoomInfoContent> floatRooms = null;
				if(response.getData() != null && response.getData().getRooms() != null)
					floatRooms = response.getData().getRooms();
				if(floatRooms != null)
					rooms.addAll(response.getData().getRooms());				
				// A full page of 20 or more means more rooms may follow, so the footer is
				// re-armed. With 7 rooms the footer is reset instead.
				if(floatRooms != null && floatRooms.size() >= 20)	
					loadMoreHelper.showReady();
                else
                    loadMoreHelper.reset();
				roomAdapter.notifyDataSetChanged();
			}
			else{
				// If the initial load fails, the screen is scheduled to close. If a load-more
				// fails, the footer is re-armed so the user can retry. If a refresh fails, the
				// current list is kept.
				if(mode == MODE_INITIAL)//初始化页面第一次拉取数据失败
					IKanApplication.scheduleFinish(LiveRoomListActivity.this);
				else if(mode == MODE_LOAD_MORE)
					loadMoreHelper.showReady();
	        }
			// Cleared in every outcome, after the UI updates, so the footer or the next resume can
			// start a new load.
			loadTask = null;
	   }
	}
	
	/**
	 * Acts as both the row source and the click handler for the ListView.
	 */
	public class RoomListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		public class ViewHolder{
			CircleAvatar avatarView;
			TextView roomNameView;
			TextView ownerNameView;
			TextView memberCountView;
			LinearLayout memberLayout;
		}
		public int getCount(){	
			return rooms == null ? 0:rooms.size();
		}
		public Object getItem(int position){
			if(rooms == null || rooms.size() == 0)
				return null;
			return rooms.get(position);
		}
		public long getItemId(int position){
			// Every row reports id 0, so onItemClick works from the position instead.
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gardatra_live_room_listarry, null);
				holder.avatarView = (CircleAvatar)convertView.findViewById(R.id.owner_avatar);
		    	holder.roomNameView = (TextView)convertView.findViewById(R.id.room_name);
		    	holder.memberLayout = (LinearLayout)convertView.findViewById(R.id.room_user_layout);
		    	holder.ownerNameView = (TextView)convertView.findViewById(R.id.owner_name);
		    	holder.memberCountView = (TextView)convertView.findViewById(R.id.room_user_num);
		    	convertView.setTag(holder);
			}
			else
				holder = (ViewHolder)convertView.getTag();
			
			RoomInfoContent room = (RoomInfoContent)getItem(position);
			// A bitmap already in the shared cache is set directly; otherwise ImageLoader shows
			// the placeholder and loads the image in the background.
			Bitmap bmp = imageLoadListener.getBitmap(room.getAvatar());
			if(bmp == null)
	            ImageLoader.getInstance().display(room.getAvatar(), holder.avatarView, AppCache.getAvatarNullBitmap(), imageLoadListener); 
			else
				 holder.avatarView.setImageBitmap(bmp);
			
			holder.roomNameView.setText(room.getRoom_name());
			holder.ownerNameView.setText("主播: " + room.getNickname());
			
			// An owner whose flag equals "1" gets the friend background, and any other value gets
			// the normal one.
			if(room.getOwner_is_friend().equals("1"))
				holder.avatarView.setBackgroundResource(R.drawable.live_room_list_friend_bg);
			else
				holder.avatarView.setBackgroundResource(R.drawable.live_room_list_normal_bg);
			
			holder.memberCountView.setText(formatMemberCount(room.getMember()));
			showMemberAvatars(holder.memberLayout, room.getMembers());
			
            return convertView;
		}
		
		/**
		 * Parses with a default of 0 and hides a zero count. "12" gives "12人", while "0" or an
		 * unparseable value gives "".
		 */
		public String formatMemberCount(String members) {
			int memberCount = AppHelper.parseIntOrDefault(members, 0);
			if(memberCount == 0)
				return "";
			else 
				return memberCount + "人";
		}
		/**
		 * The container comes from a recycled row, so it is emptied first. Each member then gets a
		 * fresh 34dp CircleAvatar with a friend or normal background.
		 */
		public void showMemberAvatars(LinearLayout layout, List<RoomInfoContent.Member> memberList){
			layout.removeAllViews();
			if(memberList != null && memberList.size() != 0){
				for(int i = 0;i < memberList.size();i++){
				   RoomInfoContent.Member member = memberList.get(i);
				   CircleAvatar memberAvatar = new CircleAvatar(LiveRoomListActivity.this);
				   // The avatar is added before its params are read, because addView gives it
				   // default LinearLayout params; before that, getLayoutParams has nothing to
				   // cast.
				   layout.addView(memberAvatar);
				   LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)memberAvatar.getLayoutParams();
				   param.width = AppHelper.dpToPx(34.0F);
				   param.height = AppHelper.dpToPx(34.0F);
				   // This margin is 2 raw pixels, not converted from dp like the size and padding.
				   param.rightMargin = 2;
				   memberAvatar.setLayoutParams(param);
				   int padding = AppHelper.dpToPx(1.0F);
				   memberAvatar.setPadding(padding, padding, padding,padding );
				   if(member.getIs_friend().equals("1"))
					   memberAvatar.setBackgroundResource(R.drawable.live_room_list_friend_bg);
				   else
					   memberAvatar.setBackgroundResource(R.drawable.live_room_list_normal_bg);
				   memberAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
				   Bitmap bmp = imageLoadListener.getBitmap(member.getAvatar());
				    	if(bmp == null)
				    		ImageLoader.getInstance().display(member.getAvatar(), memberAvatar, AppCache.getAvatarNullBitmap(), imageLoadListener);
				    	else
				    		memberAvatar.setImageBitmap(bmp);
				}
		}
		}
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Without a logged-in user, the tap opens the login screen instead of a room.
			if(userProfile == null){
				AppHelper.openLogin(LiveRoomListActivity.this);
				return;
			}
			RoomInfoContent room = (RoomInfoContent)getItem(position);
			if(room != null){
				AppHelper.openLiveRoom(LiveRoomListActivity.this, room.getId(),"","");
			}
		}
		
	}
}
