/*
 * Holds one feed row as text: a play id and program play, the program name and grade, the
 * channel's id, names and viewers, and a data type. Every field defaults to "".
 */
package com.solmevia.file;

public class FeedEntry {
	private String playId = "";
	private String programPlay = "";
	private String programName = "";
	private String programPlayGrade = "";
	private String channelId = "";
	private String channelEnname = "";
	private String channelName = "";
	private String viewers = "";
	/**
	 * dataType is plain text with no fixed set of values here. The setter accepts any string, null
	 * included, and stores it unchanged.
	 */
	private String dataType = "";

	public void setPlayId(String playId) {
		this.playId = playId;
	}

	public void setProgramPlay(String programPlay) {
		this.programPlay = programPlay;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setProgramPlayGrade(String programPlayGrade) {
		this.programPlayGrade = programPlayGrade;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChannelEnname(String channelEnname) {
		this.channelEnname = channelEnname;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setViewers(String viewers) {
		this.viewers = viewers;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
