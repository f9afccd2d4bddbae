/*
 * Wraps a paged response in two layers: an outer one with error message, error code and timestamp,
 * and a DataWrapper carrying the info list, a total count, its own timestamp and a has-next
 * marker, all as text. Unlike most types in this package it does not extend BaseContent and
 * declares its error fields itself.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class TencentWeiboListContent {
	private DataWrapper data = null;
	private String errorMsg = "";
	private String errorCode = "";
	private String timestamp = "";

	public DataWrapper getData() {
		return data;
	}

	public void setData(DataWrapper data) {
		this.data = data;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The accessor pair is named timestamp2 while the field is timestamp; the inner DataWrapper
	 * keeps a separate timestamp reached through getTimestamp.
	 */
	public String getTimestamp2() {
		return timestamp;
	}

	public void setTimestamp2(String timestamp) {
		this.timestamp = timestamp;
	}

	public static class DataWrapper {
		private ArrayList<TencentWeiboContent> info = new ArrayList<TencentWeiboContent>();
		/**
		 * totalnum and hasnext are Strings, so counts and the next-page marker must be parsed or
		 * compared as text.
		 */
		private String totalnum = "";
		private String timestamp = "";
		private String hasnext = "";

		public ArrayList<TencentWeiboContent> getInfo() {
			return info;
		}

		public void setInfo(ArrayList<TencentWeiboContent> info) {
			this.info = info;
		}

		public String getTotalnum() {
			return totalnum;
		}

		public void setTotalnum(String totalnum) {
			this.totalnum = totalnum;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public String getHasnext() {
			return hasnext;
		}

		public void setHasnext(String hasnext) {
			this.hasnext = hasnext;
		}

	}
}
