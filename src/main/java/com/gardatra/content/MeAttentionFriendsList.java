/*
 * Pairs a list of FriendContent, created empty, with a FriendsOtherContent that starts null. On a
 * fresh instance getOther_data needs a null check while getData does not.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class MeAttentionFriendsList extends BaseContent{
	private ArrayList<FriendContent> data = new ArrayList<FriendContent>();
	private FriendsOtherContent other_data=null;

	public ArrayList<FriendContent> getData() {
		return data;
	}

	public void setData(ArrayList<FriendContent> data) {
		this.data = data;
	}

	public FriendsOtherContent getOther_data() {
		return other_data;
	}

	public void setOther_data(FriendsOtherContent other_data) {
		this.other_data = other_data;
	}
}
