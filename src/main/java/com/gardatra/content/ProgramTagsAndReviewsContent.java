/*
 * Holds review entries and tag lists for a program inside one wrapper. Unlike several payloads in
 * this package, the wrapper and every list in it start as null rather than empty, so each level
 * needs a null check before use. Review and tag entries are plain string holders; getCreated,
 * getType and getPlist_id turn null into empty text while the other getters return the stored
 * value.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ProgramTagsAndReviewsContent extends BaseContent {
	
	private TagsAndReviewsDataWrapper data = null;

	public void setData(TagsAndReviewsDataWrapper data){
		this.data = data;
	}
	
	public TagsAndReviewsDataWrapper getData(){
		return data;
	}
	
	/**
	 * One review entry: id, title, source site, body text and creation text, all strings.
	 */
	public static class DouBanReviewContent {
		private String id = "";
		private String title = "";
		private String from_site = "";
		private String content = "";
		private String created = "";
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getFrom_site() {
			return from_site;
		}
		public void setFrom_site(String from_site) {
			this.from_site = from_site;
		}
		/**
		 * The only guarded getter in this entry, so a null creation value reads as empty text.
		 */
		public String getCreated() {
			return created == null ? "" : created;
		}
		public void setCreated(String created) {
			this.created = created;
		}
	}
	/**
	 * Groups tag entries by role: director, writer, actor, program tags, host and playlists. Each
	 * list stays null until its setter runs, so iterating an unset role throws.
	 */
	public static class TagDataWarpper {
		private ArrayList<TagItemContent> director = null;
		private ArrayList<TagItemContent> writer = null;
		private ArrayList<TagItemContent> actor = null;
		private ArrayList<TagItemContent> program_tags = null;
		private ArrayList<TagItemContent> host = null;
		private ArrayList<TagItemContent> program_plists = null;
		
		public ArrayList<TagItemContent> getDirector() {
			return director;
		}
		public void setDirector(ArrayList<TagItemContent> director) {
			this.director = director;
		}
		public ArrayList<TagItemContent> getWriter() {
			return writer;
		}
		public void setWriter(ArrayList<TagItemContent> writer) {
			this.writer = writer;
		}
		public ArrayList<TagItemContent> getActor() {
			return actor;
		}
		public void setActor(ArrayList<TagItemContent> actor) {
			this.actor = actor;
		}
		public ArrayList<TagItemContent> getProgram_tags() {
			return program_tags;
		}
		public void setProgram_tags(ArrayList<TagItemContent> program_tags) {
			this.program_tags = program_tags;
		}
		public ArrayList<TagItemContent> getHost() {
			return host;
		}
		public void setHost(ArrayList<TagItemContent> host) {
			this.host = host;
		}
		public ArrayList<TagItemContent> getProgram_plists() {
			return program_plists;
		}
		public void setProgram_plists(ArrayList<TagItemContent> program_plists) {
			this.program_plists = program_plists;
		}

	}
	
	/**
	 * One tag entry; getF returns f with no null guard, while getType and getPlist_id return empty
	 * text for null.
	 */
	public static class TagItemContent{
		private String f = "";
		private String type = "";
		private String plist_id = "";
		public String getF() {
			return f;
		}
		public void setF(String f) {
			this.f = f;
		}
		public String getType() {
			return type == null ? "" : type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getPlist_id() {
			return plist_id == null ? "" : plist_id;
		}
		public void setPlist_id(String plist_id) {
			this.plist_id = plist_id;
		}
		
		
	}
	
	/**
	 * Top-level payload pairing the review list with the tag groups; both stay null until set.
	 */
	public static class TagsAndReviewsDataWrapper {
		private ArrayList<DouBanReviewContent> douban_reviews = null;
		private TagDataWarpper tags = null;

		public ArrayList<DouBanReviewContent> getDouban_reviews() {
			return douban_reviews;
		}
		public void setDouban_reviews(ArrayList<DouBanReviewContent> douban_reviews) {
			this.douban_reviews = douban_reviews;
		}
		public TagDataWarpper getTags() {
			return tags;
		}
		public void setTags(TagDataWarpper tags) {
			this.tags = tags;
		}
	}
}
