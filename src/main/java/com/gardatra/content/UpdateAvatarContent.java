/*
 * Carries the address of an avatar file, empty until set.
 */
package com.gardatra.content;

public class UpdateAvatarContent extends BaseContent {
	private String file_url = "";

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
}
