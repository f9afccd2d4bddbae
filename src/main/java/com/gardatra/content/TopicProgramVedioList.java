/*
 * Models a list page as nested holders: data wraps a ProgramMoreWrapper whose module list holds
 * ReferContentModules, each with an optional ProgramReferModule and an optional IntroduceModule. A
 * ProgramReferModule carries a list of ProgramRefer rows plus a link and a title for more items.
 * Several String getters turn a stored null into empty text, while the rest return fields as
 * stored, so only those getters are null-free.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class TopicProgramVedioList extends BaseContent {
	private ProgramMoreWrapper data = null;

	public ProgramMoreWrapper getData() {
		return data;
	}

	public void setData(ProgramMoreWrapper data) {
		this.data = data;
	}

	public static class ProgramMoreWrapper {
		/**
		 * Starts null, so code walking getData().getModules() must check both data and this list.
		 */
		private ArrayList<ReferContentModules> modules = null;

		public ArrayList<ReferContentModules> getModules() {
			return modules;
		}

		public void setModules(ArrayList<ReferContentModules> modules) {
			this.modules = modules;
		}

	}

	public static class ReferContentModules {
		/**
		 * Either slot may be null; an entry can hold one, both or neither.
		 */
		private ProgramReferModule news = null;
		private IntroduceModule introduce = null;

		public ProgramReferModule getNews() {
			return news;
		}

		public void setNews(ProgramReferModule news) {
			this.news = news;
		}

		public IntroduceModule getIntroduce() {
			return introduce;
		}

		public void setIntroduce(IntroduceModule introduce) {
			this.introduce = introduce;
		}

	}

	public static class IntroduceModule {
		private String list_name = "";
		private String list_enname = "";
		/**
		 * Refers to ProgramBaseInfo.AboutContent and starts null until setContent runs.
		 */
		private ProgramBaseInfo.AboutContent content = null;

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

		public ProgramBaseInfo.AboutContent getContent() {
			return content;
		}

		public void setContent(ProgramBaseInfo.AboutContent content) {
			this.content = content;
		}

	}

	public static class ProgramReferModule {
		private String list_name = "";
		private String list_enname = "";
		private String news_url = "";
		private String title_morenews = "";
		/**
		 * Starts as an empty list, but setContent keeps whatever reference it is given, including
		 * null.
		 */
		private ArrayList<ProgramRefer> content = new ArrayList<ProgramRefer>();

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

		public ArrayList<ProgramRefer> getContent() {
			return content;
		}

		public void setContent(ArrayList<ProgramRefer> content) {
			this.content = content;
		}

		public String getNews_url() {
			// Returns empty text for a null field, so callers can call isEmpty() on the result
			// without a null check; getTitle_morenews below works the same way.
			return news_url == null ? "" : news_url;
		}

		public void setNews_url(String news_url) {
			this.news_url = news_url;
		}

		public String getTitle_morenews() {
			return title_morenews == null ? "" : title_morenews;
		}

		public void setTitle_morenews(String title_morenews) {
			this.title_morenews = title_morenews;
		}

	}

	public static class ProgramRefer {
		/**
		 * title, from_site, created and url are read through null-to-empty getters, but id, author
		 * and section_title are returned as stored and may be null after a setter passes null.
		 */
		private String id = "";
		private String author = "";
		private String from_site = "";
		private String title = "";
		private String created = "";
		/**
		 * The only boolean in these holders, defaulting to false; its getter is isbReferMore, the
		 * boolean getter form built from the field name.
		 */
		private boolean bReferMore = false;
		private String url = "";
		private String section_title = "";

		public String getTitle() {
			return title == null ? "" : title;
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

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getFrom_site() {
			return from_site == null ? "" : from_site;
		}

		public void setFrom_site(String from_site) {
			this.from_site = from_site;
		}

		public String getCreated() {
			return created == null ? "" : created;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		public boolean isbReferMore() {
			return bReferMore;
		}

		public void setbReferMore(boolean bReferMore) {
			this.bReferMore = bReferMore;
		}

		public String getUrl() {
			return url == null ? "" : url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getSection_title() {
			return section_title;
		}

		public void setSection_title(String section_title) {
			this.section_title = section_title;
		}

	}

}
