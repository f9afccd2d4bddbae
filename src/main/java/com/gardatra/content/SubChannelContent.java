/*
 * Holds a list of ChannelBaseContent entries together with a name, an id and a text color, all as
 * plain getter and setter fields.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class SubChannelContent extends BaseContent {
	/**
	 * Starts as an empty list, but setSubChannelList can replace it with null or with a list the
	 * caller still holds, since the reference is stored as given.
	 */
	private ArrayList<ChannelBaseContent> SubChannelList = new ArrayList<ChannelBaseContent>();
	private String subname = "";
	private String _id = "";
	private String text_color = "";

	public void setSubChannelList(ArrayList<ChannelBaseContent> subChannelList) {
		SubChannelList = subChannelList;
	}

	public ArrayList<ChannelBaseContent> getSubChannelList() {
		return SubChannelList;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}

	public String getSubname() {
		return subname;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_id() {
		return _id;
	}

	public void setText_color(String text_color) {
		this.text_color = text_color;
	}

	public String getText_color() {
		return text_color;
	}

}
