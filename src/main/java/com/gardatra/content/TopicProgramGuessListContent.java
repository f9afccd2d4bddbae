/*
 * Holds a list of GuessItemContent entries that starts empty and can be replaced, or set to null,
 * through setData.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class TopicProgramGuessListContent extends BaseContent {
	private ArrayList<GuessItemContent> data = new ArrayList<GuessItemContent>();

	public ArrayList<GuessItemContent> getData() {
		return data;
	}

	public void setData(ArrayList<GuessItemContent> data) {
		this.data = data;
	}
}
