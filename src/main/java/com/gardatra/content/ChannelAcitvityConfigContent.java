/*
 * Carries one channel configuration record of eleven string fields, such as tab labels with their
 * URLs, a text color and a picture, beside the inherited status fields.
 */
package com.gardatra.content;

public class ChannelAcitvityConfigContent extends BaseContent{
	/**
	 * Plain holder whose accessors read and write the fields directly, with no conversion or
	 * checks.
	 */
	public static class ChannelConfigContent {
		
		/**
		 * All fields start as empty strings, but the setters store null unchanged, so a getter can
		 * return null after a null was set.
		 */
		private String id = "";
		private String channel_id = "";
		private String text_color = "";
		private String tab1 = "";
		private String tab1_url= "";
		private String tab2 = "";
		private String tab2_url = "";
		private String created = "";
		private String content = "";
		private String pic = "";
		private String cloud_screen_capture = "";
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getChannel_id() {
			return channel_id;
		}
		public void setChannel_id(String channelId) {
			channel_id = channelId;
		}
		public String getText_color() {
			return text_color;
		}
		public void setText_color(String textColor) {
			text_color = textColor;
		}
		public String getTab1() {
			return tab1;
		}
		public void setTab1(String tab1) {
			this.tab1 = tab1;
		}
		public String getTab1_url() {
			return tab1_url;
		}
		public void setTab1_url(String tab1Url) {
			tab1_url = tab1Url;
		}
		public String getTab2() {
			return tab2;
		}
		public void setTab2(String tab2) {
			this.tab2 = tab2;
		}
		public String getTab2_url() {
			return tab2_url;
		}
		public void setTab2_url(String tab2Url) {
			tab2_url = tab2Url;
		}
		public String getCreated() {
			return created;
		}
		public void setCreated(String created) {
			this.created = created;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public void setCloud_screen_capture(String cloudScreenCapture) {
			cloud_screen_capture = cloudScreenCapture;
		}
		public String getCloud_screen_capture() {
			return cloud_screen_capture;
		}
		
	}
	
	/**
	 * Stays null until setData is called, so callers must check it before reading any
	 * configuration field.
	 */
	private ChannelConfigContent data = null;

	/**
	 * @return the data
	 */
	public ChannelConfigContent getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(ChannelConfigContent data) {
		this.data = data;
	}
}
