/*
 * Holds a list of screen captures, each with an id, a picture address and a creation time kept as
 * text; the list starts empty rather than null, and setData replaces it by reference.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ScreenCapturesContentList extends BaseContent {
	private ArrayList<ScreenCapturesContent> data = new ArrayList<ScreenCapturesContent>();

	public ArrayList<ScreenCapturesContent> getData() {
		return data;
	}

	public void setData(ArrayList<ScreenCapturesContent> data) {
		this.data = data;
	}

	/**
	 * Every field starts as an empty string, so reading one before it is set gives "" and not
	 * null.
	 */
	public static class ScreenCapturesContent {
		private String id = "";
		private String pic_url = "";
		private String created_microtime = "";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPic_url() {
			return pic_url;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		public String getCreated_microtime() {
			return created_microtime;
		}

		public void setCreated_microtime(String created_microtime) {
			this.created_microtime = created_microtime;
		}
	}
}
