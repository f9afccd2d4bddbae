/*
 * Wraps a single new-item count: data starts null, and its NewNumContent holds an int new_count
 * that stays 0 when never set.
 */
package com.gardatra.content;

public class TopicProgramFeedCountContent extends BaseContent {
	private NewNumContent data = null;

	public NewNumContent getData() {
		return data;
	}

	public void setData(NewNumContent data) {
		this.data = data;
	}

	// 最新区数字内容
	public static class NewNumContent {
		private int new_count = 0;

		public int getNew_count() {
			return new_count;
		}

		public void setNew_count(int new_count) {
			this.new_count = new_count;
		}
	}
}
