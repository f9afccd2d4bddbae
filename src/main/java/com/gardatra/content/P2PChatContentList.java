/*
 * Holds a list of chat records, together with a small Params holder that a record can point to.
 * The data list starts empty, but setData accepts any list, including null. Every string field of
 * a record defaults to "", and its getter hands back whatever was last set, so a setter given null
 * makes the getter return null. Only Params.getEvent_id turns null back into "".
 */
package com.gardatra.content;

import java.util.ArrayList;

public class P2PChatContentList  extends BaseContent{
	/**
	 * getData returns this list itself, so changes made through the returned list show up here.
	 */
	private ArrayList<ChatContent> data = new ArrayList<ChatContent>();

	public ArrayList<ChatContent> getData() {
		return data;
	}

	public void setData(ArrayList<ChatContent> data) {
		this.data = data;
	}
	
	/**
	 * One chat record. The to_ and from_ field groups each carry a nickname, email, user id and
	 * avatar. The other fields hold chatroom and channel ids and names, content, timing and extra
	 * data.
	 */
	public static class ChatContent {
		private String id = "";
		private String chatroom_id = "";
		private String chatroom_name = "";
		private String channel_id = "";
		private String channel_name = "";
		private String type = "";
		/**
		 * Values such as play_count, created_microtime and time_lenght are kept as strings, so
		 * callers must parse them and cope with the "" default.
		 */
		private String play_count = "";
		private String content = "";
		private String created = "";
		private String created_microtime = "";
		private String to_nickname = "";
		private String to_email = "";
		private String to_user_id = "";
		private String to_avatar = "";
		private String from_nickname = "";
		private String from_email = "";
		private String from_user_id = "";
		private String from_avatar = "";
		private String statu = "";
		private String isprivate = "";
		private String file_url = "";
		private String time_lenght = "";
		private String send_extra = "";
		private String read_extra = "";
		/**
		 * Unlike the string fields, this starts as null, so callers of getParams must check it
		 * before reading an event id.
		 */
		private Params params = null;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getChatroom_id() {
			return chatroom_id;
		}
		public void setChatroom_id(String chatroom_id) {
			this.chatroom_id = chatroom_id;
		}
		public String getChatroom_name() {
			return chatroom_name;
		}
		public void setChatroom_name(String chatroom_name) {
			this.chatroom_name = chatroom_name;
		}
		public String getChannel_id() {
			return channel_id;
		}
		public void setChannel_id(String channel_id) {
			this.channel_id = channel_id;
		}
		public String getChannel_name() {
			return channel_name;
		}
		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}
		public String getPlay_count() {
			return play_count;
		}
		public void setPlay_count(String play_count) {
			this.play_count = play_count;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getCreated() {
			return created;
		}
		public void setCreated(String created) {
			this.created = created;
		}
		public String getCreated_microtime() {
			return created_microtime;
		}
		public void setCreated_microtime(String created_microtime) {
			this.created_microtime = created_microtime;
		}
		public String getTo_nickname() {
			return to_nickname;
		}
		public void setTo_nickname(String to_nickname) {
			this.to_nickname = to_nickname;
		}
		public String getTo_email() {
			return to_email;
		}
		public void setTo_email(String to_email) {
			this.to_email = to_email;
		}
		public String getTo_user_id() {
			return to_user_id;
		}
		public void setTo_user_id(String to_user_id) {
			this.to_user_id = to_user_id;
		}
		public String getTo_avatar() {
			return to_avatar;
		}
		public void setTo_avatar(String to_avatar) {
			this.to_avatar = to_avatar;
		}
		public String getFrom_nickname() {
			return from_nickname;
		}
		public void setFrom_nickname(String from_nickname) {
			this.from_nickname = from_nickname;
		}
		public String getFrom_email() {
			return from_email;
		}
		public void setFrom_email(String from_email) {
			this.from_email = from_email;
		}
		public String getFrom_user_id() {
			return from_user_id;
		}
		public void setFrom_user_id(String from_user_id) {
			this.from_user_id = from_user_id;
		}
		public String getFrom_avatar() {
			return from_avatar;
		}
		public void setFrom_avatar(String from_avatar) {
			this.from_avatar = from_avatar;
		}
		public String getStatu() {
			return statu;
		}
		public void setStatu(String statu) {
			this.statu = statu;
		}
		public String getIsprivate() {
			return isprivate;
		}
		public void setIsprivate(String isprivate) {
			this.isprivate = isprivate;
		}
		public String getFile_url() {
			return file_url;
		}
		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}
		public String getTime_lenght() {
			return time_lenght;
		}
		public void setTime_lenght(String time_lenght) {
			this.time_lenght = time_lenght;
		}
		public String getSend_extra() {
			return send_extra;
		}
		public void setSend_extra(String send_extra) {
			this.send_extra = send_extra;
		}
		public String getRead_extra() {
			return read_extra;
		}
		public void setRead_extra(String read_extra) {
			this.read_extra = read_extra;
		}
		public Params getParams() {
			return params;
		}
		public void setParams(Params params) {
			this.params = params;
		}
		
		
	}
	
	/**
	 * Params is a static nested class of the list, not of ChatContent, so it can be built without
	 * a record.
	 */
	public static class Params{
		private String event_id = "";

		public String getEvent_id() {
			// Falls back to "" when setEvent_id was given null, so callers never see null here.
			// Setting "" and setting null read back the same.
			return (event_id == null ? "" : event_id);
		}
		public void setEvent_id(String event_id) {
			this.event_id = event_id;
		}
		
		
	}
}
