/*
 * Wraps one user's profile in a nested DataWrapper holding a nickname, a head picture, an
 * introduction, a location and three counts. Callers go through getData first, then read each
 * field of the wrapper, and every one of those fields starts as an empty string.
 */
package com.gardatra.content;

/**
 * User reply of Tencent Weibo; it does not extend BaseContent.
 */
public class TencentWeiboUserInfo {
	/**
	 * Null until setData is called.
	 */
	private DataWrapper data = null;

	/**
	 * Returns the stored reference itself, so changes made through it are seen by this object.
	 */
	public DataWrapper getData() {
		return data;
	}

	public void setData(DataWrapper data) {
		this.data = data;
	}

	public static class DataWrapper {
		private String nick = "";
		private String head = "";
		private String introduction = "";
		private String location = "";
		/**
		 * The three counts are strings, so numeric use needs parsing and a fallback for the empty
		 * default.
		 */
		private String tweetnum = "";
		private String fansnum = "";
		private String idolnum = "";

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public String getHead() {
			return head;
		}

		public void setHead(String head) {
			this.head = head;
		}

		public String getIntroduction() {
			return introduction;
		}

		public void setIntroduction(String introduction) {
			this.introduction = introduction;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getTweetnum() {
			return tweetnum;
		}

		public void setTweetnum(String tweetnum) {
			this.tweetnum = tweetnum;
		}

		public String getFansnum() {
			return fansnum;
		}

		public void setFansnum(String fansnum) {
			this.fansnum = fansnum;
		}

		public String getIdolnum() {
			return idolnum;
		}

		public void setIdolnum(String idolnum) {
			this.idolnum = idolnum;
		}
	}
}
