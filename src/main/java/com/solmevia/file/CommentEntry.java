/*
 * Holds one comment as text: the author's user id, nickname, email and avatar, the review it
 * belongs to, its content and two creation times. Each field starts as "" and each setter stores
 * its argument unchanged.
 */
package com.solmevia.file;

public class CommentEntry {
	private String id = "";
	private String reviewId = "";
	private String userId = "";
	private String nickname = "";
	private String email = "";
	private String avatar = "";
	private String content = "";
	private String created = "";
	/**
	 * Kept as text like created. Neither value is parsed or checked here, so whatever format the
	 * caller sets is kept.
	 */
	private String createdMicrotime = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setCreatedMicrotime(String createdMicrotime) {
		this.createdMicrotime = createdMicrotime;
	}
}
