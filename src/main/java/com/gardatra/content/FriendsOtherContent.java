/*
 * Holds two counts as strings, each "" until set; readers that need numbers must parse them and
 * handle the empty default.
 */
package com.gardatra.content;

/**
 * The user's following and follower counts, as strings.
 */
public class FriendsOtherContent extends BaseContent {
	private String following = "";
	private String followers = "";

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getFollowers() {
		return followers;
	}

	public void setFollowers(String followers) {
		this.followers = followers;
	}
}
