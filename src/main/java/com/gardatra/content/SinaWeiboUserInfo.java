/*
 * Holds one user's profile: an id and names, a description, a location, an avatar address and
 * three counts. Each field is a String with a getter and a setter, and each starts empty, so an
 * unset value reads as "" rather than null.
 */
package com.gardatra.content;

/**
 * User reply of Sina Weibo; it does not extend BaseContent.
 */
public class SinaWeiboUserInfo {
	private String id = "";
	private String name = "";
	private String screen_name = "";
	private String description = "";
	private String location = "";
	private String profile_image_url = "";
	/**
	 * The counts are kept as text, so a caller that needs a number must parse them and deal with
	 * the empty default, which Integer.parseInt rejects with an exception.
	 */
	private String statuses_count = "";
	private String followers_count = "";
	private String friends_count = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getStatuses_count() {
		return statuses_count;
	}

	public void setStatuses_count(String statuses_count) {
		this.statuses_count = statuses_count;
	}

	public String getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}

	public String getFriends_count() {
		return friends_count;
	}

	public void setFriends_count(String friends_count) {
		this.friends_count = friends_count;
	}
}
