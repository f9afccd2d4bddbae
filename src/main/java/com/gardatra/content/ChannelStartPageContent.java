/*
 * Holds a channel's start page. A DataWrapper, reached through getData, groups the viewer list,
 * the programme list, an optional banner and a live flag. Each list starts empty and each object
 * reference starts null. A reader can loop over the lists at once, but must check getData and
 * getBanner for null first. Setters store the reference they are given, so a list passed in is
 * shared with the caller, not copied.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ChannelStartPageContent extends BaseContent {
	/**
	 * Null until setData is called.
	 */
	private DataWrapper data = null;

	public DataWrapper getData() {
		return data;
	}

	public void setData(DataWrapper data) {
		this.data = data;
	}

	/**
	 * Groups what the start page shows; live stays false unless setLive(true) is called.
	 */
	public static class DataWrapper {
		private ArrayList<ViewersData> viewers = new ArrayList<ViewersData>();
		private ArrayList<ProgramPlayWapper> programe_list = new ArrayList<ProgramPlayWapper>();
		/**
		 * Null until setBanner is called, so readers check it before reading the capture, today or
		 * favor.
		 */
		private ChannelBanner banner = null;
		private boolean live = false;

		public ArrayList<ViewersData> getViewers() {
			return viewers;
		}

		public void setViewers(ArrayList<ViewersData> viewers) {
			this.viewers = viewers;
		}

		public ArrayList<ProgramPlayWapper> getPrograme_list() {
			return programe_list;
		}

		public void setPrograme_list(ArrayList<ProgramPlayWapper> programe_list) {
			this.programe_list = programe_list;
		}

		public ChannelBanner getBanner() {
			return banner;
		}

		public void setBanner(ChannelBanner banner) {
			this.banner = banner;
		}

		public boolean isLive() {
			return live;
		}

		public void setLive(boolean live) {
			this.live = live;
		}
	}

	/**
	 * The channel's banner: a screen capture string, a today string and an optional favourite
	 * entry, where both strings start as "".
	 */
	public static class ChannelBanner {
		private String screen_capture = "";
		private String today = "";
		/**
		 * Null when the channel is not a favourite of the user.
		 */
		private ChannelFavor favor = null;

		public String getScreen_capture() {
			return screen_capture;
		}

		public void setScreen_capture(String screen_capture) {
			this.screen_capture = screen_capture;
		}

		public String getToday() {
			return today;
		}

		public void setToday(String today) {
			this.today = today;
		}

		public ChannelFavor getFavor() {
			return favor;
		}

		public void setFavor(ChannelFavor favor) {
			this.favor = favor;
		}
	}

	/**
	 * Id and name of the channel set the favourite belongs to, both "" until set.
	 */
	public static class ChannelFavor {
		private String channel_setid = "";
		private String channel_setname = "";

		public String getChannel_setid() {
			return channel_setid;
		}

		public void setChannel_setid(String channel_setid) {
			this.channel_setid = channel_setid;
		}

		public String getChannel_setname() {
			return channel_setname;
		}

		public void setChannel_setname(String channel_setname) {
			this.channel_setname = channel_setname;
		}
	}

	/**
	 * Wraps one ProgramPlayContent per entry of programe_list; programPlay starts null, so each
	 * entry needs its own null check.
	 */
	public static class ProgramPlayWapper {
		private ProgramPlayContent programPlay = null;

		public ProgramPlayContent getProgramPlay() {
			return programPlay;
		}

		public void setProgramPlay(ProgramPlayContent programPlay) {
			this.programPlay = programPlay;
		}
	}

	/**
	 * A viewer has the same keys as a room member (user_id, avatar, nickname, is_friend).
	 */
	public static class ViewersData extends RoomInfoContent.Member {
	}
}
