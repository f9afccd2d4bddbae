/*
 * Holds the channel hall background reply: one background object with start and end dates, three
 * picture fields, and pic_now, each read and written through plain getters and setters.
 */
package com.gardatra.content;

public class ChannelHallBackGroundContent extends BaseContent {
	/**
	 * Starts null, so getData returns null until setData stores a value.
	 */
	private BackGroundContent data = null;

	public BackGroundContent getData() {
		return data;
	}

	public void setData(BackGroundContent data) {
		this.data = data;
	}

	/**
	 * Background pictures in three sizes and the dates they are shown between.
	 * pic_now is the local path of the picture that is shown.
	 */
	public static class BackGroundContent {
		/**
		 * Every field starts as an empty string, so each getter returns "" rather than null until
		 * its setter is called.
		 */
		private String start_date = "";
		private String end_date = "";
		private String pic_s = "";
		private String pic_m = "";
		private String pic_h = "";
		private String pic_now = "";

		public String getStart_date() {
			return start_date;
		}

		public void setStart_date(String start_date) {
			this.start_date = start_date;
		}

		public String getEnd_date() {
			return end_date;
		}

		public void setEnd_date(String end_date) {
			this.end_date = end_date;
		}

		public String getPic_s() {
			return pic_s;
		}

		public void setPic_s(String pic_s) {
			this.pic_s = pic_s;
		}

		public String getPic_m() {
			return pic_m;
		}

		public void setPic_m(String pic_m) {
			this.pic_m = pic_m;
		}

		public String getPic_h() {
			return pic_h;
		}

		public void setPic_h(String pic_h) {
			this.pic_h = pic_h;
		}

		public String getPic_now() {
			return pic_now;
		}

		public void setPic_now(String pic_now) {
			this.pic_now = pic_now;
		}
	}
}
