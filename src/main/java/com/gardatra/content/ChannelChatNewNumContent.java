/*
 * Carries a payload of two count strings, the program now playing and a list of notice messages,
 * beside the inherited status fields.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ChannelChatNewNumContent extends BaseContent {
	public static class NewNumContent {
		/**
		 * Counts are kept as strings and start empty, so any caller needing numbers has to parse
		 * them.
		 */
		private String countAll = "";
		
		private String countMine = "";
		private ProgramPlayContent playing_programe = null;
		/**
		 * Starts as an empty list, while playing_programe starts null.
		 */
		private ArrayList<ChannelChatContentList.ChatContent> notices = new ArrayList<ChannelChatContentList.ChatContent>();
		
		public String getCountAll() {
			return countAll;
		}
		public void setCountAll(String countAll) {
			this.countAll = countAll;
		}
		public String getCountMine() {
			return countMine;
		}
		public void setCountMine(String countMine) {
			this.countMine = countMine;
		}
		public ArrayList<ChannelChatContentList.ChatContent> getNotices() {
			return notices;
		}
		public void setNotices(ArrayList<ChannelChatContentList.ChatContent> notices) {
			this.notices = notices;
		}
		public ProgramPlayContent getPlaying_programe() {
			return playing_programe;
		}
		public void setPlaying_programe(ProgramPlayContent playing_programe) {
			this.playing_programe = playing_programe;
		}
		
		
	}
	
	public NewNumContent getData() {
		return data;
	}

	public void setData(NewNumContent data) {
		this.data = data;
	}

	/**
	 * Declared after its accessors and given no initializer, so it is null until setData runs.
	 */
	private NewNumContent data;
}
