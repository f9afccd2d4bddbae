/*
 * Holds a hot-channel response as nested plain holders. The outer object wraps one DataWraper,
 * which groups channel entries, friend channel entries, topic entries, recommended program types
 * and named program lists. Each HotDataWraper entry carries its own list of ViewerContent records.
 * Every accessor only reads or writes one field, so a getter hands back the stored object itself
 * and a setter replaces it by reference; a caller that changes a returned list changes this
 * holder's state. Defaults differ by field, so some getters return null before any setter runs.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class HotChannelListContent extends BaseContent {
	/**
	 * Starts null, so getData returns null until setData is called; check it before reaching into
	 * DataWraper.
	 */
	private DataWraper data = null;

	public DataWraper getData() {
		return data;
	}

	public void setData(DataWraper data) {
		this.data = data;
	}

	/**
	 * All five lists start null rather than empty, so a list that was never set reads back as null
	 * and must be checked before iterating or calling size(). recommend_channels and
	 * friend_channels share the HotDataWraper element type.
	 */
	public static class DataWraper {
		private ArrayList<HotDataWraper> recommend_channels = null;
		private ArrayList<HotDataWraper> friend_channels = null;
		private ArrayList<TopicContent> recommend_programs = null;
		private ArrayList<RecommendProgramTypeContent> recommend_programTypes = null;
		private ArrayList<ProgramListContentWrapper> playing_list = null;

		/**
		 * Pairs a ProgramContent list with a name and a type; the two strings start as "" but the
		 * list starts null.
		 */
		public static class ProgramListContentWrapper {
			private ArrayList<ProgramContent> list = null;
			private String name = "";
			private String type = "";

			public void setName(String name) {
				this.name = name;
			}

			public String getName() {
				return name;
			}

			public void setType(String type) {
				this.type = type;
			}

			public String getType() {
				return type;
			}

			/**
			 * Keeps the caller's list object itself, not a copy, so later additions by the caller
			 * show up here.
			 */
			public void setList(ArrayList<ProgramContent> list) {
				this.list = list;
			}

			public ArrayList<ProgramContent> getList() {
				return list;
			}
		}

		public ArrayList<HotDataWraper> getRecommend_channels() {
			return recommend_channels;
		}

		public void setRecommend_channels(ArrayList<HotDataWraper> recommend_channels) {
			this.recommend_channels = recommend_channels;
		}

		public ArrayList<HotDataWraper> getFriend_channels() {
			return friend_channels;
		}

		public void setFriend_channels(ArrayList<HotDataWraper> friend_channels) {
			this.friend_channels = friend_channels;
		}

		public ArrayList<TopicContent> getRecommend_programs() {
			return recommend_programs;
		}

		public void setRecommend_programs(ArrayList<TopicContent> recommend_programs) {
			this.recommend_programs = recommend_programs;
		}

		public void setRecommend_programTypes(ArrayList<RecommendProgramTypeContent> recommend_programTypes) {
			this.recommend_programTypes = recommend_programTypes;
		}

		public ArrayList<RecommendProgramTypeContent> getRecommend_programTypes() {
			return recommend_programTypes;
		}

		public void setPlaying_list(ArrayList<ProgramListContentWrapper> playing_list) {
			this.playing_list = playing_list;
		}

		public ArrayList<ProgramListContentWrapper> getPlaying_list() {
			return playing_list;
		}
	}

	/**
	 * Every field is a String defaulting to "", so an unset value reads back as empty text, not
	 * null, unless a setter was given null.
	 */
	public static class TopicContent {
		private String id = "";
		/**
		 * order_no is text; compared as strings "10" orders before "9", so parse it before using
		 * it for numeric ordering.
		 */
		private String order_no = "";
		private String program_id = "";
		private String program_name = "";
		private String channel_enname = "";
		private String program_pic_banner = "";
		private String large_pic_banner = "";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getOrder_no() {
			return order_no;
		}

		public void setOrder_no(String order_no) {
			this.order_no = order_no;
		}

		public String getProgram_id() {
			return program_id;
		}

		public void setProgram_id(String program_id) {
			this.program_id = program_id;
		}

		public String getProgram_name() {
			return program_name;
		}

		public void setProgram_name(String program_name) {
			this.program_name = program_name;
		}

		public String getChannel_enname() {
			return channel_enname;
		}

		public void setChannel_enname(String channel_enname) {
			this.channel_enname = channel_enname;
		}

		public String getProgram_pic_banner() {
			return program_pic_banner;
		}

		public void setProgram_pic_banner(String program_pic_banner) {
			this.program_pic_banner = program_pic_banner;
		}

		public void setLarge_pic_banner(String large_pic_banner) {
			this.large_pic_banner = large_pic_banner;
		}

		public String getLarge_pic_banner() {
			return large_pic_banner;
		}

	}

	public static class HotDataWraper {
		/**
		 * The one list in this file created empty at construction, so getChats on a fresh instance
		 * is never null; setChats(null) removes that guarantee.
		 */
		private ArrayList<ViewerContent> chats = new ArrayList<ViewerContent>();
		private String chatroom_id = "";
		private String channel_name = "";
		/**
		 * count is text; Integer.parseInt on the default "" throws NumberFormatException, so check
		 * for empty before parsing.
		 */
		private String count = "";
		private String channel_logo = "";
		private String id = "";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setChatroom_id(String chatroom_id) {
			this.chatroom_id = chatroom_id;
		}

		public String getChatroom_id() {
			return chatroom_id;
		}

		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}

		public String getChannel_name() {
			return channel_name;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getCount() {
			return count;
		}

		public void setChannel_logo(String channel_logo) {
			this.channel_logo = channel_logo;
		}

		public String getChannel_logo() {
			return channel_logo;
		}

		public void setChats(ArrayList<ViewerContent> chats) {
			this.chats = chats;
		}

		public ArrayList<ViewerContent> getChats() {
			return chats;
		}
	}

	/**
	 * All string fields default to "" and is_idol to false, so a freshly built record has no null
	 * values.
	 */
	public static class ViewerContent {
		private String id = "";
		private String nickname = "";
		private String email = "";
		private String avatar = "";
		private String type = "";
		private String content = "";
		private String user_id = "";
		private String created = "";
		private String file_url = "";
		/**
		 * The spelling time_lenght is shared by the field, getter and setter; renaming one without
		 * the others breaks existing callers.
		 */
		private String time_lenght = "";
		private boolean is_idol = false;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getNickname() {
			return nickname;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getEmail() {
			return email;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		public String getCreated() {
			return created;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}

		public String getFile_url() {
			return file_url;
		}

		public void setTime_lenght(String time_lenght) {
			this.time_lenght = time_lenght;
		}

		public String getTime_lenght() {
			return time_lenght;
		}

		/**
		 * The getter name is formed from the boolean field name is_idol, which gives the doubled
		 * isIs_idol.
		 */
		public boolean isIs_idol() {
			return is_idol;
		}

		public void setIs_idol(boolean is_idol) {
			this.is_idol = is_idol;
		}
	}

}
