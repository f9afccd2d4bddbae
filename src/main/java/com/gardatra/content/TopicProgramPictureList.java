/*
 * Holds a list of pictures for a program, each with an id, a link, a picture address, and vote and
 * comment counts; the list starts empty and setData swaps it by reference.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class TopicProgramPictureList extends BaseContent {
	private ArrayList<TopicProgramPictureContent> data = new ArrayList<TopicProgramPictureContent>();

	public ArrayList<TopicProgramPictureContent> getData() {
		return data;
	}

	public void setData(ArrayList<TopicProgramPictureContent> data) {
		this.data = data;
	}

	public static class TopicProgramPictureContent {
		private String id = "";
		private String url = "";
		private String pic_url = "";
		/**
		 * Unlike the string fields, the counts are ints that start at 0, so a missing count reads
		 * as zero.
		 */
		private int vote_up = 0;
		private int comment_count = 0;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getPic_url() {
			return pic_url;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		public int getVote_up() {
			return vote_up;
		}

		public void setVote_up(int vote_up) {
			this.vote_up = vote_up;
		}

		public int getComment_count() {
			return comment_count;
		}

		public void setComment_count(int comment_count) {
			this.comment_count = comment_count;
		}
	}
}
