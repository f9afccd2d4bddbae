/*
 * Holds one message as text: its id and play id, the sender's email, nickname and picture, the
 * channel and program it concerns, and its type, text, enable flag and creation time. All fields
 * start as "".
 */
package com.solmevia.file;

public class MessageItem {
	private String id = "";
	private String playId = "";
	private String email = "";
	private String nickname = "";
	private String userImage = "";
	private String channelName = "";
	private String programName = "";
	private String messageType = "";
	private String messageString = "";
	private String enableFlag = "";
	private String created = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setPlayId(String playId) {
		this.playId = playId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the sender picture as last set. It is "" until setUserImage runs, so a caller that
	 * loads it gets "" when none was set.
	 */
	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setMessageString(String messageString) {
		this.messageString = messageString;
	}

	public void setEnableFlag(String enableFlag) {
		this.enableFlag = enableFlag;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
