package com.gardatra.content;

import java.util.ArrayList;

public class RecentActiveFriendsList extends BaseContent {
	private ArrayList<RecentFriendContent> data = new ArrayList<RecentFriendContent>();
	private FriendsOtherContent other_data = null;

	public ArrayList<RecentFriendContent> getData() {
		return data;
	}

	public void setData(ArrayList<RecentFriendContent> data) {
		this.data = data;
	}

	public FriendsOtherContent getOther_data() {
		return other_data;
	}

	public void setOther_data(FriendsOtherContent other_data) {
		this.other_data = other_data;
	}

	/**
	 * The latest chat message with a friend; it has the keys of a chat message.
	 */
	public static class RecentFriendContent extends P2PChatContentList.ChatContent {
	}
}
