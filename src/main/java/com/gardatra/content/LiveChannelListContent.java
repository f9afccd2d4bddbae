/*
 * Groups live channels by channel type. Each LiveChannelWrapper carries an id, an order number, a
 * type name and a type code, plus the list of ChannelPlayingListContent.ChannelPlayingWrapper
 * entries for that type.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class LiveChannelListContent extends BaseContent {

	/**
	 * Starts null; getData returns null until setData is called.
	 */
	private ArrayList<LiveChannelWrapper> data = null;

	public void setData(ArrayList<LiveChannelWrapper> data) {
		this.data = data;
	}

	public ArrayList<LiveChannelWrapper> getData() {
		return data;
	}

	public static class LiveChannelWrapper {
		/**
		 * Reuses the element type from ChannelPlayingListContent, so a change to that class
		 * changes what this list holds. The list starts null, unlike the string fields below.
		 */
		private ArrayList<ChannelPlayingListContent.ChannelPlayingWrapper> live_channels = null;
		private String id = "";
		private String order_no = "";
		private String channel_type_name = "";
		private String channel_type = "";

		public ArrayList<ChannelPlayingListContent.ChannelPlayingWrapper> getLive_channels() {
			return live_channels;
		}

		public void setLive_channels(ArrayList<ChannelPlayingListContent.ChannelPlayingWrapper> live_channels) {
			this.live_channels = live_channels;
		}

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

		public String getChannel_type_name() {
			return channel_type_name;
		}

		public void setChannel_type_name(String channel_type_name) {
			this.channel_type_name = channel_type_name;
		}

		public String getChannel_type() {
			return channel_type;
		}

		public void setChannel_type(String channel_type) {
			this.channel_type = channel_type;
		}
	}
}
