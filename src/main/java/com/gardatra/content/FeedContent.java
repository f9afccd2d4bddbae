/*
 * Holds one feed entry: its author fields, text, creation times, an optional Params target and an
 * optional GuessItemContent. Params puts the fields for users, channels, programmes, items,
 * reviews, watches and orders side by side, and any field not set keeps its "" default. The string
 * fields start as "" and the two object fields start as null, so callers test params and item_info
 * before reading them. Voter reuses GuessItemContent.Voter unchanged under this class's name.
 */
package com.gardatra.content;

/**
 * One feed entry of a user: a review, check-in, order or vote.
 * params holds the target of the entry and may be null.
 */
public class FeedContent extends BaseContent {
	private String id = "";
	private String type = "";
	private String user_id = "";
	private String nickname = "";
	private String avatar = "";
	private String content = "";
	private String created = "";
	/**
	 * created and created_microtime are two separate strings stored as given; neither is parsed in
	 * this class.
	 */
	private String created_microtime = "";
	/**
	 * Null until setParams is called, so readers test it before calling any Params getter.
	 */
	private Params params = null;
	/**
	 * Guess item attached to the entry, null unless setItem_info is given one; the setter stores
	 * the reference without copying it.
	 */
	private GuessItemContent item_info = null;

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreated_microtime() {
		return created_microtime;
	}

	public void setCreated_microtime(String created_microtime) {
		this.created_microtime = created_microtime;
	}

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public GuessItemContent getItem_info() {
		return item_info;
	}

	public void setItem_info(GuessItemContent item_info) {
		this.item_info = item_info;
	}

	/**
	 * Target of a feed entry. All twenty fields are strings that start as "", so an unset field
	 * reads as "" rather than null.
	 */
	public static class Params {
		private String user_id = "";
		private String nickname = "";
		private String avatar = "";
		private String signature = "";
		private String channel_id = "";
		private String channel_name = "";
		private String program_id = "";
		private String program_name = "";
		private String program_play_id = "";
		private String item_id = "";
		private String item_title = "";
		private String item_url = "";
		/**
		 * item_video_url and video_url are separate fields; setting one leaves the other as it
		 * was.
		 */
		private String item_video_url = "";
		private String video_url = "";
		private String pic_url = "";
		private String review_id = "";
		private String review_type = "";
		/**
		 * star_level is kept as a string; a reader needing a number must parse it and handle the
		 * "" of an unset field.
		 */
		private String star_level = "";
		private String watch_type = "";
		private String order_type = "";

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getChannel_id() {
			return channel_id;
		}

		public void setChannel_id(String channel_id) {
			this.channel_id = channel_id;
		}

		public String getChannel_name() {
			return channel_name;
		}

		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}

		public String getProgram_id() {
			return program_id;
		}

		public void setProgram_id(String program_id) {
			this.program_id = program_id;
		}

		public String getProgram_name() {
			return program_name;
		}

		public void setProgram_name(String program_name) {
			this.program_name = program_name;
		}

		public String getProgram_play_id() {
			return program_play_id;
		}

		public void setProgram_play_id(String program_play_id) {
			this.program_play_id = program_play_id;
		}

		public String getItem_id() {
			return item_id;
		}

		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}

		public String getItem_title() {
			return item_title;
		}

		public void setItem_title(String item_title) {
			this.item_title = item_title;
		}

		public String getItem_url() {
			return item_url;
		}

		public void setItem_url(String item_url) {
			this.item_url = item_url;
		}

		public String getItem_video_url() {
			return item_video_url;
		}

		public void setItem_video_url(String item_video_url) {
			this.item_video_url = item_video_url;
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

		public String getReview_id() {
			return review_id;
		}

		public void setReview_id(String review_id) {
			this.review_id = review_id;
		}

		public String getReview_type() {
			return review_type;
		}

		public void setReview_type(String review_type) {
			this.review_type = review_type;
		}

		public String getStar_level() {
			return star_level;
		}

		public void setStar_level(String star_level) {
			this.star_level = star_level;
		}

		public String getWatch_type() {
			return watch_type;
		}

		public void setWatch_type(String watch_type) {
			this.watch_type = watch_type;
		}

		public String getOrder_type() {
			return order_type;
		}

		public void setOrder_type(String order_type) {
			this.order_type = order_type;
		}
	}

	/**
	 * Adds nothing to GuessItemContent.Voter; it lets that type be named through FeedContent.
	 */
	public static class Voter extends GuessItemContent.Voter {
	}
}
