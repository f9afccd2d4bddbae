/*
 * Wraps a UserProfile created at construction, so getData stays non-null until setData(null) is
 * called.
 */
package com.gardatra.content;

import com.solmevia.database.UserProfile;

public class LoginNewContent extends BaseContent {
	private UserProfile data = new UserProfile();

	public void setData(UserProfile data) {
		this.data = data;
	}

	public UserProfile getData() {
		return data;
	}

	/**
	 * Has no members; as a non-static inner class, it can only be created through an enclosing
	 * LoginNewContent instance.
	 */
	public class LoginInfo {
	}
}
