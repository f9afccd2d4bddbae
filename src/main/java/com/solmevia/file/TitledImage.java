package com.solmevia.file;

/**
 * Holds a title, a summary and two image strings, all starting empty; setImageFile stores its
 * argument in imageFile and setImageUrl stores its argument in imageUrl, with no checks.
 */
public class TitledImage {
	private String title = "", summary = "", imageUrl = "", imageFile = "";
	
	public String getTitle() {
		return title;
	}
	public String getSummary() {
		return summary;
	}
	public String getImageFile() {
		return imageFile;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setImageFile(String small_imgUrl) {
		this.imageFile = small_imgUrl;
	}
	public void setImageUrl(String big_imgUrl) {
		this.imageUrl = big_imgUrl;
	}

}
