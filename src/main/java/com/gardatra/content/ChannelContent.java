/*
 * Holds one channel's id, two names, type, logo and live flag, on top of the inherited status
 * fields.
 */
package com.gardatra.content;

public class ChannelContent extends BaseContent {
	private String id = "";
	private String channel_enname = "";
	private String channel_name = "";
	private String channel_type = "";
	private String channel_logo = "";
	/**
	 * Primitive, so it cannot be null and defaults to false.
	 */
	private boolean live = false;
	
	/**
	 * Each string getter in this class maps a null field to an empty string, so a value set to
	 * null still reads back as an empty string.
	 */
	public String getId() {
		return id == null?"":id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChannel_enname() {
		return channel_enname == null?"":channel_enname;
	}

	public void setChannel_enname(String channel_enname) {
		this.channel_enname = channel_enname;
	}

	public String getChannel_name() {
		return channel_name == null?"":channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getChannel_type() {
		return channel_type == null?"":channel_type;
	}

	public void setChannel_type(String channel_type) {
		this.channel_type = channel_type;
	}

	public String getChannel_logo() {
		return channel_logo == null?"":channel_logo;
	}

	public void setChannel_logo(String channel_logo) {
		this.channel_logo = channel_logo;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

}
