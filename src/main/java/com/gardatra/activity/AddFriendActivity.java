/*
 * Shows a list of recommended users to follow and lets the user follow one with a tap, with
 * shortcuts to a search screen and a contacts screen. onResume reads the current user from
 * AppCache and, when no load is running and the list is empty, starts LoadRecommendTask, whose
 * response replaces recommendUsers and refreshes FriendListAdapter. Each row not yet followed gets
 * a click handler that runs AddAttentionTask for that entry. On success the task marks the entry
 * followed, sets result code 3 on this activity and redraws the list. A result code 3 coming back
 * from the search screen is passed up the same way.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.BaseContent;
import com.gardatra.content.RecommendUserList;
import com.gardatra.content.RecommendUserList.RecommendUserContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class AddFriendActivity extends Activity{
	private UserProfile currentUser = null;	
	private RelativeLayout leftButton = null;
	private RelativeLayout rightButton = null;
	private TextView titleView = null;
	private ListView recommendList = null;
	private FriendListAdapter adapter = null;
	/**
	 * Shared by the adapter, the row click handler and both tasks; it starts empty, so the list
	 * shows no rows until a load succeeds, and a load replaces the reference rather than filling
	 * it.
	 */
	private ArrayList<RecommendUserContent> recommendUsers = new ArrayList<RecommendUserContent>();
	private BitmapFileCache imageLoadCallback = new BitmapFileCache();
	private LinearLayout loadingView = null;
	/**
	 * Non-null only while a load is in flight, which keeps onResume from starting a second one.
	 */
	private LoadRecommendTask loadTask  = null;
	private LinearLayout fromContactView = null;
	private ImageView searchIcon = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		
		setContentView(R.layout.gardatra_add_friend);
		initViews();
	}
	
	void initViews(){
		leftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_leftbutton);
		leftButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}});
		
		titleView = (TextView) findViewById(R.id.gardatra_second_titlebar3_title);
		titleView.setText("添加好友");
		
		searchIcon = (ImageView) findViewById(R.id.gardatra_second_titlebar3_rightbutton_image);
		searchIcon.setImageResource(R.drawable.android_common_icon_search);
		
		rightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_rightbutton);
		rightButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendActivity.this,SearchFriendActivity.class);
				// Request code 4 is the one onActivityResult matches to forward result code 3.
				startActivityForResult(intent, 4);
				
			}});
		
		recommendList = (ListView) findViewById(R.id.gardatra_add_friend_recommend_list);
		adapter = new FriendListAdapter();
		recommendList.setAdapter(adapter);
		recommendList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes recommendUsers directly, the same list the adapter draws
				// from.
				RecommendUserContent user = recommendUsers.get(position);
				if(user != null){
				AppHelper.openOtherUser(AddFriendActivity.this, user.getId(), user.getNickname(), "");
				}
				
			}});
		
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		
		fromContactView = (LinearLayout) findViewById(R.id.gardatra_add_friend_from_contact);
		fromContactView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AppHelper.openAddFriendFromContacts(AddFriendActivity.this,"CONTACT_FUNC_TYPE_ADD_ATTENTION","",null);
				
			}});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so both tasks read the latest cached user; when it is null,
		// neither task sends a request and its result stays null.
		currentUser = AppCache.getCurrentUser();
		
		// Once a load has filled the list, coming back to this screen does not reload it; a load
		// that leaves the list empty lets the next resume try again.
		if(loadTask == null && (recommendUsers == null || recommendUsers.isEmpty())){
			loadTask = new LoadRecommendTask();
			loadTask.execute();
		}
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoadCallback.finalize();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Code 3 is also what this activity sets after its own successful follow, so its caller
		// gets the same code whether the follow happened here or in search.
		if(requestCode == 4 && resultCode == 3){
			setResult(3);
		}
	}
	
	private class LoadRecommendTask extends AsyncTask<Void, Void, Void>{

		private RecommendUserList result = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The list is hidden while loading and shown again in onPostExecute, whatever the
			// response.
			loadingView.setVisibility(View.VISIBLE);
			recommendList.setVisibility(View.INVISIBLE);
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread and reads currentUser, which the UI thread set in onResume.
			loadRecommendations(params);
			return null;
		}
		
		protected Void loadRecommendations(Void... params){
			if(currentUser != null){
				result = GardatraApi.getRecommendUsers(currentUser.getId(), false);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			loadingView.setVisibility(View.INVISIBLE);
			recommendList.setVisibility(View.VISIBLE);
			// Cleared before the response check so that a failed load does not block the next
			// onResume from retrying.
			loadTask = null;
			if(AppHelper.handleResponse(this.result, AddFriendActivity.this, false)){
				
				// The adapter reads the recommendUsers field on every call, so swapping the
				// reference and notifying is enough to redraw.
				recommendUsers = this.result.getData();
				adapter.notifyDataSetChanged();
			}	
		}
	}
	
	public class FriendListAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			return recommendUsers.size();
		}

		@Override
		public Object getItem(int pos) {
			
			return recommendUsers.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			
			// Rows have no stable ids of their own, so the position doubles as the id.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			
			// Recycled rows keep their ViewHolder in the tag, so the child lookups happen once per
			// inflated row; sex and location are hidden at inflation and never shown again.
			if(convertView == null){
				
				convertView = getLayoutInflater().inflate(R.layout.gardatra_friend_list_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.gardatra_friend_image);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.gardatra_friend_name);
				viewHolder.togetherRoot = (LinearLayout)convertView.findViewById(R.id.gardatra_friend_together_root);
				viewHolder.oneRoot = (LinearLayout)convertView.findViewById(R.id.gardatra_friend_one_root);
				viewHolder.doneRoot = (LinearLayout)convertView.findViewById(R.id.gardatra_friend_done_root);
				viewHolder.sexView = (ImageView)convertView.findViewById(R.id.gardatra_friend_sex_imageview);
				viewHolder.sexView.setVisibility(View.GONE);
				viewHolder.locationView = (TextView)convertView.findViewById(R.id.gardatra_friend_location);
				viewHolder.locationView.setVisibility(View.GONE); 
				convertView.setTag(viewHolder);
			}
			else{
				
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			RecommendUserContent user = (RecommendUserContent) getItem(pos);
			if(user != null){
				
				ImageLoader.getInstance().display(user.getAvatar(),
						viewHolder.avatarView,AppCache.getAvatarNullBitmap(), imageLoadCallback);
				
				viewHolder.nameView.setText(user.getNickname());
				
				// Already-followed users show only the done marker; everyone else shows only the
				// follow button, and the together view stays hidden in both cases.
				if(user.getAddAttention()){
					viewHolder.togetherRoot.setVisibility(View.INVISIBLE);
					viewHolder.oneRoot.setVisibility(View.INVISIBLE);
					viewHolder.doneRoot.setVisibility(View.VISIBLE);
				}
				else{	
					viewHolder.doneRoot.setVisibility(View.INVISIBLE);
					viewHolder.togetherRoot.setVisibility(View.INVISIBLE);
					viewHolder.oneRoot.setVisibility(View.VISIBLE);
					// The entry rides on the button's tag, so the click reads the user bound at
					// the latest getView call, which stays correct when the row is recycled for
					// another position.
					viewHolder.oneRoot.setTag(user);
					viewHolder.oneRoot.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							RecommendUserContent content = (RecommendUserContent) v.getTag();
							if(content != null){
								AddAttentionTask addAttentionTask = new AddAttentionTask(content);
								addAttentionTask.execute();
							}
							
						}});
					
				}
			}
		
			return convertView;
		}
		class ViewHolder{
			
			private ImageView avatarView;
			private TextView nameView;
			private ImageView sexView;
			private TextView locationView;
			private LinearLayout togetherRoot;
			private LinearLayout oneRoot;
			private LinearLayout doneRoot;
		}
		
	}
	
	/**
	 * One task per tap; it keeps the tapped entry so it can mark that same object as followed on
	 * success.
	 */
	private class AddAttentionTask extends AsyncTask<Void, Void, Void>{

		private BaseContent result = null;
		private ProgressDialog progressDialog = null;
		private RecommendUserContent user = null;
		public AddAttentionTask(RecommendUserContent user){
			this.user = user;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(AddFriendActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true); 
			// A modal, non-cancelable dialog keeps further taps from reaching the list until the
			// request finishes.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			requestAddAttention(params);
			return null;
		}
		
		protected Void requestAddAttention(Void... params){
			
			// With no target or no current user no request is sent, and handleResponse then
			// receives a null result.
			if(user != null && currentUser != null){
			result = GardatraApi.addIdols(currentUser.getId(), user.getId() ,currentUser.getToken());
			}
			

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(progressDialog != null){
				progressDialog.cancel();
				
			}
			
			if(AppHelper.handleResponse(this.result, AddFriendActivity.this, true)){
				
				AppHelper.showToast("添加关注成功", 10);
				
				// Tells whoever started this screen that at least one follow succeeded;
				// onActivityResult sets the same code for follows made through search.
				AddFriendActivity.this.setResult(3);
				
				// This mutates the entry inside recommendUsers itself, so the redraw below shows
				// the row with its done marker instead of the follow button.
				user.setAddAttention(true);
				
				if(adapter != null){
				adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
