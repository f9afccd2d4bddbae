/*
 * Stores a list of DataWrapper records, each a set of String fields such as order, banner, tags,
 * target ids and icon, with no logic beyond getters and setters.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class TagCollectionContent extends BaseContent {
	/**
	 * Begins as null because no initializer is given.
	 */
	private ArrayList<DataWrapper> data;

	/**
	 * Every field starts as empty text, so reads on a fresh instance never return null; type_order
	 * is kept as text, so any numeric ordering by it needs an explicit parse.
	 */
	public static class DataWrapper {
		private String id = "";
		private String type_order = "";
		private String type_banner = "";
		private String tags = "";
		private String goto_program_id = "";
		private String goto_item_id = "";
		private String icon = "";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getType_order() {
			return type_order;
		}

		public void setType_order(String type_order) {
			this.type_order = type_order;
		}

		public String getType_banner() {
			return type_banner;
		}

		public void setType_banner(String type_banner) {
			this.type_banner = type_banner;
		}

		public String getTags() {
			return tags;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}

		public String getGoto_program_id() {
			return goto_program_id;
		}

		public void setGoto_program_id(String goto_program_id) {
			this.goto_program_id = goto_program_id;
		}

		public String getGoto_item_id() {
			return goto_item_id;
		}

		public void setGoto_item_id(String goto_item_id) {
			this.goto_item_id = goto_item_id;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

	}
}
