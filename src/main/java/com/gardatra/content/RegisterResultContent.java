/*
 * Holds the result of a registration. Its DataWrapper gives the new account's id, token and
 * nickname as strings that start as "". Because data starts null, callers check getData before
 * reading them.
 */
package com.gardatra.content;

public class RegisterResultContent extends BaseContent {
	/**
	 * Null until setData is called.
	 */
	private DataWrapper data = null;

	public DataWrapper getData() {
		return data;
	}

	public void setData(DataWrapper data) {
		this.data = data;
	}

	public static class DataWrapper {
		private String id = "";
		private String token = "";
		private String nickname = "";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}
