/*
 * Holds one timeline reply: a list of statuses, each with its time, text, two picture addresses,
 * its author and, for a repost, the status it reposts. A status nests another SinaWeiboContent, so
 * a reader follows retweeted_status to reach the reposted text and pictures.
 */
package com.gardatra.content;

import java.util.ArrayList;

/**
 * Timeline reply of Sina Weibo; it does not extend BaseContent.
 */
public class SinaWeiboListContent {
	/**
	 * Starts empty, so a reply with no statuses iterates as zero items.
	 */
	private ArrayList<SinaWeiboContent> statuses = new ArrayList<SinaWeiboContent>();

	public ArrayList<SinaWeiboContent> getStatuses() {
		return statuses;
	}

	public void setStatuses(ArrayList<SinaWeiboContent> statuses) {
		this.statuses = statuses;
	}

	/**
	 * retweeted_status is null unless the status is a repost.
	 */
	public static class SinaWeiboContent {
		private String created_at = "";
		private String text = "";
		private String thumbnail_pic = "";
		private String bmiddle_pic = "";
		/**
		 * Unlike the text fields, this and user start as null, so callers check both before
		 * reading through them.
		 */
		private SinaWeiboContent retweeted_status = null;
		private SinaWeiboUserInfo user = null;

		public String getCreated_at() {
			return created_at;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getThumbnail_pic() {
			return thumbnail_pic;
		}

		public void setThumbnail_pic(String thumbnail_pic) {
			this.thumbnail_pic = thumbnail_pic;
		}

		public String getBmiddle_pic() {
			return bmiddle_pic;
		}

		public void setBmiddle_pic(String bmiddle_pic) {
			this.bmiddle_pic = bmiddle_pic;
		}

		public SinaWeiboContent getRetweeted_status() {
			return retweeted_status;
		}

		public void setRetweeted_status(SinaWeiboContent retweeted_status) {
			this.retweeted_status = retweeted_status;
		}

		public SinaWeiboUserInfo getUser() {
			return user;
		}

		public void setUser(SinaWeiboUserInfo user) {
			this.user = user;
		}
	}
}
