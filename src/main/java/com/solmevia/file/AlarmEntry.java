package com.solmevia.file;

/**
 * One order of the user, from the order list, as the alarm service reminds it. All values are
 * trimmed text and start as "". eventId is the play id of the ordered airing and eventName its
 * program name; type is the order type, "match" for a sports match. startDate is "yyyy-MM-dd" and
 * startTime "HH:mm". remindMinutes is how many minutes before the start to remind; when it is
 * empty the reminder comes at the start.
 */
public class AlarmEntry {
	private String id = "";
	private String eventId = "";
	private String eventName = "";
	private String label = "";
	private String type = "";
	private String startDate = "";
	private String startTime = "";
	private String endTime = "";
	private String programId = "";
	private String programName = "";
	private String programEpisodesId = "";
	private String programPicList = "";
	private String channelId = "";
	private String channelName = "";
	private String orderCount = "";
	private String viewerCount = "";
	private String starLevel = "";
	private String orderState = "";
	private String playState = "";
	private String orderTime = "";
	private String checkTimeString = "";
	private String playStateString = "";
	private String remindMinutes = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setProgramEpisodesId(String programEpisodesId) {
		this.programEpisodesId = programEpisodesId;
	}

	public String getProgramPicList() {
		return programPicList;
	}

	public void setProgramPicList(String programPicList) {
		this.programPicList = programPicList;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public void setViewerCount(String viewerCount) {
		this.viewerCount = viewerCount;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public void setPlayState(String playState) {
		this.playState = playState;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setCheckTimeString(String checkTimeString) {
		this.checkTimeString = checkTimeString;
	}

	public void setPlayStateString(String playStateString) {
		this.playStateString = playStateString;
	}

	public String getRemindMinutes() {
		return remindMinutes;
	}

	public void setRemindMinutes(String remindMinutes) {
		this.remindMinutes = remindMinutes;
	}
}
