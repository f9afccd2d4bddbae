/*
 * Describes one program through plain string fields plus four nested holders: a list of links, a
 * banners block, a set of hide flags and an introduction block. All strings default to "" and all
 * nested references to null. Only some getters guard against null: getProgram_memo,
 * getMemo_webview and getCan_check return "" if the field was set to null, while the other getters
 * return the field as set. Of the nested classes, ProgramBanners and AboutContent guard their
 * string getters, and ProgramLink and HideModules return raw values.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ProgramBaseInfo extends BaseContent{
	private String id = "";
	private String program_memo = "";
	private String program_name = "";
	private String weibo_content = "";
	private String weibo_pic = "";
	private String memo_webview = "";
	/**
	 * Vote counts are strings, not numbers, so any arithmetic on them needs parsing and must
	 * handle the "" default.
	 */
	private String vote_up = "";
	private String vote_down = "";
	private String can_check = "";
	/**
	 * links, banners, hide_modules and introduce all start as null and are filled only by their
	 * setters, so each must be checked before use.
	 */
	private ArrayList<ProgramLink> links = null;
	private ProgramBanners banners = null;
	private String link_name = "";
	private HideModules hide_modules = null;
	private AboutContent introduce = null;
	private String weibo_tail = "";
	private String show_program_name = "";
	
	
	public ProgramBanners getBanners() {
		return banners;
	}
	public void setBanners(ProgramBanners banners) {
		this.banners = banners;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProgram_memo() {
		// Returns "" instead of null, so callers can use string methods on the result without a
		// check.
		return program_memo == null ? "" :  program_memo;
	}
	public void setProgram_memo(String program_memo) {
		this.program_memo = program_memo;
	}
	public String getProgram_name() {
		return program_name;
	}
	public void setProgram_name(String program_name) {
		this.program_name = program_name;
	}
	public String getWeibo_content() {
		return weibo_content;
	}
	public void setWeibo_content(String weibo_content) {
		this.weibo_content = weibo_content;
	}
	public String getWeibo_pic() {
		return weibo_pic;
	}
	public void setWeibo_pic(String weibo_pic) {
		this.weibo_pic = weibo_pic;
	}
	public String getMemo_webview() {
		// Uses the same null-to-"" fallback as getProgram_memo.
		return memo_webview == null ? "" : memo_webview;
	}
	public void setMemo_webview(String memo_webview) {
		this.memo_webview = memo_webview;
	}
	public ArrayList<ProgramLink> getLinks() {
		return links;
	}
	public void setLinks(ArrayList<ProgramLink> links) {
		this.links = links;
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
	public String getCan_check() {
		// Falls back to "" when the field holds null, so the result can be compared with equals
		// without a null check.
		return can_check == null ? "" : can_check;
	}
	public void setCan_check(String can_check) {
		this.can_check = can_check;
	}
	public String getLink_name() {
		return link_name;
	}
	public void setLink_name(String link_name) {
		this.link_name = link_name;
	}
	
	
	public HideModules getHide_modules() {
		return hide_modules;
	}
	public void setHide_modules(HideModules hide_modules) {
		this.hide_modules = hide_modules;
	}
	public AboutContent getIntroduce() {
		return introduce;
	}
	public void setIntroduce(AboutContent introduce) {
		this.introduce = introduce;
	}
	
	public String getWeibo_tail() {
		return weibo_tail;
	}
	public void setWeibo_tail(String weibo_tail) {
		this.weibo_tail = weibo_tail;
	}
	public String getShow_program_name() {
		return show_program_name;
	}
	public void setShow_program_name(String show_program_name) {
		this.show_program_name = show_program_name;
	}


	/**
	 * These getters return fields as set, so a null passed to a setter comes back as null.
	 */
	public static class ProgramLink{
		private String title = "";
		private String url = "";
		private String icon = "";
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		
		
		
	}
	
	public static class ProgramBanners{
		private String program_pic_banner = "";
		private String pics_banner = "";
		private String videos_banner = "";
		/**
		 * These two refer to types from other content classes. Both stay null until set, unlike
		 * the banner strings, whose getters return "" in place of null.
		 */
		private TopicProgramVedioContent videos_info = null;
		private TopicProgramPictureList.TopicProgramPictureContent pics_info = null; 
		
		public String getProgram_pic_banner() {
			return program_pic_banner == null ? "" : program_pic_banner;
		}
		public void setProgram_pic_banner(String program_pic_banner) {
			this.program_pic_banner = program_pic_banner;
		}
		public String getPics_banner() {
			return pics_banner == null ? "" : pics_banner;
		}
		public void setPics_banner(String pics_banner) {
			this.pics_banner = pics_banner;
		}
		public String getVideos_banner() {
			return videos_banner == null ? "" : videos_banner;
		}
		public void setVideos_banner(String videos_banner) {
			this.videos_banner = videos_banner;
		}
		public TopicProgramVedioContent getVideos_info() {
			return videos_info;
		}
		public void setVideos_info(TopicProgramVedioContent videos_info) {
			this.videos_info = videos_info;
		}
		public TopicProgramPictureList.TopicProgramPictureContent getPics_info() {
			return pics_info;
		}
		public void setPics_info(TopicProgramPictureList.TopicProgramPictureContent pics_info) {
			this.pics_info = pics_info;
		}
		
		
	}
	
	/**
	 * Every flag is a string that defaults to "" and is returned unchanged, so any check on a flag
	 * must handle both "" and null.
	 */
	public static class HideModules{
		private String home = "";
		private String pics = "";
		private String videos = "";
		private String pre_votequiz = "";
		private String now_votequiz = "";
		
		public String getHome() {
			return home;
		}
		public void setHome(String home) {
			this.home = home;
		}
		public String getVideos() {
			return videos;
		}
		public void setVideos(String videos) {
			this.videos = videos;
		}
		public String getPics() {
			return pics;
		}
		public void setPics(String pics) {
			this.pics = pics;
		}
		public String getPre_votequiz() {
			return pre_votequiz;
		}
		public void setPre_votequiz(String pre_votequiz) {
			this.pre_votequiz = pre_votequiz;
		}
		public String getNow_votequiz() {
			return now_votequiz;
		}
		public void setNow_votequiz(String now_votequiz) {
			this.now_votequiz = now_votequiz;
		}
		
		
	}
	
	/**
	 * Each getter maps a null field to "", so all four values read as non-null even after a setter
	 * is passed null.
	 */
	public static class AboutContent{
		private String id = "";
		private String list_name = "";
		private String descr = "";
		private String item_url = "";
		public String getId() {
			return (id == null ? "" : id);
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getList_name() {
			return (list_name == null ? "" : list_name);
		}
		public void setList_name(String list_name) {
			this.list_name = list_name;
		}
		public String getDescr() {
			return (descr == null ? "" : descr);
		}
		public void setDescr(String descr) {
			this.descr = descr;
		}
		public String getItem_url() {
			return (item_url == null ? "" : item_url);
		}
		public void setItem_url(String item_url) {
			this.item_url = item_url;
		}
		
		

	}
}
