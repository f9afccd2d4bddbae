/*
 * Describes one match. MatchInfoWrapper holds the program name and id, several timing fields,
 * state, type and tag codes, and a list of VideoSource entries. Each VideoSource holds a source
 * site and URL, a live type, a video URL and show and get flags. Accessors only read or write
 * fields, and every value except the list is text.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class MatchInfoContent extends BaseContent {
	/**
	 * Starts null, so getData returns null until setData is called.
	 */
	private MatchInfoWrapper data = null;

	public void setData(MatchInfoWrapper data) {
		this.data = data;
	}

	public MatchInfoWrapper getData() {
		return data;
	}

	public static class MatchInfoWrapper {
		private String id = "";
		private String program_name = "";
		private String program_id = "";
		/**
		 * start_time, play_date and start_time_full are separate strings. No getter derives one
		 * from another, so setting one leaves the others unchanged. Compared as text they order by
		 * characters, which matches time order only when the values share a fixed-width format.
		 */
		private String start_time = "";
		private String play_date = "";
		private String start_time_full = "";
		/**
		 * is_important, is_zhibo8 and is_playing are text flags defaulting to "", so an unset flag
		 * differs from any value a setter supplied; compare them with equals.
		 */
		private String is_important = "";
		private String is_zhibo8 = "";
		/**
		 * zhibo_state, zhibo_type and zhibo_tags are free text defaulting to "", and no code here
		 * checks their values.
		 */
		private String zhibo_state = "";
		private String zhibo_type = "";
		private String zhibo_tags = "";
		private String created = "";
		private String is_playing = "";
		/**
		 * Null until setPlay_urls is called, unlike the string fields; check it before iterating.
		 */
		private ArrayList<VideoSource> play_urls = null;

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

		public String getProgram_id() {
			return program_id;
		}

		public void setProgram_id(String program_id) {
			this.program_id = program_id;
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

		public String getIs_important() {
			return is_important;
		}

		public void setIs_important(String is_important) {
			this.is_important = is_important;
		}

		public String getZhibo_state() {
			return zhibo_state;
		}

		public void setZhibo_state(String zhibo_state) {
			this.zhibo_state = zhibo_state;
		}

		public String getIs_zhibo8() {
			return is_zhibo8;
		}

		public void setIs_zhibo8(String is_zhibo8) {
			this.is_zhibo8 = is_zhibo8;
		}

		public String getZhibo_tags() {
			return zhibo_tags;
		}

		public void setZhibo_tags(String zhibo_tags) {
			this.zhibo_tags = zhibo_tags;
		}

		public String getZhibo_type() {
			return zhibo_type;
		}

		public void setZhibo_type(String zhibo_type) {
			this.zhibo_type = zhibo_type;
		}

		public String getCreated() {
			return created;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		public String getIs_playing() {
			return is_playing;
		}

		public void setIs_playing(String is_playing) {
			this.is_playing = is_playing;
		}

		public ArrayList<VideoSource> getPlay_urls() {
			return play_urls;
		}

		public void setPlay_urls(ArrayList<VideoSource> play_urls) {
			this.play_urls = play_urls;
		}
	}

	/**
	 * All six fields are strings defaulting to "", so a VideoSource built with no setters has no
	 * null values.
	 */
	public static class VideoSource {

		private String from_url = "";
		private String from_site = "";
		private String live_type = "";
		private String video_url = "";
		/**
		 * show_flag and get_flag are text, not booleans; "" is their unset state, so compare them
		 * with equals.
		 */
		private String show_flag = "";
		private String get_flag = "";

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

		public String getGet_flag() {
			return get_flag;
		}

		public void setGet_flag(String get_flag) {
			this.get_flag = get_flag;
		}

		public String getShow_flag() {
			return show_flag;
		}

		public void setShow_flag(String show_flag) {
			this.show_flag = show_flag;
		}

	}
}
