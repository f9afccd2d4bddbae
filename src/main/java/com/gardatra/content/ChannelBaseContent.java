/*
 * Describes a channel as an id, name, text color, type and live flag, and can hold further
 * channels of the same type to form a tree.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ChannelBaseContent extends BaseContent {
	private String _id = "";
	private String channel_name = "";
	private String text_color = "";
    private String channel_type = "";
    private boolean live = false;
    /**
     * Each entry can hold its own channels list, so the structure can nest to any depth; it starts
     * as an empty list.
     */
    private ArrayList<ChannelBaseContent> channels = new ArrayList<ChannelBaseContent>();

    public String getId() {
    	return _id;
    }
    
    public void setId(String s) {
    	_id = s;
    }
	
	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
	public String getChannel_name() {
		return channel_name;
	}
	public void setText_color(String text_color) {
		this.text_color = text_color;
	}
	public String getText_color() {
		return text_color;
	}
	
	public void setChannel_type(String channel_type) {
		this.channel_type = channel_type;
	}
	public String getChannel_type() {
		return channel_type;
	}
	/**
	 * Stores the given list reference directly, so later changes to that list show up here, and a
	 * null argument makes getChannels return null.
	 */
	public void setChannels(ArrayList<ChannelBaseContent> channels) {
		this.channels = channels;
	}
	public ArrayList<ChannelBaseContent> getChannels() {
		return channels;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public boolean isLive() {
		return live;
	}
}
