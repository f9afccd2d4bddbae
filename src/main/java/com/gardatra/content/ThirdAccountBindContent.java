/*
 * Holds four nickname Strings for linked accounts with plain getters and setters. Each starts as
 * empty text, so an empty result covers both a field never set and one set to an empty string, and
 * a setter given null stores null.
 */
package com.gardatra.content;

/**
 * 第三方账号绑定信息
 */
public class ThirdAccountBindContent extends BaseContent {
	private String sina_nickname = "";
	private String tencent_nickname = "";
	private String renren_nickname = "";
	private String qq_nickname = "";

	public String getSina_nickname() {
		return sina_nickname;
	}

	public void setSina_nickname(String sina_nickname) {
		this.sina_nickname = sina_nickname;
	}

	public String getTencent_nickname() {
		return tencent_nickname;
	}

	public void setTencent_nickname(String tencent_nickname) {
		this.tencent_nickname = tencent_nickname;
	}

	public String getRenren_nickname() {
		return renren_nickname;
	}

	public void setRenren_nickname(String renren_nickname) {
		this.renren_nickname = renren_nickname;
	}

	public String getQq_nickname() {
		return qq_nickname;
	}

	public void setQq_nickname(String qq_nickname) {
		this.qq_nickname = qq_nickname;
	}

}
