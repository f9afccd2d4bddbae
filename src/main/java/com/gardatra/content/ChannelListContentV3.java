/*
 * Carries a list of channel type and name pairs beside the inherited status fields.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ChannelListContentV3 extends BaseContent {
	public static class ChannelContentWrapper {
		private String channel_type = "";
		private String name = "";
		
		public void setChannel_type(String channel_type) {
			this.channel_type = channel_type;
		}
		public String getChannel_type() {
			return channel_type;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}
	
	/**
	 * Starts null rather than as an empty list, so callers must check it before iterating.
	 */
	private ArrayList<ChannelContentWrapper> data = null;

	public void setData(ArrayList<ChannelContentWrapper> data) {
		this.data = data;
	}

	public ArrayList<ChannelContentWrapper> getData() {
		return data;
	}
}
