/*
 * Holds a list of ChannelContent together with version_code and msg strings. The list starts empty
 * and the strings start as "", so a fresh instance reads back no nulls.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class LiveChannelList extends BaseContent {

	private String version_code = "";
	private String msg = "";
	private ArrayList<ChannelContent> data = new ArrayList<ChannelContent>();
	
	public ArrayList<ChannelContent> getData() {
		return data;
	}
	public void setData(ArrayList<ChannelContent> data) {
		this.data = data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}
	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}
	public String getVersion_code() {
		return version_code;
	}

}
