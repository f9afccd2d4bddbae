/*
 * Holds a list of music items, each with a title, an author and a file URL, all "" until set. The
 * list starts empty rather than null, so callers can loop over it at once, and setData replaces it
 * with the caller's own list.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class MusicListContent extends BaseContent {
	private ArrayList<MusicItemContent> data = new ArrayList<MusicItemContent>();

	public ArrayList<MusicItemContent> getData() {
		return data;
	}

	public void setData(ArrayList<MusicItemContent> data) {
		this.data = data;
	}

	public static class MusicItemContent {
		private String title = "";
		private String author = "";
		private String file_url = "";

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getFile_url() {
			return file_url;
		}

		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}
	}
}
