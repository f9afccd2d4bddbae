/*
 * Plain value holder for one play-history entry, with sixteen string fields that PlayRecordHandler
 * fills from response elements of matching names. Every field starts as "", so an element the
 * response omitted reads as empty rather than null, unless a setter was handed null.
 */
package com.solmevia.file;

public class PlayRecord {
	private String channelName = "";
	/**
	 * playId decides whether the record is kept: PlayRecordHandler drops a closing item or Groups
	 * entry while this is still empty.
	 */
	private String playId =  "";
	private String programEpisodesId =  "";
	private String playDate =  "";
	private String startTime =  "";
	private String endTime =  "";
	private String programName = "";
	private String programPicList = "";
	private String programPicBanner = "";
	private String programFullName = "";
	/**
	 * programTag1, programTag2, channelFullname, channelId, playState and percent are filled when
	 * an element's local name merely contains the matching tag, so longer tags that include it
	 * land here too.
	 */
	private String programTag1 = "";
	private String programTag2 = "";
	private String channelFullname = "";
	private String channelId = "";
	private String playState = "";
	/**
	 * percent is kept as the raw trimmed text, with no numeric parsing or range check here.
	 */
	private String percent = "";
	public String getChannelName() {
		return channelName;
	}
	/**
	 * Setter parameters carry the response's snake_case tag names, and each setter stores its
	 * argument unchanged.
	 */
	public void setChannelName(String channel_name) {
		this.channelName = channel_name;
	}
	public String getPlayId() {
		return playId;
	}
	public void setPlayId(String playId) {
		this.playId = playId;
	}
	public String getProgramEpisodesId() {
		return programEpisodesId;
	}
	public void setProgramEpisodesId(String program_episodes_id) {
		this.programEpisodesId = program_episodes_id;
	}
	public String getPlayDate() {
		return playDate;
	}
	public String getChannelId() {
		return channelId;
	}
	public String getPlayState() {
		return playState;
	}
	public String getPercent() {
		return percent;
	}
	public void setPlayDate(String play_date) {
		this.playDate = play_date;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String start_time) {
		this.startTime = start_time;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String end_time) {
		this.endTime = end_time;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String program_name) {
		this.programName = program_name;
	}
	public String getProgramPicList() {
		return programPicList;
	}
	public void setProgramPicList(String program_pic_list) {
		this.programPicList = program_pic_list;
	}
	public String getProgramPicBanner() {
		return programPicBanner;
	}
	public void setProgramPicBanner(String program_pic_banner) {
		this.programPicBanner = program_pic_banner;
	}
	public String getProgramFullName() {
		return programFullName;
	}
	public void setProgramFullName(String program_full_name) {
		this.programFullName = program_full_name;
	}
	public String getProgramTag1() {
		return programTag1;
	}
	public String getProgramTag2() {
		return programTag2;
	}
	public void setProgramTag1(String program_tag1) {
		this.programTag1 = program_tag1;
	}
	public void setProgramTag2(String program_tag2) {
		this.programTag2 = program_tag2;
	}
	public String getChannelFullname() {
		return channelFullname;
	}
	public void setChannelFullname(String channel_fullname) {
		this.channelFullname = channel_fullname;
	}
	public void setChannelId(String channel_id) {
		this.channelId = channel_id;
	}
	public void setPlayState(String play_state) {
		this.playState = play_state;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	
	
}
