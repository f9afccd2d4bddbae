/*
 * Models the details of a video as the data of a BaseContent response. VideoInfoWrapper holds the
 * descriptive fields as strings, plus two lists: phone_videos of VideoSourceItem and big_screen of
 * BigScreenItem. Both item types implement Cloneable and override clone to return a shallow field
 * copy, so a caller can copy an entry before changing it. Flag-like values such as show_web,
 * get_web and show_app are kept as strings, defaulting to "false" or "true".
 */
package com.gardatra.content;

import java.util.ArrayList;

public class VideoInfoContent extends BaseContent {
	/**
	 * Getters differ in null handling: getSite returns "" for null, while getVideo_swf_id returns
	 * the field as is.
	 */
	public static class BigScreenItem implements Cloneable {
		private String site = "";
		private String video_swf_id = "";

		/**
		 * Explicit no-argument constructor; fields keep their "" defaults.
		 */
		public BigScreenItem() {

		}

		public String getSite() {
			return site == null ? "" : site;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public String getVideo_swf_id() {
			return video_swf_id;
		}

		public void setVideo_swf_id(String video_swf_id) {
			this.video_swf_id = video_swf_id;
		}

		/**
		 * Object.clone copies both fields into a new instance. Because the class implements
		 * Cloneable, the exception is not expected; if it does occur, the message is printed and
		 * null is returned, so a caller that dereferences the copy would then fail.
		 */
		@Override
		public Object clone() {
			BigScreenItem dsi = null;
			try {
				dsi = (BigScreenItem) super.clone();
			} catch (CloneNotSupportedException e) {
				System.out.println(e.toString());
			}
			return dsi;
		}
	}

	/**
	 * One playable source for a video; every String getter except getShow_web and getGet_web maps
	 * null to "".
	 */
	public static class VideoSourceItem implements Cloneable {
		private String site = "";
		private String from_url = "";
		/**
		 * show_web and get_web hold text flags, starting as the string "false" rather than a
		 * boolean.
		 */
		private String show_web = "false";
		private String get_web = "false";
		private String video_url = "";
		private String video_url_h = "";
		private String video_url_s = "";
		private int video_type = 0;

		public String getSite() {
			return site == null ? "" : site;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public String getVideo_url() {
			return video_url == null ? "" : video_url;
		}

		public void setVideo_url(String video_url) {
			this.video_url = video_url;
		}

		public String getVideo_url_h() {
			return video_url_h == null ? "" : video_url_h;
		}

		public void setVideo_url_h(String video_url_h) {
			this.video_url_h = video_url_h;
		}

		public String getVideo_url_s() {
			return video_url_s == null ? "" : video_url_s;
		}

		public void setVideo_url_s(String video_url_s) {
			this.video_url_s = video_url_s;
		}

		public String getFrom_url() {
			return from_url == null ? "" : from_url;
		}

		public void setFrom_url(String from_url) {
			this.from_url = from_url;
		}

		public String getShow_web() {
			return show_web;
		}

		public void setShow_web(String show_web) {
			this.show_web = show_web;
		}

		public String getGet_web() {
			return get_web;
		}

		public void setGet_web(String get_web) {
			this.get_web = get_web;
		}

		public void setVideo_type(int video_type) {
			this.video_type = video_type;
		}

		public int getVideo_type() {
			return video_type;
		}

		/**
		 * Shallow copy as in BigScreenItem; the copy's Strings and int stay independent once
		 * reassigned, since String is immutable. On CloneNotSupportedException it prints the
		 * message and returns null.
		 */
		@Override
		public Object clone() {
			VideoSourceItem dsi = null;
			try {
				dsi = (VideoSourceItem) super.clone();
			} catch (CloneNotSupportedException e) {
				System.out.println(e.toString());
			}
			return dsi;
		}
	}

	/**
	 * Per-video detail record; none of its getters guard null, so each returns exactly what was
	 * last set.
	 */
	public static class VideoInfoWrapper {

