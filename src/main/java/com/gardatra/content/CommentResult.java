/*
 * Carries a nested payload of a file URL, a creation time, a review id and two coin amounts beside
 * the inherited status fields.
 */
package com.gardatra.content;

public class CommentResult extends BaseContent {
	
	public static class ExtraCommentResult { 
		private String file_url = "";
		private String created_microtime = "";
		private String review_id = "";
		/**
		 * Starts at Integer.MIN_VALUE rather than 0, so a value that was never set can be told
		 * apart from a real zero; coin starts at 0.
		 */
		private int user_coin = Integer.MIN_VALUE;
		private int coin = 0;
		
		public String getFile_url() {
			return file_url;
		}
		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}
		public String getCreated_microtime() {
			return created_microtime;
		}
		public void setCreated_microtime(String created_microtime) {
			this.created_microtime = created_microtime;
		}
		public String getReview_id() {
			return review_id;
		}
		public void setReview_id(String review_id) {
			this.review_id = review_id;
		}
		public void setUser_coin(int user_coin) {
			this.user_coin = user_coin;
		}
		public int getUser_coin() {
			return user_coin;
		}
		public void setCoin(int coin) {
			this.coin = coin;
		}
		public int getCoin() {
			return coin;
		}
	}
	
	/**
	 * Has no initializer, so it is null until setData runs.
	 */
	private ExtraCommentResult data;

	public ExtraCommentResult getData() {
		return data;
	}

	public void setData(ExtraCommentResult data) {
		this.data = data;
	}
	
}
