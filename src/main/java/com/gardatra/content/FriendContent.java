/*
 * Holds one user for a friend list: ids, names, avatar, city, gender and relation strings, plus
 * two client-side flags. All strings start as "" and both flags as false, so a fresh object has no
 * relation recorded and neither flag raised.
 */
package com.gardatra.content;

/**
 * addAttention and is_invited are set by the client after a follow or an invite.
 */
public class FriendContent extends BaseContent {
	private String user_id = "";
	private String nickname = "";
	private String nickname_en = "";
	private String avatar = "";
	private String city = "";
	private String gender = "";
	/**
	 * is_friend and fan are strings, not booleans; compare their text, and treat "" as unset.
	 */
	private String is_friend = "";
	private String fan = "";
	private String channel_id = "";
	/**
	 * The two booleans use the getters isAddAttention and isIs_invited, while every string field
	 * uses a get prefix.
	 */
	private boolean addAttention = false;
	private boolean is_invited = false;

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

	public String getNickname_en() {
		return nickname_en;
	}

	public void setNickname_en(String nickname_en) {
		this.nickname_en = nickname_en;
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

	public String getIs_friend() {
		return is_friend;
	}

	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}

	public String getFan() {
		return fan;
	}

	public void setFan(String fan) {
		this.fan = fan;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public boolean isAddAttention() {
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
