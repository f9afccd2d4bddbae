/*
 * Holds one video of a program: its id, the id of the item it belongs to, a title, a link, a
 * picture address, the site it comes from, and vote and comment counts. The texts start as empty
 * strings and the counts as 0, so nothing reads as null until a setter stores null.
 */
package com.gardatra.content;

public class TopicProgramVedioContent extends BaseContent {
	private String id = "";
	private String item_id = "";
	private String title = "";
	private String url = "";
	private String pic_url = "";
	private String from_site = "";
	private int vote_up = 0;
	private int comment_count = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getFrom_site() {
		return from_site;
	}

	public void setFrom_site(String from_site) {
		this.from_site = from_site;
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
