package com.gardatra.content;

import java.util.ArrayList;

/**
 * Error codes with the text to show, from the error_list asset or the server.
 */
public class GardatraErrorCodeList extends BaseContent {
	private ArrayList<ErrorContent> data = new ArrayList<ErrorContent>();

	public ArrayList<ErrorContent> getData() {
		return data;
	}

	public void setData(ArrayList<ErrorContent> data) {
		this.data = data;
	}

	/**
	 * type is "dialog" or "toast".
	 */
	public static class ErrorContent {
		private String errorcode = "";
		private String type = "";
		private String msg_cn = "";

		public String getErrorcode() {
			return errorcode;
		}

		public void setErrorcode(String errorcode) {
			this.errorcode = errorcode;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getMsg_cn() {
			return msg_cn;
		}

		public void setMsg_cn(String msg_cn) {
			this.msg_cn = msg_cn;
		}
	}
}
