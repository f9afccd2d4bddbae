/*
 * Holds the status fields that all top-level classes in this package inherit: a result, an error
 * code, a save value and four string flags. Each subclass adds its own payload, usually a data
 * field.
 */
package com.gardatra.content;

public class BaseContent {
	private String result = "";
	private String errorcode = "";
	
	private String save = "";
	
	private String sina_weibo_valid = ""; //"true"/"false"
	private String tencent_weibo_valid = ""; //"true"/"false"
	private String renren_valid = ""; //"true"/"false"
	private String qq_valid = ""; //"true"/"false"

	/**
	 * Maps a null result to an empty string, so callers can compare it without a null check;
	 * getErrorcode and getSave do the same.
	 */
	public String getResult() {
		return result == null?"":result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorcode() {
		return errorcode == null?"":errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getSave() {
		return save == null?"":save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	/**
	 * Unlike the three getters above, the flag getters return the stored value as is, so a null
	 * passed to a setter comes back as null.
	 */
	public String getSina_weibo_valid() {
		return sina_weibo_valid;
	}

	public void setSina_weibo_valid(String sina_weibo_valid) {
		this.sina_weibo_valid = sina_weibo_valid;
	}

	public String getTencent_weibo_valid() {
		return tencent_weibo_valid;
	}

	public void setTencent_weibo_valid(String tencent_weibo_valid) {
		this.tencent_weibo_valid = tencent_weibo_valid;
	}

	public String getRenren_valid() {
		return renren_valid;
	}

	public void setRenren_valid(String renren_valid) {
		this.renren_valid = renren_valid;
	}

	public String getQq_valid() {
		return qq_valid;
	}

	
	public void setQq_valid(String qq_valid) {
		this.qq_valid = qq_valid;
	}
	
	
	
	
	
	
}
