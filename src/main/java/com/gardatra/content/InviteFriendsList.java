/*
 * Holds a list of FriendContent that starts empty, so getData is non-null until setData(null) is
 * called.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class InviteFriendsList extends BaseContent {
	private ArrayList<FriendContent> data = new ArrayList<FriendContent>();

	public ArrayList<FriendContent> getData() {
		return data;
	}

	public void setData(ArrayList<FriendContent> data) {
		this.data = data;
	}

}
