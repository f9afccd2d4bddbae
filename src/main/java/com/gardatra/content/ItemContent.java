/*
 * Wraps one item record: ItemContent holds a single ItemData, which is Serializable and stores
 * every field as text. Most accessors pass values straight through. getId and getTitle fall back
 * to a second field when the first is null or empty. The play-time, play-URL and created-time
 * getters turn a stored null into an empty string.
 */
package com.gardatra.content;

import java.io.Serializable;

public class ItemContent extends BaseContent {
	/**
	 * Starts null, so getData returns null until setData is called.
	 */
	private ItemData data = null;

	public ItemData getData() {
		return data;
	}

	public void setData(ItemData data) {
		this.data = data;
	}

	public static class ItemData implements Serializable {
		/**
		 * A fixed serialVersionUID makes Java serialization check against this constant instead of
		 * a hash computed from the fields; changing it makes data serialized earlier fail to read
		 * back with InvalidClassException.
		 */
		private static final long serialVersionUID = -5611832546836727894L;

		private String id = "";
		/**
		 * Read by getId as the fallback identifier when id is null or empty.
		 */
		private String _id = "";
		private String pic_url = "";
		private String title = "";
		private String is_voter = "";
		private String item_url = "";
		private String list_enname = "";
		private String tail = "";
		private String weibo = "";
		private String program_name = "";
		private String program_id = "";
		private String list_name = "";
		private String list_id = "";
		private String sub_enname = "";
		/**
		 * Defaults to "0", not "", so a fresh item reports "0"; getLastPlayTime returns "" only
		 * after a null has been set.
		 */
		private String lastPlayTime = "0";
		private String lastPlayUrl = "";
		private String extra_video_url = "";
		private String extra_get_web = "";
		private String item_pic_url = "";
		private String created_microtime = "";

		/**
		 * Returns id when it is non-null and non-empty, otherwise _id: with id "" and _id "7" the
		 * result is "7". A blank id such as " " counts as present and is returned.
		 */
		public String getId() {
			if (id != null && !id.equals("")) {
				return id;
			} else {
				return _id;
			}
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPic_url() {
			return pic_url;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		/**
		 * Returns title when it is non-null and non-empty, otherwise program_name: with title null
		 * and program_name "Evening" the result is "Evening". If both are empty the result is "".
		 */
		public String getTitle() {
			if (title != null && !title.equals("")) {
				return title;
			} else {
				return program_name;
			}
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getIs_voter() {
			return is_voter;
		}

		public void setIs_voter(String is_voter) {
			this.is_voter = is_voter;
		}

		public String getItem_url() {
			return item_url;
		}

		public void setItem_url(String item_url) {
			this.item_url = item_url;
		}

		public String getList_enname() {
			return list_enname;
		}

		public void setList_enname(String list_enname) {
			this.list_enname = list_enname;
		}

		public String getTail() {
			return tail;
		}

		public void setTail(String tail) {
			this.tail = tail;
		}

		public String getWeibo() {
			return weibo;
		}

		public void setWeibo(String weibo) {
			this.weibo = weibo;
		}

		public String getProgram_name() {
			return program_name;
		}

		public void setProgram_name(String program_name) {
			this.program_name = program_name;
		}

		public String getProgram_id() {
			return program_id;
		}

		public void setProgram_id(String program_id) {
			this.program_id = program_id;
		}

		public String getList_name() {
			return list_name;
		}

		public void setList_name(String list_name) {
			this.list_name = list_name;
		}

		public String getList_id() {
			return list_id;
		}

		public void setList_id(String list_id) {
			this.list_id = list_id;
		}

		public String getSub_enname() {
			return sub_enname;
		}

		public void setSub_enname(String sub_enname) {
			this.sub_enname = sub_enname;
		}

		/**
		 * Maps a stored null to "" so callers can call string methods on the result without a null
		 * check; the default "0" passes through unchanged.
		 */
		public String getLastPlayTime() {
			if (lastPlayTime == null)
				return "";
			return lastPlayTime;
		}

		public void setLastPlayTime(String lastPlayTime) {
			this.lastPlayTime = lastPlayTime;
		}

		/**
		 * Same null-to-empty guard as getLastPlayTime; the default here is already "".
		 */
		public String getLastPlayUrl() {
			if (lastPlayUrl == null)
				return "";
			return lastPlayUrl;
		}

		public void setLastPlayUrl(String lastPlayUrl) {
			this.lastPlayUrl = lastPlayUrl;
		}

		public String getExtra_video_url() {
			return extra_video_url;
		}

		public void setExtra_video_url(String extra_video_url) {
			this.extra_video_url = extra_video_url;
		}

		public String getExtra_get_web() {
			return extra_get_web;
		}

		public void setExtra_get_web(String extra_get_web) {
			this.extra_get_web = extra_get_web;
		}

		public String getItem_pic_url() {
			return item_pic_url;
		}

		public void setItem_pic_url(String item_pic_url) {
			this.item_pic_url = item_pic_url;
		}

		/**
		 * Null becomes "", so the result is safe to pass to string methods; any other value,
		 * including "", is returned as stored.
		 */
		public String getCreated_microtime() {
			if (created_microtime == null) {
				return "";
			}
			return created_microtime;
		}

		public void setCreated_microtime(String created_microtime) {
			this.created_microtime = created_microtime;
		}
	}
}
