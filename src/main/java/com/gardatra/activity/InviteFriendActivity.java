/*
 * Lets the user invite friends to watch the channel whose id arrives in the intent. On resume,
 * when the friend list is empty and no load is running, LoadInviteListTask fetches the invite list
 * in the background. It then splits the list: friends already in this channel become tappable
 * avatars in the scroll layout, and all other friends fill the ListView. Each row's invite button
 * runs SendInviteTask, which on success marks that friend invited and rebinds the row to its done
 * state. Both the list footer and any tap past the last friend open the contact-based invite flow
 * for the same channel.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.BaseContent;
import com.gardatra.content.FriendContent;
import com.gardatra.content.InviteFriendsList;
import com.gardatra.custom.ScrollLayoutExEx;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

/**
 * 选择要邀请的好友
 */
public class InviteFriendActivity extends Activity {
	private ScrollLayoutExEx	avatarScrollLayout;
	/**
	 * Overwritten in onCreate by the intent extra; LoadInviteListTask compares it with each
	 * friend's channel id to decide which group the friend joins.
	 */
	private String 				channelId = "";
	/**
	 * Stays null until onResume; both background tasks read its id, so they only run after
	 * onResume has set it.
	 */
	private UserProfile 		userProfile = null;
	private RelativeLayout 		titleLeftButton = null;
    private TextView 			titleName = null;
	private ListView 			friendListView = null;
	private FriendListAdapter 	friendAdapter = null;
	/**
	 * Friends whose channel id matches channelId; these are shown only as avatars, never as list
	 * rows.
	 */
	private ArrayList<FriendContent> channelFriends = new ArrayList<FriendContent>();
	/**
	 * Backs FriendListAdapter, and ListView positions map straight onto its indexes, so the item
	 * click handler can index it by position.
	 */
	private ArrayList<FriendContent> otherFriends	= new ArrayList<FriendContent>();
	/**
	 * Shared by every ImageLoader.display call in this screen and released in onDestroy.
	 */
	private BitmapFileCache 	imageLoadListener = new BitmapFileCache();
	private LinearLayout 		loadingLayout = null;
	private RelativeLayout 		initRootLayout = null;
	
