/*
 * Wraps a list of JuJiItemContent entries in a JuJiDataWrapper, each entry holding a list name, a
 * title and an item id as text. Both data and videos start null, so the chain
 * getData().getVideos() needs a null check at each step.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class JuJiListContent extends BaseContent {
	private JuJiDataWrapper data = null;

	public void setData(JuJiDataWrapper data) {
		this.data = data;
	}

	public JuJiDataWrapper getData() {
		return data;
	}

	public static class JuJiDataWrapper {
		private ArrayList<JuJiItemContent> videos = null;

		public ArrayList<JuJiItemContent> getVideos() {
			return videos;
		}

		public void setVideos(ArrayList<JuJiItemContent> videos) {
			this.videos = videos;
		}
	}

	public static class JuJiItemContent {

		private String list_enname = "";
		private String title = "";
		private String item_id = "";

		public String getList_enname() {
			return list_enname;
		}

		public void setList_enname(String list_enname) {
			this.list_enname = list_enname;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getItem_id() {
			return item_id;
		}

		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}
	}
}
