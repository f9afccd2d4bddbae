/*
 * Wraps one NewUserProfile in a data field that stays null until it is set.
 */
package com.gardatra.content;

import com.solmevia.database.NewUserProfile;

public class NewUserProfileContent extends BaseContent{
	private NewUserProfile data = null;

	public NewUserProfile getData() {
		return data;
	}

	public void setData(NewUserProfile data) {
		this.data = data;
	}
	
}
