/*
 * Holds one detail record and its playback sources as plain fields behind getters and setters,
 * with no logic beyond storing values. The outer object carries a single SprotInfoDataWrapper,
 * which holds a list of VideoUrlItem entries plus two lists of item types declared in
 * VideoInfoContent. Nothing validates or converts values, and every getter returns the stored
 * reference as is, so changes a caller makes to a returned list show up in this object. String
 * fields start as empty text and int fields start at 0, while the three list fields start as null.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class SportDetailContent extends BaseContent {
	/**
	 * Starts as null until setData runs, so readers must check it before touching any nested
	 * field.
	 */
	private SprotInfoDataWrapper data;

	public void setData(SprotInfoDataWrapper data) {
		this.data = data;
	}

	public SprotInfoDataWrapper getData() {
		return data;
	}

	/**
	 * Each String field begins as empty text, so reading a fresh instance never yields null,
	 * though a setter given null stores null.
	 */
	public static class SprotInfoDataWrapper {
		private String id = "";
		private String program_name = "";
		private String start_time = "";
		private String play_date = "";
		private String start_time_full = "";
		private String program_id = "";
		private String is_important = "";
		/**
		 * zhibo_state, is_playing and is_ordered are ints defaulting to 0, while is_important and
		 * show_app are Strings; compare the String flags with equals, not ==.
		 */
		private int zhibo_state = 0;
		private String zhibo_type = "";
		private String zhibo_tags = "";
		private int is_playing = 0;
		private int is_ordered = 0;
		private String video_source = "";
		private String video_swf_id = "";
		private String channel_name = "";

		private String weibo_content = "";
		private String weibo_tail = "";
		private String weibo_pic = "";
		private int coin_canget = 0;

		/**
		 * Defaults to the text "true" rather than a boolean, so a check such as
		 * "true".equals(getShow_app()) passes on an object whose setter never ran.
		 */
		private String show_app = "true";
		/**
		 * All three lists begin as null, not empty, so iterate them only after a null check.
		 */
		private ArrayList<VideoUrlItem> play_urls = null;
		private ArrayList<VideoInfoContent.VideoSourceItem> phone_videos;
		private ArrayList<VideoInfoContent.BigScreenItem> big_screen;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getProgram_name() {
			return program_name;
		}

		public void setProgram_name(String program_name) {
			this.program_name = program_name;
		}

		public String getStart_time() {
			return start_time;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public String getPlay_date() {
			return play_date;
		}

		public void setPlay_date(String play_date) {
			this.play_date = play_date;
		}

		public String getStart_time_full() {
			return start_time_full;
		}

		public void setStart_time_full(String start_time_full) {
			this.start_time_full = start_time_full;
		}

		public String getProgram_id() {
			return program_id;
		}

		public void setProgram_id(String program_id) {
			this.program_id = program_id;
		}

		public String getIs_important() {
			return is_important;
		}

		public void setIs_important(String is_important) {
			this.is_important = is_important;
		}

		public int getZhibo_state() {
			return zhibo_state;
		}

		public void setZhibo_state(int zhibo_state) {
			this.zhibo_state = zhibo_state;
		}

		public String getZhibo_type() {
			return zhibo_type;
		}

		public void setZhibo_type(String zhibo_type) {
			this.zhibo_type = zhibo_type;
		}

		public String getZhibo_tags() {
			return zhibo_tags;
		}

		public void setZhibo_tags(String zhibo_tags) {
			this.zhibo_tags = zhibo_tags;
		}

		public int getIs_playing() {
			return is_playing;
		}

		public void setIs_playing(int is_playing) {
			this.is_playing = is_playing;
		}

		/**
		 * Returns the live list, not a copy, and the result may be null.
		 */
		public ArrayList<VideoUrlItem> getPlay_urls() {
			return play_urls;
		}

		/**
		 * Stores the given reference directly, so later changes to that list by the caller are
		 * seen here too.
		 */
		public void setPlay_urls(ArrayList<VideoUrlItem> play_urls) {
			this.play_urls = play_urls;
		}

		public void setIs_ordered(int is_ordered) {
			this.is_ordered = is_ordered;
		}

		public int getIs_ordered() {
			return is_ordered;
		}

		public void setPhone_videos(ArrayList<VideoInfoContent.VideoSourceItem> phone_videos) {
			this.phone_videos = phone_videos;
		}

		public ArrayList<VideoInfoContent.VideoSourceItem> getPhone_videos() {
			return phone_videos;
		}

		public String getVideo_source() {
			return video_source;
		}

		public void setVideo_source(String video_source) {
			this.video_source = video_source;
		}

		public String getVideo_swf_id() {
			return video_swf_id;
		}

		public void setVideo_swf_id(String video_swf_id) {
			this.video_swf_id = video_swf_id;
		}

		public String getChannel_name() {
			return channel_name;
		}

		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}

		public void setWeibo_content(String weibo_content) {
			this.weibo_content = weibo_content;
		}

		public String getWeibo_content() {
			return weibo_content;
		}

		public void setWeibo_tail(String weibo_tail) {
			this.weibo_tail = weibo_tail;
		}

		public String getWeibo_tail() {
			return weibo_tail;
		}

		public void setWeibo_pic(String weibo_pic) {
			this.weibo_pic = weibo_pic;
		}

		public String getWeibo_pic() {
			return weibo_pic;
		}

		public void setBig_screen(ArrayList<VideoInfoContent.BigScreenItem> big_screen) {
			this.big_screen = big_screen;
		}

		public ArrayList<VideoInfoContent.BigScreenItem> getBig_screen() {
			return big_screen;
		}

		public void setCoin_canget(int coin_canget) {
			this.coin_canget = coin_canget;
		}

		public int getCoin_canget() {
			return coin_canget;
		}

		public void setShow_app(String show_app) {
			this.show_app = show_app;
		}

		public String getShow_app() {
			return show_app;
		}
	}

	/**
	 * One playback source entry: show_flag and get_flag are Strings that start as "false", and
	 * icon_id is an int that starts at 0.
	 */
	public static class VideoUrlItem {
		private String from_url = "";
		private String from_site = "";
		private String live_type = "";
		private String video_url = "";
		private String show_flag = "false";
		private String get_flag = "false";
		private int icon_id;

		public String getFrom_url() {
			return from_url;
		}

		public void setFrom_url(String from_url) {
			this.from_url = from_url;
		}

		public String getFrom_site() {
			return from_site;
		}

		public void setFrom_site(String from_site) {
			this.from_site = from_site;
		}

		public String getLive_type() {
			return live_type;
		}

		public void setLive_type(String live_type) {
			this.live_type = live_type;
		}

		public String getVideo_url() {
			return video_url;
		}

		public void setVideo_url(String video_url) {
			this.video_url = video_url;
		}

		public void setShow_flag(String show_flag) {
			this.show_flag = show_flag;
		}

		public String getShow_flag() {
			return show_flag;
		}

		public void setGet_flag(String get_flag) {
			this.get_flag = get_flag;
		}

		public String getGet_flag() {
			return get_flag;
		}

		public void setIcon_id(int icon_id) {
			this.icon_id = icon_id;
		}

		public int getIcon_id() {
			return icon_id;
		}
	}
}
