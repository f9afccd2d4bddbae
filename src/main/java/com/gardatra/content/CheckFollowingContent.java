/*
 * Carries two string flags, is_following and is_notice, in a nested payload beside the inherited
 * status fields.
 */
package com.gardatra.content;

public class CheckFollowingContent extends BaseContent {
	public static class DataWrapper {
		private String is_following = "";
		private String is_notice = "";
		
		public void setIs_following(String is_following) {
			this.is_following = is_following;
		}
		public String getIs_following() {
			return is_following;
		}
		public void setIs_notice(String is_notice) {
			this.is_notice = is_notice;
		}
		public String getIs_notice() {
			return is_notice;
		}
	}
	
	/**
	 * Has no initializer, so it is null until setData is called.
	 */
	private DataWrapper data;

	public void setData(DataWrapper data) {
		this.data = data;
	}

	public DataWrapper getData() {
		return data;
	}
	
}
