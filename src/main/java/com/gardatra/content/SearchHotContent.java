/*
 * Carries hot search words as plain strings in a list that starts empty, not null.
 */
package com.gardatra.content;

import java.util.ArrayList;

/**
 * The hot search words.
 */
public class SearchHotContent extends BaseContent {
	private ArrayList<String> data = new ArrayList<String>();

	public ArrayList<String> getData() {
		return data;
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
	}
}
