/*
 * Pairs paging counts with a list of music items. Neither field has an initializer, so both are
 * null until their setters are called.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class OnlineMusicContent extends BaseContent{
	private PageInfo pages;
	private ArrayList<MusicListContent.MusicItemContent> song_list;
	
	public static class PageInfo {
		/**
		 * Both counts start at 0 until their setters are called.
		 */
		private int total = 0;
		private int rn_num = 0;
		
		public int getTotal() {
			return total;
		}
		public void setTotal(int total) {
			this.total = total;
		}
		public int getRn_num() {
			return rn_num;
		}
		public void setRn_num(int rn_num) {
			this.rn_num = rn_num;
		}
	}

	public void setPages(PageInfo pages) {
		this.pages = pages;
	}

	public PageInfo getPages() {
		return pages;
	}

	public void setSong_list(ArrayList<MusicListContent.MusicItemContent> song_list) {
		this.song_list = song_list;
	}

	public ArrayList<MusicListContent.MusicItemContent> getSong_list() {
		return song_list;
	}

}
