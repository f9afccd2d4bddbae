package com.solmevia.file;

/**
 * Plain holder of one program's strings, stored exactly as received with no parsing or range
 * checks. Counts, times, percent and star level must be parsed by the caller.
 */
public class ProgramRecord {
	/**
	 * Every field starts as "", so getters return non-null until a setter is given null.
	 */
	private String id = "" , channelName = "", programName = "",
	 programSubName = "" ,startTime = "" ,endTime = "", 
	 playDate = "", channelLogo ="",viewerCount = "", orderCount = "", 
	 playState = "" , starLevel = "" , percent ="" ,coverUrl ="" ,
	 playingState = "",playStateString= "",canCheck="",webview = "",
	 voteUp=""	,voteDown = "", feedCount="",notMyTaste="",orderState = "",
	 lrcId = "",orderType="";
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the programName
	 */
	public String getProgramName() {
		return programName;
	}
	/**
	 * @param programName the programName to set
	 */
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	/**
	 * @return the programSubName
	 */
	public String getProgramSubName() {
		return programSubName;
	}
	/**
	 * @param programSubName the programSubName to set
	 */
	public void setProgramSubName(String programSubName) {
		this.programSubName = programSubName;
	}
	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * @return the playDate
	 */
	public String getPlayDate() {
		return playDate;
	}
	/**
	 * @param playDate the playDate to set
	 */
	public void setPlayDate(String playDate) {
		this.playDate = playDate;
	}
	/**
	 * @return the channelLogo
	 */
	public String getChannelLogo() {
		return channelLogo;
	}
	/**
	 * @param channelLogo the channelLogo to set
	 */
	public void setChannelLogo(String channelLogo) {
		this.channelLogo = channelLogo;
	}
	/**
	 * @return the viewerCount
	 */
	public String getViewerCount() {
		return viewerCount;
	}
	/**
	 * @param viewerCount the viewerCount to set
	 */
	public void setViewerCount(String viewerCount) {
		this.viewerCount = viewerCount;
	}
	/**
	 * @return the orderCount
	 */
	public String getOrderCount() {
		return orderCount;
	}
	/**
	 * @param orderCount the orderCount to set
	 */
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}
	/**
	 * @return the playState
	 */
	public String getPlayState() {
		return playState;
	}
	/**
	 * @param playState the playState to set
	 */
	public void setPlayState(String playState) {
		this.playState = playState;
	}
	/**
	 * @return the starLevel
	 */
	public String getStarLevel() {
		return starLevel;
	}
	/**
	 * @param starLevel the starLevel to set
	 */
	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}
	/**
	 * @return the percent
	 */
	public String getPercent() {
		return percent;
	}
	/**
	 * @param percent the percent to set
	 */
	public void setPercent(String percent) {
		// Stored as given. Nothing checks that it lies within 0 to 100 or is numeric at all.
		this.percent = percent;
	}
	/**
	 * @return the coverUrl
	 */
	public String getCoverUrl() {
		return coverUrl;
	}
	/**
	 * @param coverUrl the coverUrl to set
	 */
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	/**
	 * playingState and playState are separate fields. Setting one leaves the other unchanged.
	 */
	public String getPlayingState() {
		return playingState;
	}
	public void setPlayingState(String playingState) {
		this.playingState = playingState;
	}
	/**
	 * playStateString is stored apart from playState and is not derived from it.
	 */
	public String getPlayStateString() {
		return playStateString;
	}
	public void setPlayStateString(String playStateString) {
		this.playStateString = playStateString;
	}
	/**
	 * canCheck is kept as raw text, and no boolean conversion happens here.
	 */
	public String getCanCheck() {
		return canCheck;
	}
	public void setCanCheck(String canCheck) {
		this.canCheck = canCheck;
	}
	public String getFeedCount() {
		return feedCount;
	}
	public void setFeedCount(String feedCount) {
		this.feedCount = feedCount;
	}
	public String getVoteDown() {
		return voteDown;
	}
	public void setVoteDown(String voteDown) {
		this.voteDown = voteDown;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getNotMyTaste() {
		return notMyTaste;
	}
	public void setNotMyTaste(String notMyTaste) {
		this.notMyTaste = notMyTaste;
	}
	public String getVoteUp() {
		return voteUp;
	}
	public void setVoteUp(String voteUp) {
		this.voteUp = voteUp;
	}
	/**
	 * @return the channelName
	 */
	public String getChannelName() {
		return channelName;
	}
	/**
	 * @param channelName the channelName to set
	 */
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getWebview() {
		return webview;
	}
	public void setWebview(String webview) {
		this.webview = webview;
	}
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public String getLrcId() {
		return lrcId;
	}
	public void setLrcId(String lrcId) {
		this.lrcId = lrcId;
	}
	
}
