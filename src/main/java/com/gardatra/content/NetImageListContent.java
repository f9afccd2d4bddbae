/*
 * Holds image search results as a list of NetImageContent entries. The list starts empty and
 * setData swaps in the caller's list by reference.
 */
package com.gardatra.content;

import java.util.ArrayList;

/**
 * Image search reply; its keys are the image service's own, and it does not extend BaseContent.
 */
public class NetImageListContent {
	private ArrayList<NetImageContent> data = new ArrayList<NetImageContent>();

	public ArrayList<NetImageContent> getData() {
		return data;
	}

	public void setData(ArrayList<NetImageContent> data) {
		this.data = data;
	}

	/**
	 * One search hit. objURL, hoverURL and largeTnImageUrl are separate strings, each "" until
	 * set.
	 */
	public static class NetImageContent {
		private String objURL = "";
		private String hoverURL = "";
		private String largeTnImageUrl = "";
		/**
		 * width and height are ints that start at 0, so an entry whose size was never set reports
		 * 0 by 0. A caller dividing width by height must guard against that zero.
		 */
		private int width = 0;
		private int height = 0;

		public String getObjURL() {
			return objURL;
		}

		public void setObjURL(String objURL) {
			this.objURL = objURL;
		}

		public String getHoverURL() {
			return hoverURL;
		}

		public void setHoverURL(String hoverURL) {
			this.hoverURL = hoverURL;
		}

		public String getLargeTnImageUrl() {
			return largeTnImageUrl;
		}

		public void setLargeTnImageUrl(String largeTnImageUrl) {
			this.largeTnImageUrl = largeTnImageUrl;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}
	}
}
