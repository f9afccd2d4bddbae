/*
 * Holds a viewer count, a review id, a creation time string and four sync values, all as strings,
 * beside the inherited status fields.
 */
package com.gardatra.content;

public class CheckProgramResult extends BaseContent {
	/**
	 * Every field starts as an empty string, and every getter returns the stored value unchanged,
	 * so a value set to null reads back as null, unlike getResult in BaseContent.
	 */
	private String viewer_count = "";
	private String review_id = "";
	private String created_microtime = "";
	/**
	 * The four sync fields form two pairs by target name, each pair being a value and a response
	 * string.
	 */
	private String sync_sina_weibo = "";
	private String sync_tencent_weibo = "";
	private String sync_sina_response = "";
	private String sync_tencent_response = "";
	
	public String getViewer_count() {
		return viewer_count;
	}
	public void setViewer_count(String viewer_count) {
		this.viewer_count = viewer_count;
	}
	public String getReview_id() {
		return review_id;
	}
	public void setReview_id(String review_id) {
		this.review_id = review_id;
	}
	public String getCreated_microtime() {
		return created_microtime;
	}
	public void setCreated_microtime(String created_microtime) {
		this.created_microtime = created_microtime;
	}
	public String getSync_sina_weibo() {
		return sync_sina_weibo;
	}
	public void setSync_sina_weibo(String sync_sina_weibo) {
		this.sync_sina_weibo = sync_sina_weibo;
	}
	public String getSync_tencent_weibo() {
		return sync_tencent_weibo;
	}
	public void setSync_tencent_weibo(String sync_tencent_weibo) {
		this.sync_tencent_weibo = sync_tencent_weibo;
	}
	public String getSync_sina_response() {
		return sync_sina_response;
	}
	public void setSync_sina_response(String sync_sina_response) {
		this.sync_sina_response = sync_sina_response;
	}
	public String getSync_tencent_response() {
		return sync_tencent_response;
	}
	public void setSync_tencent_response(String sync_tencent_response) {
		this.sync_tencent_response = sync_tencent_response;
	}
}
