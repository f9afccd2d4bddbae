/*
 * Carries a channel list with a version code and a message beside the inherited status fields.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ChannelListContent extends BaseContent {
	private String verision_code = "";
	/**
	 * Shadows the result field of BaseContent; setResult and getResult are overridden to use this
	 * field, so calls through a BaseContent reference also go here, and getResult returns null
	 * rather than an empty string if null was set.
	 */
	private String result = "";
	private String msg = "";
	private ArrayList<ChannelBaseContent> channels = new ArrayList<ChannelBaseContent>();
	
	public void setResult(String result) {
		this.result = result;
	}
	public String getResult() {
		return result;
	}
	public void setVerision_code(String verision_code) {
		this.verision_code = verision_code;
	}
	public String getVerision_code() {
		return verision_code;
	}
	public void setChannels(ArrayList<ChannelBaseContent> channels) {
		this.channels = channels;
	}
	public ArrayList<ChannelBaseContent> getChannels() {
		return channels;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}
}
