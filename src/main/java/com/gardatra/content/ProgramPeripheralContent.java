/*
 * Holds groups of TopicProgramVedioContent items, each group carrying an id, two names and a sub
 * name. The outer list starts null, unlike each group's item list, so callers must check getData
 * before iterating.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ProgramPeripheralContent extends BaseContent {
	private ArrayList<ProgramVedioTypeList> data = null;


	public ArrayList<ProgramVedioTypeList> getData() {
		return data;
	}


	public void setData(ArrayList<ProgramVedioTypeList> data) {
		this.data = data;
	}


	public static class ProgramVedioTypeList {
		private String id = "";
		private String list_enname = "";
		private String list_name = "";
		private String sub_enname = "";
		/**
		 * Starts as an empty list, but setItems can replace it with null, and getItems then
		 * returns null.
		 */
		private ArrayList<TopicProgramVedioContent> items = new ArrayList<TopicProgramVedioContent>();


		public String getId() {
			return id;
		}


		public void setId(String id) {
			this.id = id;
		}


		public String getList_enname() {
			return list_enname;
		}


		public void setList_enname(String list_enname) {
			this.list_enname = list_enname;
		}


		public String getList_name() {
			return list_name;
		}


		public void setList_name(String list_name) {
			this.list_name = list_name;
		}


		/**
		 * Returns empty text instead of null. The other string getters in this group return
		 * whatever was stored, null included.
		 */
		public String getSub_enname() {
			return sub_enname == null ? "" : sub_enname;
		}


		public void setSub_enname(String sub_enname) {
			this.sub_enname = sub_enname;
		}


		public ArrayList<TopicProgramVedioContent> getItems() {
			return items;
		}


		public void setItems(ArrayList<TopicProgramVedioContent> items) {
			this.items = items;
		}

	}

}
