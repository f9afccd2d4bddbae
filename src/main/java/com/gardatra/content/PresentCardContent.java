/*
 * Wraps a single card record in data, which stays null until it is set. The record mixes strings
 * with a boolean flag and two float times, defaulting to "", false and 0 respectively.
 */
package com.gardatra.content;

public class PresentCardContent extends BaseContent{
	private DataWrapper data;

	public void setData(DataWrapper data) {
		this.data = data;
	}

	public DataWrapper getData() {
		return data;
	}
	
	public static class DataWrapper{
		private String card_id = "";
		private String card_num = "";
		private String card_logo = "";
		private String card_memo = "";
		/**
		 * A primitive boolean, so it can never be null and reads false until it is set. Its getter
		 * is named isIs_new.
		 */
		private boolean is_new = false;
		private String event_id = "";
		private String prize_token = "";
		/**
		 * A float stores whole numbers exactly only up to 16,777,216. Above that, neighbouring
		 * values are 2 or more apart, so large times may read back rounded.
		 */
		private float card_start_time = 0;
		private float card_end_time = 0;
		private String card_name = "";
		
		public String getCard_id() {
			return card_id;
		}
		public void setCard_id(String card_id) {
			this.card_id = card_id;
		}
		public String getCard_num() {
			return card_num;
		}
		public void setCard_num(String card_num) {
			this.card_num = card_num;
		}
		public String getCard_logo() {
			return card_logo;
		}
		public void setCard_logo(String card_logo) {
			this.card_logo = card_logo;
		}
		public String getCard_memo() {
			return card_memo;
		}
		public void setCard_memo(String card_memo) {
			this.card_memo = card_memo;
		}
		public boolean isIs_new() {
			return is_new;
		}
		public void setIs_new(boolean is_new) {
			this.is_new = is_new;
		}
		public String getEvent_id() {
			return event_id;
		}
		public void setEvent_id(String event_id) {
			this.event_id = event_id;
		}
		public void setPrize_token(String prize_token) {
			this.prize_token = prize_token;
		}
		public String getPrize_token() {
			return prize_token;
		}
		public float getCard_start_time() {
			return card_start_time;
		}
		public void setCard_start_time(float card_start_time) {
			this.card_start_time = card_start_time;
		}
		public float getCard_end_time() {
			return card_end_time;
		}
		public void setCard_end_time(float card_end_time) {
			this.card_end_time = card_end_time;
		}
		public void setCard_name(String card_name) {
			this.card_name = card_name;
		}
		public String getCard_name() {
			return card_name;
		}
	}
}
