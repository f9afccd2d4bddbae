/*
 * Holds one comment on a topic item: its id, the commenter's id, nickname and avatar address, the
 * text, and two forms of its creation time. It extends BaseContent, so it carries whatever that
 * base holds alongside these fields.
 */
package com.gardatra.content;

public class TopicItemCommentContent extends BaseContent {
	private String id = "";
	private String user_id = "";
	private String nickname = "";
	private String avatar = "";
	private String content = "";
	private String created = "";
	/**
	 * A second time value kept beside created; both are strings and start empty.
	 */
	private String created_microtime = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreated_microtime() {
		return created_microtime;
	}

	public void setCreated_microtime(String created_microtime) {
		this.created_microtime = created_microtime;
	}
}
