/*
 * Holds a program's review feed, its voters and two count strings in one wrapper. The wrapper and
 * both lists start null while the counts start as empty text, and no getter maps null to anything
 * else.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ProgramVoterAndCommentContent extends BaseContent {
	private VoterAndCommentDataWrapper data = null;

	public VoterAndCommentDataWrapper getData() {
		return data;
	}

	public void setData(VoterAndCommentDataWrapper data) {
		this.data = data;
	}

	public static class VoterAndCommentDataWrapper {
		private ArrayList<FeedContent> reviews = null;
		private ArrayList<FeedContent.Voter> voter = null;
		/**
		 * Counts are kept as text, so summing or comparing them needs parsing by the caller, which
		 * must also handle empty text or a stored null.
		 */
		private String vote_count = "";
		private String review_count = "";
		
		public ArrayList<FeedContent> getReviews() {
			return reviews;
		}
		public void setReviews(ArrayList<FeedContent> reviews) {
			this.reviews = reviews;
		}
		public ArrayList<FeedContent.Voter> getVoter() {
			return voter;
		}
		public void setVoter(ArrayList<FeedContent.Voter> voter) {
			this.voter = voter;
		}
		public String getVote_count() {
			return vote_count;
		}
		public void setVote_count(String vote_count) {
			this.vote_count = vote_count;
		}
		public String getReview_count() {
			return review_count;
		}
		public void setReview_count(String review_count) {
			this.review_count = review_count;
		}

	}
}
