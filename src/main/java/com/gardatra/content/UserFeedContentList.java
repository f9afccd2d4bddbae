/*
 * Carries a FeedContent list as data; it starts empty and setData replaces it, null included.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class UserFeedContentList extends BaseContent {
	private ArrayList<FeedContent> data = new ArrayList<FeedContent>();

	public ArrayList<FeedContent> getData() {
		return data;
	}

	public void setData(ArrayList<FeedContent> data) {
		this.data = data;
	}
}
