/*
 * Models a program page as nested holders: the top object keeps a ProgramContentWrapper, which
 * pairs a ProgramBaseInfo with a list of HomeContentModules. Each module entry has three slots, a
 * PlayModule, a ProgramModule and a TopicProgramVedioTypeList, all starting null, so a reader
 * checks which ones are set. The only logic is in getSub_enname, which turns a stored null into
 * empty text; everything else is stored and returned by reference.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class TopicProgramContent extends BaseContent {
	/**
	 * Starts null, so code reading the page must check data before reaching baseinfo or modules.
	 */
	private ProgramContentWrapper data = null;

	public ProgramContentWrapper getData() {
		return data;
	}

	public void setData(ProgramContentWrapper data) {
		this.data = data;
	}

	public static class ProgramContentWrapper {
		/**
		 * Both start null, so a wrapper built without setters has no base info and no module list.
		 */
		private ProgramBaseInfo baseinfo = null;
		private ArrayList<HomeContentModules> modules = null;

		public ProgramBaseInfo getBaseinfo() {
			return baseinfo;
		}

		public void setBaseinfo(ProgramBaseInfo baseinfo) {
			this.baseinfo = baseinfo;
		}

		public ArrayList<HomeContentModules> getModules() {
			return modules;
		}

		public void setModules(ArrayList<HomeContentModules> modules) {
			this.modules = modules;
		}
	}

	/**
	 * An entry may carry any mix of the three modules, including none; nothing here requires
	 * exactly one.
	 */
	public static class HomeContentModules {
		private PlayModule playlist = null;
		private ProgramModule programlist = null;
		private TopicProgramVedioTypeList videos = null;

		public PlayModule getPlaylist() {
			return playlist;
		}

		public void setPlaylist(PlayModule playlist) {
			this.playlist = playlist;
		}

		public void setProgramlist(ProgramModule programlist) {
			this.programlist = programlist;
		}

		public ProgramModule getProgramlist() {
			return programlist;
		}

		public TopicProgramVedioTypeList getVideos() {
			return videos;
		}

		public void setVideos(TopicProgramVedioTypeList videos) {
			this.videos = videos;
		}

	}

	public static class PlayModule {
		private String list_name = "";
		private String list_enname = "";
		/**
		 * Starts as an empty list, unlike ProgramModule's content, which starts as null.
		 */
		private ArrayList<ProgramPlayContent> content = new ArrayList<ProgramPlayContent>();

		public String getList_name() {
			return list_name;
		}

		public void setList_name(String list_name) {
			this.list_name = list_name;
		}

		public String getList_enname() {
			return list_enname;
		}

		public void setList_enname(String list_enname) {
			this.list_enname = list_enname;
		}

		public ArrayList<ProgramPlayContent> getContent() {
			return content;
		}

		public void setContent(ArrayList<ProgramPlayContent> content) {
			this.content = content;
		}

	}

	public static class ProgramModule {
		private String list_name = "";
		private String list_enname = "";
		/**
		 * Null until setContent runs, so loop over it only after a null check.
		 */
		private ArrayList<ProgramWrapper> content = null;

		public String getList_name() {
			return list_name;
		}

		public void setList_name(String list_name) {
			this.list_name = list_name;
		}

		public String getList_enname() {
			return list_enname;
		}

		public void setList_enname(String list_enname) {
			this.list_enname = list_enname;
		}

		public ArrayList<ProgramWrapper> getContent() {
			return content;
		}

		public void setContent(ArrayList<ProgramWrapper> content) {
			this.content = content;
		}

		// 站内栏目合辑内容
		public static class ProgramWrapper {
			/**
			 * item_program_pic_list is stored as a single String rather than a collection.
			 */
			private String item_program_id = "";
			private String item_program_name = "";
			private String item_program_pic_list = "";

			public String getItem_program_id() {
				return item_program_id;
			}

			public void setItem_program_id(String item_program_id) {
				this.item_program_id = item_program_id;
			}

			public String getItem_program_name() {
				return item_program_name;
			}

			public void setItem_program_name(String item_program_name) {
				this.item_program_name = item_program_name;
			}

			public String getItem_program_pic_list() {
				return item_program_pic_list;
			}

			public void setItem_program_pic_list(String item_program_pic_list) {
				this.item_program_pic_list = item_program_pic_list;
			}

		}
	}

	public static class TopicProgramVedioTypeList {
		private String id = "";
		private String list_enname = "";
		private String list_name = "";
		private String sub_enname = "";
		/**
		 * Starts empty and is replaced wholesale by setContent, which keeps the caller's
		 * reference.
		 */
		private ArrayList<TopicProgramVedioContent> content = new ArrayList<TopicProgramVedioContent>();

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

		public String getSub_enname() {
			// Returns empty text when the stored value is null, so callers can compare or
			// concatenate without a check; the field starts as empty text, but setSub_enname can
			// store null.
			return sub_enname == null ? "" : sub_enname;
		}

		public void setSub_enname(String sub_enname) {
			this.sub_enname = sub_enname;
		}

		public ArrayList<TopicProgramVedioContent> getContent() {
			return content;
		}

		public void setContent(
				ArrayList<TopicProgramVedioContent> topicProgramVedioContents) {
			this.content = topicProgramVedioContents;
		}

	}

}
