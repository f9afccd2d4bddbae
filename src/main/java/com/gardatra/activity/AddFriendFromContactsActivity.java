/*
 * Lists phone contacts next to the server's registered users from the address book, and lets the
 * user follow, invite to watch, invite to a live room or invite to sign up, chosen by the function
 * type in the launching intent. onCreate starts LoadContactsTask, which fetches the registered
 * list and reads local contacts on a background thread, then calls markRegisteredContacts to pull
 * matched people out of the local list and filter the server list. ContactsAdapter then shows the
 * server users first and the remaining local contacts after them. Row buttons start InviteTask,
 * InviteToRoomTask or AddAttentionTask, which call the server and then mark the row done and
 * refresh the list.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.alibaba.fastjson.JSON;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.contact.ContactReader;
import com.gardatra.contact.ContactReader.ContactEntry;
import com.gardatra.content.BaseContent;
import com.gardatra.content.RegisterContactsListContent;
import com.gardatra.content.RegisterContactsListContent.ContactsContentWapper;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddFriendFromContactsActivity  extends Activity{

	ListView listView = null;
	ContactsAdapter adapter = null;
	List<ContactEntry> contactsList = null;
	RegisterContactsListContent contactsContent = null;
	LoadContactsTask loadTask = null;
	UserProfile userProfile = null;
	InviteTask inviteTask = null;
	private BitmapFileCache imageOptions = new BitmapFileCache();
	LinearLayout loadingView;
	/**
	 * Key is an email or phone string from the server list, value is that entry's index in
	 * contactsContent.getData(); filled by markRegisteredContacts.
	 */
	Map<String, Integer> contactIndexMap = new HashMap<String, Integer>();
	Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	/**
	 * Compared against CONTACT_FUNC_TYPE_ADD_ATTENTION, CONTACT_FUNC_TYPE_INVITE_WATCH and
	 * CONTACT_FUNC_TYPE_INVITE_LIVE_ROOM to pick the title, which button each server row shows and
	 * the done icon.
	 */
	private String funcType = "";
	private String channelId = "";
	ContactReader contactDb = null;
	private LayoutInflater inflater;
	private RoomInfoContent roomInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IkanUtils.ensureUserProfile(getApplicationContext()); 
		setContentView(R.layout.gardatra_add_friend_from_contacts);
		funcType = getIntent().getStringExtra(
				"INTENT_CONTACT_FUNC_TYPE_KEY");
		channelId = getIntent().getStringExtra(
				"INTENT_CHANNEL_ID_KEY");
		roomInfo = getIntent().getParcelableExtra(
				"INTENT_ROOM_INFO_KEY");
		initViews();
		inflater = LayoutInflater.from(this);
		// loadTask is cleared in onPostExecute and onDestroy, so this starts at most one load for
		// this activity instance.
		if (loadTask == null) {
			loadTask = new LoadContactsTask();
			loadTask.execute();
		}

	}

	RelativeLayout backButton;
	TextView titleView;
	public void initViews(){
		listView = (ListView) findViewById(R.id.add_friend_from_contacts_list);
		
		backButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
 		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
 		
 		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
 		// The follow mode gets the "add from contacts" title; every other mode gets the "invite
 		// phone contacts" title.
 		if(funcType.equals("CONTACT_FUNC_TYPE_ADD_ATTENTION")){
 			titleView.setText("从联系人添加");
 		}else{
 	 		titleView.setText("邀请手机联系人");
 		}
 		
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		
	}


	/**
	 * Needs contacts sorted by sortKey, with indexMap giving the first index of each uppercase
	 * letter. For each server entry it scans only that letter's block, copies the first matching
	 * contact's name onto the entry, and removes that contact from the list.
	 */
	public void bindContactNames(RegisterContactsListContent response, List<ContactEntry> contacts, List<ContactEntry> sideBarNames, Map<String, Integer> indexMap){
		int found[] = new int[response.getData().size()];
		for (int i = 0; i < response.getData().size(); i++) {
			ContactsContentWapper u =response.getData().get(i);
			// The first letter of the English nickname picks the block, e.g. "mike" gives "M", so
			// the scan starts at indexMap.get("M").
			String name = u.getContact().getNickname_en().substring(0, 1);
			name = name.toUpperCase();
			String email = u.getContact().getEmail();
			String phone = u.getContact().getPhoneno();
			if (indexMap.get(name) != null) {
				int start = indexMap.get(name);
				int end = -1;
				
					for (int j = start; j < contacts.size(); j++) {
						// The scan stops at the first contact outside the letter block, so a match
						// stored under another letter is never found.
						if (!contacts.get(j).sortKey.toUpperCase().equals(name)) {
							break;
						}
						if (matchesContact(email, phone, contacts.get(j))) {
							end = j;
							break;
						}
					}
				if (end != -1) {
					u.getContact().setContact_name(contacts.get(end).name);
					found[i] = end;
					int count = 0;
					for (int k = 0; k < i; k++) {
						if (found[i] < end) {
							count++;
						}
					}
					contacts.remove(end - count);
				}
			}
		}
	}
	
	/**
	 * 判断邮箱或手机号是否与该联系人的某个邮箱或手机号相同
	 */
	public boolean matchesContact(String email, String phone,
			ContactEntry contact) {
		if (email.equals("") && phone.equals("")) {
			return false;
		}
		if (contact.emails.size() == 0 && contact.phones.size() == 0) {
			return false;
		}
		if (!email.equals("") && contact.emails.size() > 0) {
			for (int i = 0; i < contact.emails.size(); i++) {
				if (email.equals(contact.emails.get(i))) {
					return true;
				}
			}
		}
		if (!phone.equals("") && contact.phones.size() > 0) {
			for (int i = 0; i < contact.phones.size(); i++) {
				if (phone.equals(contact.phones.get(i))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 从后台获取到已注册联系人的列表以后，标记本地通讯录列表中，哪些人已经是我们已注册用户，
	 * 方便邀请那些尚未注册的用户
	 * 
	 * */
	void markRegisteredContacts(){
		// Both lists come from LoadContactsTask; if either is missing, local contacts are left as
		// they are, and only the server-list filter below runs.
		if(contactsContent != null && contactsList != null){
			for(int i = 0; i < contactsContent.getData().size(); i++){
				ContactsContentWapper u = contactsContent.getData().get(i);
				// Email and phone both map to the same index. When several entries share a value,
				// the later entry overwrites the earlier one.
				contactIndexMap.put(u.getContact().getEmail(), i);
				contactIndexMap.put(u.getContact().getPhoneno(), i);
				
			}
			
			List<ContactEntry> toBeRemoved = new ArrayList<ContactEntry>();
			for(ContactEntry item : contactsList){
				List<String> emails = item.emails;
				List<String> phones = item.phones;
				boolean isRegistedItem = false;
				// Phones are checked first. A phone hit sets the server entry's contact_name to
				// the local name and queues the local contact for removal.
				if(phones != null && phones.size() > 0){
					for(int i = 0; i < phones.size(); i++){
						if(contactIndexMap.get(phones.get(i)) != null){
							isRegistedItem = true;
							toBeRemoved.add(item);
							contactsContent.getData().get(contactIndexMap.get(phones.get(i))).getContact().setContact_name(item.name);
						}
					}
				}
				// Emails are tried only when no phone matched. A contact may be queued more than
				// once, which removeAll tolerates.
				if(!isRegistedItem){
					if(emails != null && emails.size() > 0){
						for(int i = 0; i < emails.size(); i++){
							if(contactIndexMap.get(emails.get(i)) != null){
								toBeRemoved.add(item);
								contactsContent.getData().get(contactIndexMap.get(emails.get(i))).getContact().setContact_name(item.name);
							}
						}
					}
				}
			}
			// Registered contacts leave the local list, so they appear only once, as server rows.
			contactsList.removeAll(toBeRemoved);
		}
		// Drops server entries that are already friends (is_friend "1"), that have a request
		// pending from this user (is_friend "0" and whoapply equals the user id), or that have no
		// contact or user id. userProfile must already be set, which doInBackground does before
		// calling this.
		if(contactsContent != null && contactsContent.getData() != null){
			Iterator<ContactsContentWapper> iter = contactsContent.getData().iterator();
			while(iter.hasNext()){
				ContactsContentWapper item = iter.next();
				if(item.getIs_friend().equals("1") || 
						(item.getIs_friend().equals("0") && item.getWhoapply().equals(userProfile.getId())) ||
						(item.getContact() == null || item.getContact().getUser_id().equals(""))){
					iter.remove();
				}
			}
		}
	}

	/**
	 * Everything in doInBackground runs off the main thread and fills the shared fields; the
	 * adapter is built only in onPostExecute, on the main thread.
	 */
	public class LoadContactsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Without a logged-in user id, contactsContent stays null and no server request is
			// made.
			userProfile = AppCache.getCurrentUser(); 
			if(userProfile != null && !userProfile.getId().equals("")){
				contactsContent = GardatraApi.getRegisteredContacts(userProfile
						.getId(), userProfile.getToken(), channelId);
			}
			contactDb = new ContactReader(AddFriendFromContactsActivity.this);
			contactsList = contactDb
						.loadContacts();
			// Runs here so that both lists are complete before the adapter captures their sizes.
			markRegisteredContacts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadTask = null;
			loadingView.setVisibility(View.INVISIBLE);
			// When handleResponse rejects the server content, including null, the adapter gets no
			// server rows and shows local contacts only.
			if(AppHelper.handleResponse(contactsContent, AddFriendFromContactsActivity.this, false)){
				adapter = new ContactsAdapter(AddFriendFromContactsActivity.this, 
						contactsList, contactsContent);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter);
				
			}else{
				adapter = new ContactsAdapter(AddFriendFromContactsActivity.this, 
						contactsList, null);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Runs on the main thread after doInBackground has returned, so the cursor is no longer in use.
			if(contactDb != null && contactDb.getPhoneCursor() != null){
				contactDb.getPhoneCursor().close();
				contactDb = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cached user on every resume, because the tasks read userProfile for ids
		// and tokens.
		userProfile = AppCache.getCurrentUser();
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		if(loadTask != null){
			// Cancels the load. The contact cursor is closed in onCancelled once the
			// background work has returned.
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}

	/**
	 *邀请好友在观播间观播
	 */
	private class InviteToRoomTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Id of the invited server user. The request is sent only when both the profile and the
		 * room info exist, and its result is not read.
		 */
		private String userId;
		public InviteToRoomTask(String userId){
			this.userId = userId;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(userProfile != null && roomInfo != null){
				GardatraApi.inviteToLiveRoom(userProfile.getId(), 
						userProfile.getToken(), userId, roomInfo.getId());
			}
			return null;
		}
		
		
	}

	/**
	 * Holds either a local contact (sign_up) or a server entry (watch). The click handlers start
	 * it only when inviteTask is null, so one invite runs at a time; onPostExecute clears the
	 * field.
	 */
	public class InviteTask extends AsyncTask<Void, Void, Void> {
		BaseContent resultContent = null;
		ProgressDialog progressDialog = null;
		/**
		 * 上传待邀请联系人接口的返回结果
		 */
		BaseContent signUpResult = null;
		RegisterContactsListContent.ContactsContentWapper contact = null;
		ContactEntry contactItem;
		String inviteType = "";
		/**
		 * 
		 * @param item
		 * @param inviteType 当为"sign_up"或"watch"时，表示邀请的方式是邀请注册还是邀请观播
		 */
		public InviteTask(ContactEntry item, RegisterContactsListContent.ContactsContentWapper contact,
				String inviteType) {
			contactItem = item;
			this.contact = contact;
			this.inviteType = inviteType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			userProfile = AppCache.getCurrentUser();
			// Sign-up: first uploads the one contact as a JSON array, then sends the invite only
			// when the upload result is "TRUE".
			if(inviteType.equals("sign_up")){
				try{
					List<ContactEntry> inviteItems = new ArrayList<ContactEntry>();
					inviteItems.add(contactItem);
					signUpResult = GardatraApi.uploadContacts(userProfile.getId(), userProfile.getToken(),
							JSON.toJSONString(inviteItems));
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				String t = inviteType;
				String id = "";
				// In live-room mode the invite type becomes "liveroom_invite" and carries the room
				// id; otherwise the type stays "sign_up" with an empty id.
				if(funcType.equals("CONTACT_FUNC_TYPE_INVITE_LIVE_ROOM")){
					t = "liveroom_invite";
					id = roomInfo.getId();
				}
				if(signUpResult != null && signUpResult.getResult().equals("TRUE")){
					// The first phone is preferred; the first email is used only when there are no
					// phones. A contact with neither gets no invite, and resultContent stays null.
					if(contactItem.phones != null && contactItem.phones.size() > 0){
						resultContent = GardatraApi.inviteToSignup(t,
								userProfile.getId(), userProfile.getToken(),
								contactItem.phones.get(0), id, contactItem.name);
					}else if(contactItem.emails != null && contactItem.emails.size() > 0){
						resultContent = GardatraApi.inviteToSignup(t,
								userProfile.getId(), userProfile.getToken(),
								contactItem.emails.get(0), id, contactItem.name);
					}
				}
			}else if(inviteType.equals("watch")){
				// Watch: invites the server user's id to the channel given in the intent.
				if(contact != null){
					resultContent = GardatraApi.inviteToWatch("watch",
							userProfile.getId(), userProfile.getToken(), contact.getContact().getUser_id(),channelId);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog != null){
				progressDialog.cancel();
			}
			// Success when either response is accepted, so in sign-up mode an accepted upload
			// alone also shows the toast and marks the row.
			if(AppHelper.handleResponse(resultContent, AddFriendFromContactsActivity.this, true) || 
					AppHelper.handleResponse(signUpResult, AddFriendFromContactsActivity.this, true)){
				IkanUtils.showToast("邀请成功", 10);
				// Sign-up marks the local contact selected, which getView renders as done; watch
				// marks the server entry done.
				if(inviteType.equals("sign_up") && contactItem != null){
					contactItem.setSelected(true);
				}else if(contact != null){
					contact.setDoneOperate(true);
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
			
			// Cleared whatever the outcome, so the next click can start a new invite.
			inviteTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AddFriendFromContactsActivity.this);
			progressDialog.setMessage("请等待...");
			progressDialog.setIndeterminate(true);
			// The dialog cannot be dismissed by the user, which blocks other taps until
			// onPostExecute cancels it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
	}
	
	/**
	 * Positions 0 to friendCount-1 are server rows and the rest are local contacts. With 3 server
	 * rows and 5 contacts, getCount is 8 and position 4 shows contacts.get(1).
	 */
	public class ContactsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		List<ContactEntry> contacts = null;
		RegisterContactsListContent contactsContent = null;
		/**
		 * Both counts are captured once in the constructor. notifyDataSetChanged only redraws
		 * state flags and does not pick up later changes to list sizes.
		 */
		int contactCount = 0;
		int friendCount = 0;
		Context context;
		
		private static final int VIEW_TYPE_CONTACT = 0;
		private static final int VIEW_TYPE_FRIEND = 1;
		
		ContactsAdapter(Context context, List<ContactEntry> contacts, RegisterContactsListContent friendsList) {
			this.context = context;
			this.contacts = contacts;
			this.contactsContent = friendsList;
			if(contacts != null && contacts.size() != 0){
				contactCount = contacts.size();
			}else{
				contactCount = 0;
			}
			if(contactsContent != null && contactsContent.getData().size() != 0){
				friendCount = contactsContent.getData().size();
			}else{
				friendCount = 0;
			}
		}

		@Override
		public int getCount() {
			// Matches the range getItemViewType maps, so the -1 type is not produced for positions
			// the list asks about.
			return contactCount + friendCount;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not looked up through getItem; getView and onItemClick index the lists
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * One holder type serves both layouts. A contact holder fills only nameView, inviteLayout
		 * and doneLayout.
		 */
		class ViewHolder{
			//for contact
			TextView nameView;
			ImageView iconView;
			
			//for friend; invite and done layouts are also used for contact
			LinearLayout inviteLayout;
			LinearLayout attentionLayout;
			LinearLayout doneLayout;
			ImageView avatarView;
			TextView nicknameView, realNameView;
			ImageView doneIcon;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// With no rows at all, nothing is inflated.
			if(contactCount + friendCount == 0){
				return convertView;
			}
			ViewHolder holder;
			// A recycled view always has the layout for this type, because getViewTypeCount and
			// getItemViewType keep the two layouts apart.
			if (convertView == null) {
				holder = new ViewHolder();
				if(type == VIEW_TYPE_FRIEND){
					convertView = inflater.inflate(
							R.layout.gardatra_add_friend_from_net_listarray, null);

					holder.avatarView = (ImageView) convertView
							.findViewById(R.id.contacts_item_friend_img);

					holder.realNameView = (TextView) convertView
							.findViewById(R.id.contacts_item_friend_name);
					holder.nicknameView = (TextView) convertView
							.findViewById(R.id.contacts_item_friend_nickname);
					holder.inviteLayout = (LinearLayout) convertView
							.findViewById(R.id.contacts_item_invite_root);
					holder.attentionLayout = (LinearLayout) convertView
							.findViewById(R.id.contacts_item_attention_root);
					holder.doneLayout = (LinearLayout) convertView
							.findViewById(R.id.contacts_item_done_root);
					holder.doneIcon = (ImageView) convertView
							.findViewById(R.id.contacts_item_done_imageview);
				}else if(type == VIEW_TYPE_CONTACT){
					convertView = inflater
							.inflate(
									R.layout.gardatra_add_friend_from_contacts_listarray,
									null);
					
					holder.nameView = (TextView) convertView
							.findViewById(R.id.contacts_item_contacts_name);
					
					holder.inviteLayout = (LinearLayout)convertView.findViewById(R.id.contacts_item_invite_join_gardatra_root);
					holder.doneLayout = (LinearLayout)convertView.findViewById(R.id.contacts_item_done_root);
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			if(type == VIEW_TYPE_CONTACT){
				// Contacts follow the server rows, so friendCount is subtracted to get the list
				// index.
				ContactEntry item = contacts.get(position - friendCount);
				holder.nameView.setText(item.name);
				if(item.isSelected()){
					holder.inviteLayout.setVisibility(View.INVISIBLE);
					holder.doneLayout.setVisibility(View.VISIBLE);
				}else{
					holder.inviteLayout.setVisibility(View.VISIBLE);
					holder.doneLayout.setVisibility(View.INVISIBLE);
					// The item travels on the view's tag, so the listener reads the row that is
					// currently bound after recycling.
					holder.inviteLayout.setTag(item);
					holder.inviteLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							ContactEntry item = (ContactEntry)v.getTag();
							// Ignored while another invite is running.
							if (inviteTask == null && item != null) {
								inviteTask = new InviteTask(item, null, "sign_up");
								inviteTask.execute();
							}
						}
					});
				}
			}else if(type == VIEW_TYPE_FRIEND){
				// Server rows come first, so the position is used directly as the data index.
				final ContactsContentWapper user = contactsContent.getData().get(position);
				holder.nicknameView.setText(user.getContact().getNickname());
				holder.realNameView.setText(user.getContact().getContact_name());
				String url = user.getContact().getAvatar();
				if (url != null && !url.equals("")) {
					ImageLoader.getInstance().display(url,
							holder.avatarView, AppCache.getAvatarNullBitmap(), imageOptions);
				} else {
					holder.avatarView.setImageBitmap(AppCache
							.getAvatarNullBitmap());
				}
				// A row done in this session or already invited per the server shows the done
				// state instead of any button.
				if(user.isDoneOperate() || user.isIs_invited()){
					showDoneState(holder);
				}else{
					// Live-room mode fires InviteToRoomTask and marks the row done at once,
					// without waiting for the server reply.
					if(funcType.equals("CONTACT_FUNC_TYPE_INVITE_LIVE_ROOM")){
						holder.inviteLayout.setTag(user);
						holder.inviteLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ContactsContentWapper item = (ContactsContentWapper)v.getTag();
								if(item != null && roomInfo != null){
									InviteToRoomTask task = new InviteToRoomTask(item.getContact().getUser_id());
									task.execute();
									item.setDoneOperate(true);
									showDoneState(holder);
								}
							}
						});
						holder.attentionLayout.setVisibility(View.INVISIBLE);
						holder.inviteLayout.setVisibility(View.VISIBLE);
						holder.doneLayout.setVisibility(View.INVISIBLE);
					}else if(funcType.equals("CONTACT_FUNC_TYPE_ADD_ATTENTION")){
						// Already a friend, or a request already pending from this user, shows
						// done; otherwise the follow button is shown.
						if (user.getIs_friend().equals("1")
								|| (user.getIs_friend().equals("0") && user.getWhoapply()
										.equals(userProfile.getId())) ) {
							showDoneState(holder);
						} else {
							holder.attentionLayout.setTag(user);
							holder.attentionLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ContactsContentWapper item = (ContactsContentWapper)v.getTag();
									if(item != null){
										new AddAttentionTask(item).execute();
									}
								}
							});
							holder.attentionLayout.setVisibility(View.VISIBLE);
							holder.inviteLayout.setVisibility(View.INVISIBLE);
							holder.doneLayout.setVisibility(View.INVISIBLE);
						}
						
					}else if(funcType.equals("CONTACT_FUNC_TYPE_INVITE_WATCH")){
						// Users already in this channel show done; the rest get the watch-invite
						// button.
						if (channelId.equals(user.getChannel_id())) {
							showDoneState(holder);
						} else {
							holder.inviteLayout.setTag(user);
							holder.inviteLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ContactsContentWapper item = (ContactsContentWapper)v.getTag();
									if (inviteTask == null && item != null) {
										inviteTask = new InviteTask(null, item, "watch");
										inviteTask.execute();

									}
								}
							});
							holder.attentionLayout.setVisibility(View.INVISIBLE);
							holder.inviteLayout.setVisibility(View.VISIBLE);
							holder.doneLayout.setVisibility(View.INVISIBLE);
						}
					}
				}
				
			}
			return convertView;
		}

		private void showDoneState(ViewHolder holder){
			// Follow mode uses the default done icon; the invite modes use the green one.
			if(funcType.equals("CONTACT_FUNC_TYPE_ADD_ATTENTION")){
				holder.doneIcon.setImageResource(R.drawable.android_common_icon_done);
			}else{
				holder.doneIcon.setImageResource(R.drawable.android_common_icon_done_green);
			}
			holder.inviteLayout.setVisibility(View.INVISIBLE);
			holder.attentionLayout.setVisibility(View.INVISIBLE);
			holder.doneLayout.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		public int getItemViewType(int position) {
			// For example, with friendCount 3 and contactCount 5: 0 to 2 give VIEW_TYPE_FRIEND, 3
			// to 7 give VIEW_TYPE_CONTACT, and anything else gives -1.
			if (position < friendCount) {
				return VIEW_TYPE_FRIEND;
			} else if (position >= friendCount
					&& position < friendCount + contactCount) {
				return VIEW_TYPE_CONTACT;
			} else {
				return -1;
			}

		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct types returned above, for ListView view recycling.
			return 2;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			int type = getItemViewType(position);
			// Only server rows open the other user's page; taps on local contacts do nothing here.
			if(type == VIEW_TYPE_FRIEND){
				ContactsContentWapper wapper = contactsContent.getData().get(position);
				if(wapper != null && wapper.getContact() != null){
					AppHelper.openOtherUser(AddFriendFromContactsActivity.this, wapper.getContact().getUser_id(), 
							wapper.getContact().getNickname(),"");
				}
			}
			
		}

	}
	
	/**
	 * Follows one server user. Unlike InviteTask it has no single-task gate, but its dialog cannot
	 * be dismissed and blocks further taps while it runs.
	 */
	private class AddAttentionTask extends AsyncTask<Void, Void, Void>{
		private BaseContent result = null;
		private ProgressDialog progressDialog = null;
		private ContactsContentWapper contact = null;
		public AddAttentionTask(ContactsContentWapper u){
			contact = u;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(
					AddFriendFromContactsActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
				// Uses the shared userProfile, which onResume and the load task set.
				if(contact != null){
				result = GardatraApi.addIdols(userProfile.getId(), contact.getContact().getUser_id(),
						userProfile.getToken());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(progressDialog != null){
				progressDialog.cancel();
			}
			// this.result is the server reply; the parameter named result is the unused Void
			// value.
			if(AppHelper.handleResponse(this.result, AddFriendFromContactsActivity.this, true)){

				AppHelper.showToast("添加关注成功", 10);
				// Sets result code 3 for the caller and marks the row done; notifyDataSetChanged
				// then redraws it in the done state.
				setResult(3);
				contact.setDoneOperate(true);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}

		}
	}
}
