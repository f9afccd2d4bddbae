package com.solmevia.file;

public class MessageBoxContent {

	/**
	 * Starts with an empty ShareInfo, so getBody is not null unless setBody stores null.
	 */
	private ShareInfo body = new ShareInfo();
	private String header = "";

	/**
	 * A non-static inner class: creating one outside this class needs an enclosing instance, as in
	 * content.new ShareInfo(). All fields default to "".
	 */
	public class ShareInfo {
		private String code = "";
		private String message = "";
		private String url = "";
		private String time = "";
		private String type = "";

		public String getCode() {

			return code;
		}

		public void setCode(String code) {

			this.code = code;
		}

		public String getMessage() {

			return message;
		}

		public void setMessage(String message) {

			this.message = message;
		}

		public String getUrl() {

			return url;
		}

		public void setUrl(String url) {

			this.url = url;
		}

		public String getTime() {

			return time;
		}

		public void setTime(String time) {

			this.time = time;
		}

		public String getType() {

			return type;
		}

		public void setType(String type) {

			this.type = type;
		}

	}

	public void setBody(ShareInfo body) {
	
		this.body = body;
	}

	public ShareInfo getBody() {
	
		return body;
	}

	public void setHeader(String header) {
	
		this.header = header;
	}

	public String getHeader() {
	
		return header;
	}

}
