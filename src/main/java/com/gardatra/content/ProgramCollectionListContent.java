/*
 * Holds a list of collection entries in data, which is null until setData is called. Each entry
 * keeps nine string fields that default to "". getLatest and getEpi_num return "" when their field
 * is null, while the other getters return the field as set.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ProgramCollectionListContent extends BaseContent {
	private ArrayList<ProgramCollectionItem> data = null;
	
	public void setData(ArrayList<ProgramCollectionItem> data) {
		this.data = data;
	}

	public ArrayList<ProgramCollectionItem> getData() {
		return data;
	}

	public static class ProgramCollectionItem{
		private String id = "";
		private String program_id = "";
		private String program_name = "";
		private String youku_still = "";
		private String created = "";
		private String epi_num = "";
		private String latest = "";
		/**
		 * is_new is a string here, not a boolean, so a check must compare its text and handle the
		 * "" default.
		 */
		private String is_new = "";
		private String short_video = "";
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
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
		
		public String getCreated() {
			return created;
		}
		public void setCreated(String created) {
			this.created = created;
		}
		public void setLatest(String latest) {
			this.latest = latest;
		}
		public String getLatest() {
			// Falls back to "" for a null field, so callers can test it for emptiness without a
			// null check. getEpi_num does the same.
			return latest == null ? "" : latest;
		}
		public void setIs_new(String is_new) {
			this.is_new = is_new;
		}
		public String getIs_new() {
			return is_new;
		}
		public String getEpi_num() {
			return epi_num == null ? "" : epi_num;
		}
		public void setEpi_num(String epi_num) {
			this.epi_num = epi_num;
		}
		public void setShort_video(String short_video) {
			this.short_video = short_video;
		}
		public String getShort_video() {
			return short_video;
		}
		
	}
}
