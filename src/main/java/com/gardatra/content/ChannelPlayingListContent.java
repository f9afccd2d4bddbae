/*
 * Carries a list of channels, each with its name, set id, set name, live flag and the program now
 * playing on it. The outer list holds ChannelPlayingWrapper entries, and each of them may point to
 * one PlayingContent holding program and episode ids and a percent string.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ChannelPlayingListContent extends BaseContent {
	public static class ChannelPlayingWrapper {
		public static class PlayingContent {
			private String id = "";
			private String program_name = "";
			private String program_id = "";
			private String program_episodes_id = "";
			private String percent = "";
			
			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			/**
			 * The only getter in this nested class that maps null to an empty string; the id
			 * getters and getPercent return null if null was set.
			 */
			public String getProgram_name() {
				return program_name == null?"":program_name;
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

			public String getProgram_episodes_id() {
				return program_episodes_id;
			}

			public void setProgram_episodes_id(String program_episodes_id) {
				this.program_episodes_id = program_episodes_id;
			}

			public String getPercent() {
				return percent;
			}

			public void setPercent(String percent) {
				this.percent = percent;
			}
			
		}
		
		private String id = "";
		private String channel_name = "";
		private String channel_setid = "";
		private String channel_setname = "";
		/**
		 * Boxed Boolean rather than boolean, so setLive(null) is stored and getLive returns null;
		 * unboxing that result into a boolean throws NullPointerException.
		 */
		private Boolean live = false;
		/**
		 * Null until setPlaying is called, so a channel can exist with nothing recorded as
		 * playing.
		 */
		private PlayingContent playing = null;
		public String getChannel_name() {
			return channel_name == null?"":channel_name;
		}
		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}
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
		public Boolean getLive() {
			return live;
		}
		public void setLive(Boolean live) {
			this.live = live;
		}
		public PlayingContent getPlaying() {
			return playing;
		}
		public void setPlaying(PlayingContent playing) {
			this.playing = playing;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getId() {
			return id;
		}
		
		
	}
	
	/**
	 * Null until setData runs, not an empty list.
	 */
	private ArrayList<ChannelPlayingWrapper> data = null;

	public void setData(ArrayList<ChannelPlayingWrapper> data) {
		this.data = data;
	}

	public ArrayList<ChannelPlayingWrapper> getData() {
		return data;
	}
	
}
