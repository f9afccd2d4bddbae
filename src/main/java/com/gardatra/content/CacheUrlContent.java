/*
 * Carries one payload object of five URL-related strings beside the inherited status fields.
 */
package com.gardatra.content;

public class CacheUrlContent extends BaseContent {
	/**
	 * Every field starts null, since none has an initializer.
	 */
	public static class CacheUrlWrapper {
		private String site;
		private String from_url;
		private String get_web;
		private String video_url;
		private String pic_url;
		
		public String getSite() {
			return site;
		}
		public void setSite(String site) {
			this.site = site;
		}
		public String getFrom_url() {
			return from_url;
		}
		public void setFrom_url(String from_url) {
			this.from_url = from_url;
		}
		/**
		 * Returns the string "false" while get_web is null, so an unset value reads as false; the
		 * other getters return null in that case.
		 */
		public String getGet_web() {
			return get_web==null?"false":get_web;
		}
		public void setGet_web(String get_web) {
			this.get_web = get_web;
		}
		public String getVideo_url() {
			return video_url;
		}
		public void setVideo_url(String video_url) {
			this.video_url = video_url;
		}
		public String getPic_url() {
			return pic_url;
		}
		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}
		
	}
	
	/**
	 * Stays null until setData is called, so callers must check it before reading any URL.
	 */
	private CacheUrlWrapper data = null;

	public CacheUrlWrapper getData() {
		return data;
	}

	public void setData(CacheUrlWrapper data) {
		this.data = data;
	}
	
}
