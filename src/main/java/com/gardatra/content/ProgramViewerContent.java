/*
 * Holds one viewer of a programme: a user id, a nickname and a picture URL, each a string that
 * starts as "" and is stored as given by its setter.
 */
package com.gardatra.content;

public class ProgramViewerContent extends BaseContent {
	private String user_id = "";
	private String nickname = "";
	private String pic_url = "";

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
}
