/*
 * Holds a series page payload: a wrapper with a list of cover entries and a list of titled
 * sections, each section holding item entries. The top-level wrapper starts null while the lists
 * inside it start empty, so callers check getData but can iterate covers and plists directly
 * unless a setter stored null. None of the getters here guard against null, so anything stored
 * through a setter is returned as is.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ProgramSeriesContent extends BaseContent {
	/**
	 * Null until setData runs, so getData returns null before then.
	 */
	private DataWrapper data;

	public void setData(DataWrapper data){
		this.data = data;
	}
	
	public DataWrapper getData(){
		return data;
	}
	
	/**
	 * One cover entry: ids, a name, an image reference, a type and two score values, all strings
	 * returned exactly as stored.
	 */
	public static class CoverItem {
		private String id = "";
		private String douban_score = "";
		private String youku_score = "";
		private String program_id = "";
		private String program_name = "";		
		private String youku_still = "";
		private String program_type  = "";
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getDouban_score() {
			return douban_score;
		}

		public void setDouban_score(String douban_score) {
			this.douban_score = douban_score;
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
		public String getYouku_still() {
			return youku_still;
		}
		public void setYouku_still(String youku_still) {
			this.youku_still = youku_still;
		}
		public void setYouku_score(String youku_score) {
			this.youku_score = youku_score;
		}
		public String getYouku_score() {
			return youku_score;
		}
		public void setProgram_type(String program_type) {
			this.program_type = program_type;
		}
		public String getProgram_type() {
			return program_type;
		}
		
	}
	/**
	 * One entry inside a section. isLast is a boxed Boolean, so unlike the string fields it can
	 * hold null after setIsLast(null), and unboxing it to a boolean then throws
	 * NullPointerException.
	 */
	public static class ItemData {
		private String  descr = "";
		private String is_hot = "";
		private String is_new = "";
		private String title = "";
		private String plist_id = "";
		private String icon = "";
		private Boolean isLast = false;

		public String getDescr() {
			return descr;
		}

		public void setDescr(String descr) {
			this.descr = descr;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	
		public String getPlist_id() {
			return plist_id;
		}

		public void setPlist_id(String plist_id) {
			this.plist_id = plist_id;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setIs_new(String is_new) {
			this.is_new = is_new;
		}

		public String getIs_new() {
			return is_new;
		}

		public void setIs_hot(String is_hot) {
			this.is_hot = is_hot;
		}

		public String getIs_hot() {
			return is_hot;
		}

		/**
		 * Nothing in this class computes isLast; it reads false unless a caller sets it.
		 */
		public void setIsLast(Boolean bLast) {
			this.isLast = bLast;
		}
		
		public Boolean getIsLast(){
			return isLast;
		}
		
	}
	/**
	 * A titled section with a module string and its entries; items starts empty and setItems
	 * replaces the list.
	 */
	public static class ListItem {
		
		private String  title = "";
		private String  module = "";
		private ArrayList<ItemData>  items = new ArrayList<ItemData>();

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getModule() {
			return module;
		}
		public void setModule(String module) {
			this.module = module;
		}
		public ArrayList<ItemData> getItems() {
			return items;
		}
		public void setItems(ArrayList<ItemData> items) {
			this.items = items;
		}

	}
	
	/**
	 * Pairs the covers list with the sections list; both start empty and are replaced wholesale by
	 * their setters.
	 */
	public static class DataWrapper {
		
		private ArrayList<CoverItem> covers = new ArrayList<CoverItem>();
		private ArrayList<ListItem> plists = new ArrayList<ListItem>();
		
		public ArrayList<CoverItem> getCovers() {
			return covers;
		}
		public void setCovers(ArrayList<CoverItem> covers) {
			this.covers = covers;
		}
		public ArrayList<ListItem> getPlists() {
			return plists;
		}
		public void setPlists(ArrayList<ListItem> plists) {
			this.plists = plists;
		}
		
	}

}
