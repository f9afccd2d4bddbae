/*
 * Holds user notification settings as strings and copies them into SettingsStore. DataWrapper
 * carries the raw values, and each of its getters turns null into "", so callers can call equals
 * without a null check. setData must run before saveToLocal. saveToLocal writes each non-empty
 * flag through SettingsStore.isFlagOn and forces the friends-invite setting off. Last, it parses
 * the notification window from start and end times in hour:minute form.
 */
package com.gardatra.content;

import com.gardatra.base.SettingsStore;

public class UserConfigContent extends BaseContent {

	/**
	 * Setters store what they are given, null included; only the getters normalise null to an
	 * empty string.
	 */
	public static class DataWrapper {

		
		private String chat_chatroom = "";
		private String chat_dialog = "";
		private String chatlist_auto_fresh = "";
		private String chatlist_friend_only = "";
		private String created = "";
		private String follow = "";
		private String fav_new_update = "";
		private String friend_invite_watch = "";
		private String review_comment = "";
		private String review_comment_by_oneself = "";
		private String review_comment_by_others = "";
		private String review_vote = "";
		private String send_date_end = "";
		private String send_date_start = "";
		private String type = "";
		public String getChatlist_auto_fresh() {
			return chatlist_auto_fresh == null ? "" : chatlist_auto_fresh;
		}
		public void setChatlist_auto_fresh(String chatlist_auto_fresh) {
			this.chatlist_auto_fresh = chatlist_auto_fresh;
		}
		public String getChatlist_friend_only() {
			return chatlist_friend_only == null ? "" : chatlist_friend_only;
		}
		public void setChatlist_friend_only(String chatlist_friend_only) {
			this.chatlist_friend_only = chatlist_friend_only;
		}
		public String getCreated() {
			return created == null ? "" : created;
		}
		public void setCreated(String created) {
			this.created = created;
		}
		public String getFollow() {
			return follow == null ? "" : follow;
		}
		public void setFollow(String follow) {
			this.follow = follow;
		}
		public String getFriend_invite_watch() {
			return friend_invite_watch == null ? "" : friend_invite_watch;
		}
		public void setFriend_invite_watch(String friend_invite_watch) {
			this.friend_invite_watch = friend_invite_watch;
		}
		public String getReview_comment() {
			return review_comment == null ? "" : review_comment;
		}
		public void setReview_comment(String review_comment) {
			this.review_comment = review_comment;
		}
		public String getReview_comment_by_oneself() {
			return review_comment_by_oneself == null ? "" : review_comment_by_oneself;
		}
		public void setReview_comment_by_oneself(String review_comment_by_oneself) {
			this.review_comment_by_oneself = review_comment_by_oneself;
		}
		public String getReview_comment_by_others() {
			return review_comment_by_others == null ? "" : review_comment_by_others;
		}
		public void setReview_comment_by_others(String review_comment_by_others) {
			this.review_comment_by_others = review_comment_by_others;
		}
		public String getReview_vote() {
			return review_vote == null ? "" : review_vote;
		}
		public void setReview_vote(String review_vote) {
			this.review_vote = review_vote;
		}
		public String getSend_date_end() {
			return send_date_end == null ? "" : send_date_end;
		}
		public void setSend_date_end(String send_date_end) {
			this.send_date_end = send_date_end;
		}
		public String getSend_date_start() {
			return send_date_start == null ? "" : send_date_start;
		}
		public void setSend_date_start(String send_date_start) {
			this.send_date_start = send_date_start;
		}
		public String getType() {
			return type == null ? "" : type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public void setChat_chatroom(String chat_chatroom) {
			this.chat_chatroom = chat_chatroom;
		}
		public String getChat_chatroom() {
			return chat_chatroom == null ? "" : chat_chatroom;
		}
		public void setChat_dialog(String chat_dialog) {
			this.chat_dialog = chat_dialog;
		}
		public String getChat_dialog() {
			return chat_dialog == null ? "" : chat_dialog;
		}
		public String getFav_new_update() {
			return fav_new_update == null ? "" : fav_new_update;
		}
		public void setFav_new_update(String fav_new_update) {
			this.fav_new_update = fav_new_update;
		}
		
	}
	
	/**
	 * Null until setData is called; saveToLocal dereferences it without a check, so calling it
	 * before then throws NullPointerException.
	 */
	private DataWrapper data;
	
	public UserConfigContent() {
		
	}
	
	public void setData(DataWrapper data) {
		this.data = data;
	}
	
	public DataWrapper getData() {
		return data;
	}
	public void saveToLocal() {
		// An empty value means the setting was absent, so the stored SettingsStore value is left
		// as it was; the same skip applies to each flag below.
		if (!data.getFav_new_update().equals("")) {
			SettingsStore.setCollectProgramUpdate(SettingsStore.isFlagOn(data.getFav_new_update()));
		}
		if (!data.getFollow().equals("")) {
			SettingsStore.setAttentionMe(SettingsStore.isFlagOn(data.getFollow()));
		}
		if (!data.getChat_dialog().equals("")) {
			SettingsStore.setNewMessage(SettingsStore.isFlagOn(data.getChat_dialog()));
		}
		if (!data.getReview_comment().equals("")) {
			SettingsStore.setCommentReply(SettingsStore.isFlagOn(data.getReview_comment()));
		}
		// Written as false on every call, whatever the wrapper holds; no field of the wrapper is
		// read for it.
		SettingsStore.setFriendsInvite(false);
		if (!data.getReview_comment_by_others().equals("")) {
			SettingsStore.setReplyComment(SettingsStore.isFlagOn(data.getReview_comment_by_others()));
		}
		// Hours are written before minutes, so a partial failure can leave the hours updated and
		// the minutes not. For example, start "22:30" and end "07:00" give start hour 22, end hour
		// 7, start minute 30 and end minute 0. A start of "22" sets both hours, then startTimes[1]
		// throws and no minute is written. An empty start splits to [""], so parseInt fails and
		// nothing is written.
		try {
			String[] startTimes = data.getSend_date_start().split(":");
			String[] endTimes = data.getSend_date_end().split(":");
			SettingsStore.setNotifyStartHour(Integer.parseInt(startTimes[0]));
			SettingsStore.setNotifyEndHour(Integer.parseInt(endTimes[0]));
			SettingsStore.setNotifyStartMinute(Integer.parseInt(startTimes[1]));
			SettingsStore.setNotifyEndMinute(Integer.parseInt(endTimes[1]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
