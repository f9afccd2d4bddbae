/*
 * Holds an account reply as text: result, token, id, email and nickname. Each is "" until its
 * setter stores a value, unchanged.
 */
package com.solmevia.file;

public class UserInfo {
	private String result = "";
	private String token = "";
	private String id = "";
	private String email = "";
	private String nickname = "";

	public void setResult(String result) {
		this.result = result;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
