/*
 * Carries a list of FriendContent entries plus one FriendsOtherContent object, on top of the
 * inherited status fields.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class AttentionMeFriendsList extends BaseContent {
	/**
	 * Starts as an empty list rather than null; setData replaces the list reference itself.
	 */
	private ArrayList<FriendContent> data = new ArrayList<FriendContent>();

	public ArrayList<FriendContent> getData() {
		return data;
	}

	public void setData(ArrayList<FriendContent> data) {
		this.data = data;
	}
	
	private FriendsOtherContent other_data = null;

	public FriendsOtherContent getOther_data() {
		return other_data;
	}

	public void setOther_data(FriendsOtherContent other_data) {
		this.other_data = other_data;
	}
}