	/**
	 * Non-null only while a list load is running; onResume checks it so two loads never overlap.
	 */
	private LoadInviteListTask 	loadTask = null;
	protected LayoutInflater 	inflater = null;
	
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.gardatra_invite_friend_to_channelhall); 
    	IkanUtils.ensureUserProfile(getApplicationContext());
    	
    	// The inflater must be set before initViews, because addContactFooter inflates through it.
    	inflater = getLayoutInflater();
    	
    	Intent intent =  getIntent();
    	channelId = intent.getStringExtra("INTENT_CHANNEL_ID_KEY");
    	
    	initViews();
    }
	
	void initViews() {
    	titleLeftButton = (RelativeLayout)findViewById(R.id.gardatra_second_title_left_btn);
    	titleLeftButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			finish();
    		}
    	});
    	
    	titleName = (TextView)findViewById(R.id.gardatra_second_title_name);
    	titleName.setText("邀请好友");
    	
    	friendListView = (ListView)findViewById(R.id.gardatra_invite_friend_to_channelhall_list);
    	// The footer is added before setAdapter, because older ListView versions reject a footer
    	// that is added after an adapter is set.
    	addContactFooter();
        friendAdapter = new FriendListAdapter(); 
        friendListView.setAdapter(friendAdapter);     		
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The adapter counts only otherFriends, so the footer is the only position outside
            	// it. With 3 friends, positions 0–2 open a profile and position 3 opens the
            	// contact flow.
            	if(position < otherFriends.size()) {
                	FriendContent selectedFriend = otherFriends.get(position);
                	if(selectedFriend != null) {
                		AppHelper.openOtherUser(InviteFriendActivity.this, selectedFriend.getUser_id(), selectedFriend.getNickname(), "");
                	}
            	} else {
                	AppHelper.openAddFriendFromContacts(InviteFriendActivity.this, "CONTACT_FUNC_TYPE_INVITE_WATCH", channelId, null);  
            	}
            }
		});        
    	
    	avatarScrollLayout = (ScrollLayoutExEx)findViewById(R.id.gardatra_invite_friend_to_channelhall_avatar_scrolllayout);
    	loadingLayout = (LinearLayout)findViewById(R.id.wait_loading1);
    	initRootLayout = (RelativeLayout)findViewById(R.id.gardatra_invite_friend_to_channelhall_init_root);
    }
	
	/**
	 * Inflates the footer row, whose button opens the same contact invite flow as a tap on the
	 * footer itself, passing the current channelId.
	 */
	private void addContactFooter() {
		View contactView = inflater.inflate(R.layout.gardatra_invite_friend_from_contcat_item, null);
	    LinearLayout inviteFromContactButton = (LinearLayout)contactView.findViewById(R.id.gardatra_invite_friend_from_contact);
	    inviteFromContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	AppHelper.openAddFriendFromContacts(InviteFriendActivity.this, "CONTACT_FUNC_TYPE_INVITE_WATCH", channelId, null);
			}
		});
	    
	    friendListView.addFooterView(contactView);
	}
	
	/**
	 * Shows only otherFriends; the footer is added separately by the ListView and is not counted
	 * here.
	 */
	public class FriendListAdapter extends BaseAdapter {	
		@Override
		public int getCount() {
			return otherFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return otherFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the usual holder pattern: a new row caches its child views in a tag, and a
			// recycled row reuses them.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gardatra_invite_friend_list_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView)convertView.findViewById(R.id.gardatra_invite_friend_image);
				holder.nameView = (TextView)convertView.findViewById(R.id.gardatra_invite_friend_name);
				holder.inviteButton = (LinearLayout)convertView.findViewById(R.id.gardatra_invite_friend_btn);
				holder.doneView = (LinearLayout)convertView.findViewById(R.id.gardatra_invite_friend_done_root);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FriendContent info = (FriendContent)getItem(position);
			if(info != null) {
			      ImageLoader.getInstance().display(info.getAvatar(), holder.avatarView, AppCache.getAvatarNullBitmap(), imageLoadListener);  	    	
			      holder.nameView.setText(info.getNickname()); 
			      // Recycled rows may hold either state, so both branches set both views.
			      // INVISIBLE keeps the hidden view's space, so the row layout does not shift.
			      if(info.isIs_invited()) {
			    	  holder.inviteButton.setVisibility(View.INVISIBLE);
			    	  holder.doneView.setVisibility(View.VISIBLE);
			      }
			      else {
			    	  holder.inviteButton.setVisibility(View.VISIBLE);
			    	  holder.doneView.setVisibility(View.INVISIBLE);
			    	  // The friend rides on the button's tag, and the listener reads it at click
			    	  // time, so a recycled button always acts on the friend it was last bound to.
			    	  holder.inviteButton.setTag(info);
			    	  holder.inviteButton.setOnClickListener(new View.OnClickListener() {
			    		  public void onClick(View view) {
			    			  FriendContent content = (FriendContent)view.getTag();
			    			  // Checked again at click time, so a friend who was invited after the
			    			  // row was bound is not sent a second request.
			    			  if(content != null && !content.isIs_invited())
			    				  new SendInviteTask(content).execute();
			    		  }
			    	  });
			      }
			}	
			return convertView;
		}
		
		class ViewHolder {	
			private ImageView 	avatarView;
			private TextView 	nameView;
			private LinearLayout inviteButton;
			private LinearLayout doneView;
		}
	}
	
	/**
	 * Hides the content behind the loading view, fetches the invite list for this user and
	 * channel, then rebuilds both friend groups.
	 */
	private class LoadInviteListTask extends AsyncTask<Void, Void, Void> {
		private InviteFriendsList inviteList = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			initRootLayout.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			inviteList = GardatraApi.getInviteFriends(userProfile.getId(), channelId);
			return null;
		}
		
	    @Override 
	    protected void  onPostExecute(Void nothing) { 
	        super.onPostExecute(nothing);	
			loadingLayout.setVisibility(View.INVISIBLE);
			initRootLayout.setVisibility(View.VISIBLE);
			
			// Cleared before the response is handled, so a later onResume can start a new load if
			// the list is still empty.
			loadTask = null;
	        // The lists are rebuilt only when AppHelper.handleResponse accepts the response;
	        // otherwise the previous lists stay on screen.
	        if(AppHelper.handleResponse(inviteList, InviteFriendActivity.this, false)) {
				  // Both lists are cleared first, so a reload replaces entries instead of adding
				  // duplicates.
				  otherFriends.clear();
				  channelFriends.clear();
				  ArrayList<FriendContent> allFriends = inviteList.getData();
				  if(allFriends != null && !allFriends.isEmpty()) {
					  for(int i = 0; i < allFriends.size(); i++) {
						  FriendContent content = allFriends.get(i);
						  if(content != null) {
							  // With channelId "c1", a friend whose channel is "c1" goes to
							  // channelFriends, and one whose channel is "c2" or null goes to
							  // otherFriends.
							  if(channelId.equals(content.getChannel_id())) {
								  channelFriends.add(content);
							  } else {
								  otherFriends.add(content);
							  }
						  }
					  }
				  }
				  
			      friendAdapter.notifyDataSetChanged();
			      showChannelAvatars(channelFriends);
	        }
		}
	}
	
	// 显示已在该频道的好友头像
	private void showChannelAvatars(ArrayList<FriendContent> channelFriends) {
		avatarScrollLayout.removeAllViews();
	    if(channelFriends != null) {
	    	for(int i = 0; i < channelFriends.size(); i++) {
	    		FriendContent channelFriend = channelFriends.get(i);
		        if(channelFriend != null){
		        	// 头像
		        	View avatarItem = inflater.inflate(R.layout.gardatra_channelhall_top_viewer_item, null);
		        	avatarItem.setLayoutParams(new ViewGroup.LayoutParams(AppHelper.dpToPx(45.0F), AppHelper.dpToPx(45.0F)));
		        	ImageView avatarView = (ImageView)avatarItem.findViewById(R.id.gardatra_viewer_image);
		        	ImageView viewerFriendLineView = (ImageView)avatarItem.findViewById(R.id.gardatra_viewer_friend_line);
		        	viewerFriendLineView.setVisibility(View.VISIBLE);
		        	String userAvatar = channelFriend.getAvatar();
		            ImageLoader.getInstance().display(userAvatar, avatarView, AppCache.getAvatarNullBitmap(), imageLoadListener);
		            // The friend is stored on the view's tag, so one listener shape serves every
		            // avatar.
		            avatarView.setTag(channelFriend);
		            avatarView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FriendContent content = (FriendContent)v.getTag();
							if(content != null) {
			                	AppHelper.openOtherUser(InviteFriendActivity.this, content.getUser_id(), content.getNickname(), "");
							}
						}						
					});
					
					avatarScrollLayout.addView(avatarItem);
		        }
	    	}
	    } 
	}	
	
	/**
	 * Sends a single watch invite for one friend behind a modal progress dialog that the user
	 * cannot dismiss, so no other row can be tapped until the request ends.
	 */
	private class SendInviteTask extends AsyncTask<Void, Void, Void> {
		private BaseContent result = null;
		private ProgressDialog progressDialog = null;
		private FriendContent friend = null;
		
		public SendInviteTask(FriendContent content) {
			super();
			friend = content;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(InviteFriendActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(friend != null)
				result = GardatraApi.inviteToWatch("watch", userProfile.getId(), userProfile.getToken(), friend.getUser_id(), channelId);
			return null;
		}
		
		@Override	
		protected void onPostExecute(Void nothing) { 
		    super.onPostExecute(nothing);
		    if(progressDialog != null)
		    	progressDialog.cancel();
			
		    // The dialog closes in every case; the friend is marked invited only on an accepted
		    // response.
		    if(AppHelper.handleResponse(result, InviteFriendActivity.this, true)) {
			      AppHelper.showToast("发送邀请成功", 10);
			      // This is the same object that is held in otherFriends, so notifyDataSetChanged
			      // rebinds its row to the done state.
			      friend.setIs_invited(true);
			      if(friendAdapter != null)
			    	  friendAdapter.notifyDataSetChanged();
		    }
		}	
	}
	
    /**
     * Reloads the user every time. If every friend is already in the channel, otherFriends stays
     * empty, so each resume fetches the list again.
     */
    protected void onResume() {
    	super.onResume();

    	userProfile = AppCache.getCurrentUser();
	    if(loadTask == null && (otherFriends == null || otherFriends.isEmpty())) {
		    loadTask = new LoadInviteListTask();
		    loadTask.execute();
	    }
    	
		PageTracker.onPageResume(this);
    }

	protected void onPause(){
		super.onPause();
		PageTracker.onPagePause(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Releases the bitmap cache that all avatar loads in this screen used.
		imageLoadListener.finalize();
	}
}
