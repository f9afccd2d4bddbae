/*
 * Holds one review as text: the author (user id, email, nickname, avatar), its type and review
 * type, its content or file URL with a time length, and when it was created. It also holds the
 * program play and program it belongs to, reply and vote counts, and comment and reject markers.
 * All fields start as "".
 */
package com.solmevia.file;

public class ReviewDetail {
	private String userId = "";
	private String email = "";
	private String nickname = "";
	private String avatar = "";
	private String type = "";
	private String reviewType = "";
	private String content = "";
	private String fileUrl = "";
	private String timeLength = "";
	private String created = "";
	private String programPlayId = "";
	private String programName = "";
	private String repliesCount = "";
	/**
	 * voteUp and voteDown are counts kept as text. Reading them as numbers needs a parse that
	 * handles the "" default.
	 */
	private String voteUp = "";
	private String voteDown = "";
	private String isCommented = "";
	private String noticeRejectId = "";

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the avatar as last set, or "" if it was never set. CommentEntry has the same
	 * getAvatar, so both kinds of entry give their author picture the same way.
	 */
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setReviewType(String reviewType) {
		this.reviewType = reviewType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setProgramPlayId(String programPlayId) {
		this.programPlayId = programPlayId;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setRepliesCount(String repliesCount) {
		this.repliesCount = repliesCount;
	}

	public void setVoteUp(String voteUp) {
		this.voteUp = voteUp;
	}

	public void setVoteDown(String voteDown) {
		this.voteDown = voteDown;
	}

	public void setIsCommented(String isCommented) {
		this.isCommented = isCommented;
	}

	public void setNoticeRejectId(String noticeRejectId) {
		this.noticeRejectId = noticeRejectId;
	}
}
