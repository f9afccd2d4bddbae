/*
 * Holds one user's record as text: a result and token, ids, email, nickname, avatar and picture
 * URL, a checked count, a city code, and a token, secret and nickname for each of two linked weibo
 * accounts. Every field starts as "" and every setter stores its value unchanged.
 */
package com.solmevia.file;

/**
 * A user as a vote on a review lists it, or as the account list returns it.
 */
public class ReviewVote {
	private String result = "";
	private String token = "";
	/**
	 * id and userId are separate fields. Nothing here ties them together, so a caller reads
	 * whichever one the source filled.
	 */
	private String id = "";
	private String userId = "";
	private String email = "";
	private String nickname = "";
	private String avatar = "";
	private String picUrl = "";
	private String checkedCount = "";
	private String cityCode = "";
	private String sinaWeiboToken = "";
	private String sinaWeiboSecret = "";
	private String sinaNickname = "";
	private String tencentWeiboToken = "";
	private String tencentWeiboSecret = "";
	private String tencentNickname = "";

	public void setResult(String result) {
		this.result = result;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Only the nickname has a getter here. It returns "" until setNickname runs.
	 */
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * checkedCount is a count held as text, "" until set.
	 */
	public void setCheckedCount(String checkedCount) {
		this.checkedCount = checkedCount;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setSinaWeiboToken(String sinaWeiboToken) {
		this.sinaWeiboToken = sinaWeiboToken;
	}

	public void setSinaWeiboSecret(String sinaWeiboSecret) {
		this.sinaWeiboSecret = sinaWeiboSecret;
	}

	public void setSinaNickname(String sinaNickname) {
		this.sinaNickname = sinaNickname;
	}

	public void setTencentWeiboToken(String tencentWeiboToken) {
		this.tencentWeiboToken = tencentWeiboToken;
	}

	public void setTencentWeiboSecret(String tencentWeiboSecret) {
		this.tencentWeiboSecret = tencentWeiboSecret;
	}

	public void setTencentNickname(String tencentNickname) {
		this.tencentNickname = tencentNickname;
	}
}
