package com.gardatra.content;

import java.util.ArrayList;

public class ProgramCommentReplyList extends BaseContent {
	private ArrayList<ReviewCommentWapper> item = new ArrayList<ReviewCommentWapper>();

	public ArrayList<ReviewCommentWapper> getItem() {
		return item;
	}

	public void setItem(ArrayList<ReviewCommentWapper> item) {
		this.item = item;
	}

	public static class ReviewCommentWapper {
		private ReviewComment reviewComment = null;

		public ReviewComment getReviewComment() {
			return reviewComment;
		}

		public void setReviewComment(ReviewComment reviewComment) {
			this.reviewComment = reviewComment;
		}

		/**
		 * A reply to a review has the same keys as a comment on a topic.
		 */
		public static class ReviewComment extends TopicItemCommentContent {
		}
	}
}
