package com.gardatra.content;

import java.util.ArrayList;

public class CachePlanContent extends BaseContent {
	/**
	 * Null until setData is called.
	 */
	private DataWrapper data = null;

	public DataWrapper getData() {
		return data;
	}

	public void setData(DataWrapper data) {
		this.data = data;
	}

	/**
	 * A download plan: one program and the items to cache for it.
	 */
	public static class DataWrapper {
		private String program_id = "";
		private String program_name = "";
		private String program_pic = "";
		private ArrayList<CachePlanItem> items = new ArrayList<CachePlanItem>();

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

		public String getProgram_pic() {
			return program_pic;
		}

		public void setProgram_pic(String program_pic) {
			this.program_pic = program_pic;
		}

		public ArrayList<CachePlanItem> getItems() {
			return items;
		}

		public void setItems(ArrayList<CachePlanItem> items) {
			this.items = items;
		}
	}

	/**
	 * A plan item carries the same keys as a server record (item_id, item_title, sub_enname).
	 */
	public static class CachePlanItem extends ServerRecordContent.ServerRecord {
	}
}
