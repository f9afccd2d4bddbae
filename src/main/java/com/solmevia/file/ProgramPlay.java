/*
 * Holds one airing of a program as text: its channel (id, names, type, logo), the program (name,
 * type, episode, pictures), when it plays (date, time, start and end), and figures and states such
 * as star level, percentages, viewers, order sum and whether it is ordered. Every field starts as
 * "" and every setter stores its argument unchanged.
 */
package com.solmevia.file;

public class ProgramPlay {
	private String id = "";
	private String channelId = "";
	private String channelName = "";
	private String channelFullname = "";
	private String channelEnname = "";
	private String channelType = "";
	private String channelLog = "";
	private String programName = "";
	private String programType = "";
	private String programTypeName = "";
	private String programEpisodesId = "";
	private String programPicList = "";
	private String programPicBanner = "";
	/**
	 * playDate, playTime, startTime and endTime are separate strings with no format check, and
	 * nothing here ties them together.
	 */
	private String playDate = "";
	private String playTime = "";
	private String startTime = "";
	private String endTime = "";
	private String episode = "";
	private String starLevel = "";
	/**
	 * percent and currentPercent are kept as text, and turning them into numbers is left to the
	 * reader. Integer.parseInt throws on the "" default, so an unset value has to be checked
	 * first.
	 */
	private String percent = "";
	private String currentPercent = "";
	private String playingState = "";
	private String viewerCount = "";
	private String orderSum = "";
	/**
	 * isOrdered is text, not a boolean. It reads "" both before it is set and after an empty value
	 * is set, so the two cases can't be told apart here.
	 */
	private String isOrdered = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setChannelFullname(String channelFullname) {
		this.channelFullname = channelFullname;
	}

	public void setChannelEnname(String channelEnname) {
		this.channelEnname = channelEnname;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public void setChannelLog(String channelLog) {
		this.channelLog = channelLog;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public void setProgramTypeName(String programTypeName) {
		this.programTypeName = programTypeName;
	}

	public void setProgramEpisodesId(String programEpisodesId) {
		this.programEpisodesId = programEpisodesId;
	}

	public void setProgramPicList(String programPicList) {
		this.programPicList = programPicList;
	}

	public void setProgramPicBanner(String programPicBanner) {
		this.programPicBanner = programPicBanner;
	}

	public void setPlayDate(String playDate) {
		this.playDate = playDate;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public void setCurrentPercent(String currentPercent) {
		this.currentPercent = currentPercent;
	}

	public void setPlayingState(String playingState) {
		this.playingState = playingState;
	}

	public void setViewerCount(String viewerCount) {
		this.viewerCount = viewerCount;
	}

	public void setOrderSum(String orderSum) {
		this.orderSum = orderSum;
	}

	public void setIsOrdered(String isOrdered) {
		this.isOrdered = isOrdered;
	}
}
