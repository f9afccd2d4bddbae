/*
 * Plain holder for the string fields of one program entry, with a getter and setter per field and
 * no logic between them. Nothing is checked or converted: times, dates, counts and states stay as
 * the raw strings callers pass in.
 */
package com.solmevia.file;

public class ProgramInfo {
	/**
	 * Every field in this group starts null except episodeId, which starts empty. Reading an unset
	 * field other than episodeId gives null.
	 */
	private String name =null  ,channelLogo =null , coverUrl = null ,startTime = null ,
	   endTime = null , playDate=null , playState=null,viewerCount=null,orderCount=null,
	   checkTime=null,playStateText=null,starLevel=null ,episodeId="",orderType=null;
	/**
	 * programId has no initializer, so like the rest of this group it starts null.
	 */
	private String channelId=null,voteUp=null,voteDown=null,notMyTaste=null,feedCount =null,
	imageUrl = null,webview=null,orderState = null,lrcId = null,programId;
	public String getName() {
		return name;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public String getProgramId() {
		return programId;
	}
	/**
	 * imageUrl and coverUrl are separate fields. Setting one leaves the other unchanged.
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	public String getChannelLogo() {
		return channelLogo;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getPlayDate() {
		return playDate;
	}
	public String getViewerCount() {
		return viewerCount;
	}
	public String getOrderCount() {
		return orderCount;
	}
	public String getCheckTime() {
		return checkTime;
	}
	public String getPlayStateText() {
		return playStateText;
	}
	public String getStarLevel() {
		return starLevel;
	}
	/**
	 * Returns a non-null value unless setEpisodeId was given null, since the field starts empty.
	 */
	public String getEpisodeId() {
		return episodeId;
	}
	public String getOrderType() {
		return orderType;
	}
	public String getChannelId() {
		return channelId;
	}
	public String getVoteUp() {
		return voteUp;
	}
	public String getVoteDown() {
		return voteDown;
	}
	public String getNotMyTaste() {
		return notMyTaste;
	}
	public String getFeedCount() {
		return feedCount;
	}
	public String getWebview() {
		return webview;
	}
	public String getOrderState() {
		return orderState;
	}
	public String getLrcId() {
		return lrcId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public void setProgramId(String programId) {
		this.programId = programId;
	}
	public void setChannelLogo(String channelLogo) {
		this.channelLogo = channelLogo;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setPlayDate(String playDate) {
		this.playDate = playDate;
	}

	public void setViewerCount(String viewerCount) {
		this.viewerCount = viewerCount;
	}
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
	public void setPlayStateText(String playStateText) {
		this.playStateText = playStateText;
	}
	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}
	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public void setVoteUp(String voteUp) {
		this.voteUp = voteUp;
	}
	public void setVoteDown(String voteDown) {
		this.voteDown = voteDown;
	}
	public void setNotMyTaste(String notMyTaste) {
		this.notMyTaste = notMyTaste;
	}
	public void setFeedCount(String feedCount) {
		this.feedCount = feedCount;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setWebview(String webview) {
		this.webview = webview;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public void setLrcId(String lrcId) {
		this.lrcId = lrcId;
	}
	/**
	 * playState is kept apart from playStateText, and each has its own setter.
	 */
	public String getPlayState() {
		return playState;
	}
	public void setPlayState(String playState) {
		this.playState = playState;
	}

}