		private String list_enname = "";
		private String title = "";
		private String from_url = "";
		private String pic_url = "";
		private String item_id = "";
		private String id = "";
		private String program_name = "";
		private String program_id = "";
		private String youku_still = ""; // 优酷视频截图
		private String list_name = "";
		private String sub_enname = "";
		private String list_id = "";
		private String video_url = "";
		private String from_site = "";
		private String is_voter = "";
		private String weibo = "";
		private String tail = "";
		private String item_url = "";
		private String show_web = "false";
		private String get_web = "false";
		/**
		 * prev and next are strings defaulting to ""; nothing here resolves them to other videos.
		 */
		private String prev = "";
		private String next = "";
		private String video_source = "";
		private String have_event = ""; // 是否有活动
		private String event_id = ""; // 活动ID
		/**
		 * Kept as an int, the only numeric field here, defaulting to 0.
		 */
		private int coin_canget = 0;
		/**
		 * Defaults to the string "true", unlike show_web and get_web, which default to "false".
		 */
		private String show_app = "true";
		/**
		 * Both lists start null, unlike the string fields, so callers must check getPhone_videos
		 * and getBig_screen for null before iterating.
		 */
		private ArrayList<VideoSourceItem> phone_videos;
		private ArrayList<BigScreenItem> big_screen;

		public String getList_enname() {
			return list_enname;
		}

		public void setList_enname(String list_enname) {
			this.list_enname = list_enname;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getFrom_url() {
			return from_url;
		}

		public void setFrom_url(String from_url) {
			this.from_url = from_url;
		}

		public String getPic_url() {
			return pic_url;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		public String getItem_id() {
			return item_id;
		}

		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}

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

		public String getList_name() {
			return list_name;
		}

		public void setList_name(String list_name) {
			this.list_name = list_name;
		}

		public String getSub_enname() {
			return sub_enname;
		}

		public void setSub_enname(String sub_enname) {
			this.sub_enname = sub_enname;
		}

		public String getList_id() {
			return list_id;
		}

		public void setList_id(String list_id) {
			this.list_id = list_id;
		}

		public String getVideo_url() {
			return video_url;
		}

		public void setVideo_url(String video_url) {
			this.video_url = video_url;
		}

		public String getFrom_site() {
			return from_site;
		}

		public void setFrom_site(String from_site) {
			this.from_site = from_site;
		}

		public String getIs_voter() {
			return is_voter;
		}

		public void setIs_voter(String is_voter) {
			this.is_voter = is_voter;
		}

		public String getWeibo() {
			return weibo;
		}

		public void setWeibo(String weibo) {
			this.weibo = weibo;
		}

		public String getTail() {
			return tail;
		}

		public void setTail(String tail) {
			this.tail = tail;
		}

		public String getItem_url() {
			return item_url;
		}

		public void setItem_url(String item_url) {
			this.item_url = item_url;
		}

		public String getPrev() {
			return prev;
		}

		public void setPrev(String prev) {
			this.prev = prev;
		}

		public String getNext() {
			return next;
		}

		public void setNext(String next) {
			this.next = next;
		}

		public void setShow_web(String show_web) {
			this.show_web = show_web;
		}

		public String getShow_web() {
			return show_web;
		}

		public void setGet_web(String get_web) {
			this.get_web = get_web;
		}

		public String getGet_web() {
			return get_web;
		}

		public void setVideo_source(String video_source) {
			this.video_source = video_source;
		}

		public String getVideo_source() {
			return video_source;
		}

		/**
		 * Stores the caller's list reference directly, so later changes to that list show through
		 * getPhone_videos.
		 */
		public void setPhone_videos(ArrayList<VideoSourceItem> phone_videos) {
			this.phone_videos = phone_videos;
		}

		/**
		 * Returns the stored list itself, not a copy, so callers can modify it in place.
		 */
		public ArrayList<VideoSourceItem> getPhone_videos() {
			return phone_videos;
		}

		public void setBig_screen(ArrayList<BigScreenItem> big_screen) {
			this.big_screen = big_screen;
		}

		/**
		 * Returns the live list, or null if none was set.
		 */
		public ArrayList<BigScreenItem> getBig_screen() {
			return big_screen;
		}

		public String getYouku_still() {
			return youku_still;
		}

		public void setYouku_still(String youku_still) {
			this.youku_still = youku_still;
		}

		public String getHave_event() {
			return have_event;
		}

		public void setHave_event(String have_event) {
			this.have_event = have_event;
		}

		public void setEvent_id(String event_id) {
			this.event_id = event_id;
		}

		public String getEvent_id() {
			return event_id;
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
	 * Null until setData is called; getData returns whatever was stored.
	 */
	private VideoInfoWrapper data = null;

	/**
	 * Replaces the wrapper outright; passing null clears it.
	 */
	public void setData(VideoInfoWrapper vcw) {
		data = vcw;
	}

	public VideoInfoWrapper getData() {
		return data;
	}
}
