/*
 * Holds a header string and a ShareInfo body made of string fields, each starting empty; callers
 * read and replace both through plain getters and setters.
 */
package com.solmevia.file;

public class MessageBoxContent {

	/**
	 * Starts with an empty ShareInfo, so getData is not null unless setData stores null.
	 */
	private ShareInfo body = new ShareInfo();
	/**
	 * Empty until setHeader is called; setHeader(null) makes getHeader return null.
	 */
	private String header = "";

	/**
	 * Inner, non-static class, so a ShareInfo can only be created through an enclosing
	 * MessageBoxContent, as the body field's initializer does. Every field starts as an empty
	 * string rather than null.
	 */
	public class ShareInfo {
		private String code = "";
		private String message = "";
		private String url = "";
		private String time = "";
		private String type = "";
		private String fileName = "";
		private String lrcId = "";
		private String flag = "";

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

		public String getFileName() {

			return fileName;
		}

		public void setFileName(String fileName) {

			this.fileName = fileName;
		}

		public void setLrcId(String lrcId) {

			this.lrcId = lrcId;
		}

		public void setFlag(String flag) {

			this.flag = flag;
		}

	}

	public void setData(ShareInfo body) {
	
		this.body = body;
	}

	public ShareInfo getData() {
	
		return body;
	}

	public void setHeader(String header) {
	
		this.header = header;
	}

	public String getHeader() {
	
		return header;
	}

}
