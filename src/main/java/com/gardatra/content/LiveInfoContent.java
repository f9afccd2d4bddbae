/*
 * Carries the details of one live channel. LiveInfoWrapper holds channel naming, stream addresses,
 * the current program, prev and next links and display flags, plus two lists whose element types
 * come from VideoInfoContent. Every accessor only reads or writes its own field, so nothing
 * derives one value from another. Flags are kept as text rather than booleans, and defaults vary
 * by field, so callers must compare strings and check the two lists for null.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class LiveInfoContent extends BaseContent {
	/**
	 * Starts null, so getData returns null until setData is called.
	 */
	private LiveInfoWrapper data = null;

	public void setData(LiveInfoWrapper data){
		this.data = data;
	}

	public LiveInfoWrapper getData() {
		return data;
	}

    public static class LiveInfoWrapper {
        /**
         * The two lists have no initializer and are therefore null until set, unlike the string
         * fields, which start as "".
         */
        private ArrayList<VideoInfoContent.VideoSourceItem> phone_videos;
        private ArrayList<VideoInfoContent.BigScreenItem> big_screen;

        private String id = "";
        private String channel_enname = "";
        private String channel_name = "";
        private String channel_logo = "";
        /**
         * ios_live and ios_video_url are stored apart from live and video_url; each setter updates
         * only its own field, so a caller must fill both sets where it needs both.
         */
        private String ios_live = "";
        private String ios_video_url = "";
        private String live = "";
        private String video_source = "";
        private String video_swf_id = "";
        private String video_url = "";
        private String program_name = "";
        private String program_id = "";
        private String pic_large_url = "";
        /**
         * show_web and get_web default to the text "false", while show_app defaults to "true".
         * These are Strings, so test them with equals("true") or Boolean.parseBoolean, not ==.
         */
        private String show_web = "false";
        private String get_web = "false";
        private String live_site = "";
        /**
         * The only numeric field; an int that reads 0 until setCoin_canget is called.
         */
        private int    coin_canget  = 0;
        /**
         * prev and next default to "", so an empty string, not null, is what a caller sees when no
         * neighbour was set.
         */
        private String prev = "";
        private String next = "";
        private String sub_enname = "";
        /**
         * Defaults to "true", so a record whose show_app was never set reads back "true".
         */
        private String show_app = "true";
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getChannel_enname() {
            return channel_enname;
        }

        public void setChannel_enname(String channel_enname) {
            this.channel_enname = channel_enname;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }

        public String getIos_live() {
            return ios_live;
        }

        public void setIos_live(String ios_live) {
            this.ios_live = ios_live;
        }

        public String getIos_video_url() {
            return ios_video_url;
        }

        public void setIos_video_url(String ios_video_url) {
            this.ios_video_url = ios_video_url;
        }

        public String getLive() {
            return live;
        }

        public void setLive(String live) {
            this.live = live;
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

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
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

        public String getPic_large_url() {
            return pic_large_url;
        }

        public void setPic_large_url(String pic_large_url) {
            this.pic_large_url = pic_large_url;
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

        public void setLive_site(String live_site) {
            this.live_site = live_site;
        }

        public String getLive_site() {
            return live_site;
        }

        /**
         * Stores the caller's list by reference, and getPhone_videos returns that same object.
         */
        public void setPhone_videos(ArrayList<VideoInfoContent.VideoSourceItem> phone_videos) {
            this.phone_videos = phone_videos;
        }

        public ArrayList<VideoInfoContent.VideoSourceItem> getPhone_videos() {
            return phone_videos;
        }

        /**
         * Like setPhone_videos, keeps the given list object; passing null restores the unset
         * state.
         */
        public void setBig_screen(ArrayList<VideoInfoContent.BigScreenItem> big_screen) {
            this.big_screen = big_screen;
        }

        public ArrayList<VideoInfoContent.BigScreenItem> getBig_screen() {
            return big_screen;
        }

        public String getChannel_logo() {
            return channel_logo;
        }

        public void setChannel_logo(String channel_logo) {
            this.channel_logo = channel_logo;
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

        public void setPrev(String prev) {
            this.prev = prev;
        }

        public String getPrev() {
            return prev;
        }

        public void setNext(String next) {
            this.next = next;
        }

        public String getNext() {
            return next;
        }

        public void setSub_enname(String sub_enname) {
            this.sub_enname = sub_enname;
        }

        public String getSub_enname() {
            return sub_enname;
        }

    }
}
