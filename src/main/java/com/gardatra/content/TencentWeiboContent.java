/*
 * Holds one status with its author's nickname, text, time and picture list; source nests another
 * status of the same type when this one is a repost.
 */
package com.gardatra.content;

import java.util.ArrayList;

/**
 * One status of Tencent Weibo. source is the reposted status, or null.
 */
public class TencentWeiboContent {
	private String nick = "";
	private String origtext = "";
	/**
	 * Kept as text; a caller converts it before comparing or formatting times.
	 */
	private String timestamp = "";
	/**
	 * Starts as an empty list, so a status without pictures gives zero entries rather than null.
	 */
	private ArrayList<String> image = new ArrayList<String>();
	private TencentWeiboContent source = null;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getOrigtext() {
		return origtext;
	}

	public void setOrigtext(String origtext) {
		this.origtext = origtext;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public ArrayList<String> getImage() {
		return image;
	}

	public void setImage(ArrayList<String> image) {
		this.image = image;
	}

	public TencentWeiboContent getSource() {
		return source;
	}

	public void setSource(TencentWeiboContent source) {
		this.source = source;
	}
}
