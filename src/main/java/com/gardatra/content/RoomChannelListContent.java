/*
 * Holds channels grouped by type. The top list holds RoomChannelListType groups, each with a type
 * name and its own list of RoomChannel entries. Both list levels start empty, so nested loops over
 * getData and getChannels need no null checks unless a setter was given null.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class RoomChannelListContent extends BaseContent {
	private ArrayList<RoomChannelListType> data = new ArrayList<RoomChannelListType>();

	public ArrayList<RoomChannelListType> getData() {
		return data;
	}

	public void setData(ArrayList<RoomChannelListType> data) {
		this.data = data;
	}

	/**
	 * One group of channels; type_name labels the group and is "" until set.
	 */
	public static class RoomChannelListType {
		private String type_name = "";
		private ArrayList<RoomChannel> channels = new ArrayList<RoomChannel>();

		public String getType_name() {
			return type_name;
		}

		public void setType_name(String type_name) {
			this.type_name = type_name;
		}

		public ArrayList<RoomChannel> getChannels() {
			return channels;
		}

		public void setChannels(ArrayList<RoomChannel> channels) {
			this.channels = channels;
		}
	}

	/**
	 * A channel a live room can show. live_site is "" when the
	 * channel has no live page of its own.
	 */
	public static class RoomChannel extends ChannelContent {
		private String live_site = "";

		public String getLive_site() {
			return live_site;
		}

		public void setLive_site(String live_site) {
			this.live_site = live_site;
		}
	}
}
