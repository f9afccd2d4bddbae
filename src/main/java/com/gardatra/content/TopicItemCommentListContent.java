/*
 * Holds a list of TopicItemCommentContent that starts empty; setData may swap in any list,
 * including null.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class TopicItemCommentListContent extends BaseContent {
	private ArrayList<TopicItemCommentContent> data = new ArrayList<TopicItemCommentContent>();

	public ArrayList<TopicItemCommentContent> getData() {
		return data;
	}

	public void setData(ArrayList<TopicItemCommentContent> data) {
		this.data = data;
	}

}
