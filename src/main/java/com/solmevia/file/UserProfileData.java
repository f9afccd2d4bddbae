/*
 * Profile bean of seven strings (email, nickname, avatar, token, secret, url and title), each
 * starting empty and read or replaced only through its own getter and setter. There are no checks,
 * so a setter given null stores null.
 */
package com.solmevia.file;

public class UserProfileData {

	private String email = "";
	private String nickname = "";
	private String avatar = "";
	
	private String token = "";
	private String secret = "";
	private String url = "";
	private String title = "";

	public String getEmail() {

		return email;
	}

	public void setEmail(String email) {

		this.email = email;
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

	public String getToken() {

		return token;
	}

	public void setToken(String token) {

		this.token = token;
	}

	public String getSecret() {

		return secret;
	}

	public void setSecret(String secret) {

		this.secret = secret;
	}

	public String getUrl() {

		return url;
	}

	public void setUrl(String url) {

		this.url = url;
	}

	public String getTitle() {

		return title;
	}

	public void setTitle(String title) {

		this.title = title;
	}

}
