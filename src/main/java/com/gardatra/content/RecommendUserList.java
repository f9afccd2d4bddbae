/*
 * Holds a list of recommended users, which starts empty. Each RecommendUserContent keeps an id,
 * nickname, avatar, city and gender as strings, plus two client-side flags that start false.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class RecommendUserList extends BaseContent {
	private ArrayList<RecommendUserContent> data = new ArrayList<RecommendUserContent>();

	public ArrayList<RecommendUserContent> getData() {
		return data;
	}

	public void setData(ArrayList<RecommendUserContent> data) {
		this.data = data;
	}

	/**
	 * addAttention and is_invited are set by the client after a follow or an invite.
	 */
	public static class RecommendUserContent {
		/**
		 * The user's id sits in a field named id here, while FriendContent names it user_id; code
		 * moving users between the two types must map one to the other.
		 */
		private String id = "";
		private String nickname = "";
		private String avatar = "";
		private String city = "";
		private String gender = "";
		private boolean addAttention = false;
		private boolean is_invited = false;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		/**
		 * This getter is named getAddAttention, while isIs_invited below uses the is prefix;
		 * callers must use each name as it stands.
		 */
		public boolean getAddAttention() {
			return addAttention;
		}

		public void setAddAttention(boolean addAttention) {
			this.addAttention = addAttention;
		}

		public boolean isIs_invited() {
			return is_invited;
		}

		public void setIs_invited(boolean is_invited) {
			this.is_invited = is_invited;
		}
	}
}
