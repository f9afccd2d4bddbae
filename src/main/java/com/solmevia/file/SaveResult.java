/*
 * Holds the reply to a save or an upload as text: the result, the save value, the two weibo sync
 * values, a review id, a file URL and a creation time. MultipartUploader.upload returns one filled
 * by SaveResultParser.
 */
package com.solmevia.file;

/**
 * Reply to a save or an upload. Its status is the reply's result, "OK" when it succeeded.
 */
public class SaveResult {
	private String result = "";
	private String save = "";
	private String syncSinaWeibo = "";
	private String syncTencentWeibo = "";
	private String reviewId = "";
	private String fileUrl = "";
	private String createdMicrotime = "";

	/**
	 * Reads the result field. After setResult("OK") it returns "OK", and it returns "" if no
	 * result was ever set.
	 */
	public String getStatus() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setSave(String save) {
		this.save = save;
	}

	public void setSyncSinaWeibo(String syncSinaWeibo) {
		this.syncSinaWeibo = syncSinaWeibo;
	}

	public void setSyncTencentWeibo(String syncTencentWeibo) {
		this.syncTencentWeibo = syncTencentWeibo;
	}

	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setCreatedMicrotime(String createdMicrotime) {
		this.createdMicrotime = createdMicrotime;
	}
}
