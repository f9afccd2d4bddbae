/*
 * Wraps a CountsContent of four count values, each kept as a string defaulting to "", as the data
 * of a BaseContent response.
 */
package com.gardatra.content;

public class UserCountsContent extends BaseContent {

	public static class CountsContent {
		private String coin_count = "";
		private String event_count = "";
		private String fav_count = "";
		private String notice_count = "";
		/**
		 * Getters return the field unchanged, so a null given to a setter comes back as null.
		 */
		public String getCoin_count() {
			return coin_count;
		}
		public void setCoin_count(String coin_count) {
			this.coin_count = coin_count;
		}
		public String getEvent_count() {
			return event_count;
		}
		public void setEvent_count(String event_count) {
			this.event_count = event_count;
		}
		public String getFav_count() {
			return fav_count;
		}
		public void setFav_count(String fav_count) {
			this.fav_count = fav_count;
		}
		public String getNotice_count() {
			return notice_count;
		}
		public void setNotice_count(String notice_count) {
			this.notice_count = notice_count;
		}
		
	}
	
	/**
	 * Null until setData is called.
	 */
	private CountsContent data;
	
	public CountsContent getData() {
		return data;
	}

	public void setData(CountsContent data) {
		this.data = data;
	}

}
