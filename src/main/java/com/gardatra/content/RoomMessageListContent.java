/*
 * Holds a list of live-room messages. Each RoomMessageContent carries the sender's id, name,
 * avatar, city and gender, then content, file_url, time_lenght and created_microtime. Params,
 * which may be null, adds strings for a sub-type, a target user, two coin values, up and down
 * votes, a member value and an open flag. Every field is a string that starts as "", except
 * params, which starts null, and the list, which starts empty.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class RoomMessageListContent extends BaseContent {
	private ArrayList<RoomMessageContent> data = new ArrayList<RoomMessageContent>();

	public ArrayList<RoomMessageContent> getData() {
		return data;
	}

	public void setData(ArrayList<RoomMessageContent> data) {
		this.data = data;
	}

	/**
	 * A message in a live room. type tells text, voice, picture and system
	 * messages apart; params holds what a system message is about and may be null.
	 */
	public static class RoomMessageContent {
		private String type = "";
		private String user_id = "";
		private String nickname = "";
		private String avatar = "";
		private String city = "";
		private String gender = "";
		private String content = "";
		private String file_url = "";
		/**
		 * time_lenght is a string, not a number; a caller must parse it and handle "" for a
		 * message that carries no length.
		 */
		private String time_lenght = "";
		/**
		 * If this holds digits, order messages by the parsed value rather than by text, since as
		 * text "9" sorts after "10".
		 */
		private String created_microtime = "";
		/**
		 * Null unless setParams is called, so test it before reading sub_type or any other Params
		 * field.
		 */
		private Params params = null;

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

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getFile_url() {
			return file_url;
		}

		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}

		public String getTime_lenght() {
			return time_lenght;
		}

		public void setTime_lenght(String time_lenght) {
			this.time_lenght = time_lenght;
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

		/**
		 * All eight fields are strings that start as "", including coin, the vote counts and
		 * is_open; using them as numbers or flags needs parsing, with "" handled as unset.
		 */
		public static class Params {
			private String sub_type = "";
			private String to_user_id = "";
			/**
			 * coin and share_coin are stored separately; this class does not derive one from the
			 * other.
			 */
			private String coin = "";
			private String share_coin = "";
			private String vote_up = "";
			private String vote_down = "";
			private String member = "";
			private String is_open = "";

			public String getSub_type() {
				return sub_type;
			}

			public void setSub_type(String sub_type) {
				this.sub_type = sub_type;
			}

			public String getTo_user_id() {
				return to_user_id;
			}

			public void setTo_user_id(String to_user_id) {
				this.to_user_id = to_user_id;
			}

			public String getCoin() {
				return coin;
			}

			public void setCoin(String coin) {
				this.coin = coin;
			}

			public String getShare_coin() {
				return share_coin;
			}

			public void setShare_coin(String share_coin) {
				this.share_coin = share_coin;
			}

			public String getVote_up() {
				return vote_up;
			}

			public void setVote_up(String vote_up) {
				this.vote_up = vote_up;
			}

			public String getVote_down() {
				return vote_down;
			}

			public void setVote_down(String vote_down) {
				this.vote_down = vote_down;
			}

			public String getMember() {
				return member;
			}

			public void setMember(String member) {
				this.member = member;
			}

			public String getIs_open() {
				return is_open;
			}

			public void setIs_open(String is_open) {
				this.is_open = is_open;
			}
		}
	}
}
