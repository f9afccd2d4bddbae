/*
 * Turns a feed response into a ProgramGroup of ProgramRecord entries. Each Feed element opens a
 * new record, its child elements fill it as they close, and closing Feed appends it to feedList.
 * The inParams flag, raised when params opens and lowered when it closes, chooses which setter
 * nickname, user_id, email and avatar use. review_type, time_lenght and file_url are stored only
 * inside params.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class FeedHandler extends XmlBaseHandler {
	/**
	 * feedList is made once per handler and onDocumentStart leaves it alone, so a second parse
	 * with the same handler appends to the same group.
	 */
	private ProgramGroup feedList = new ProgramGroup();
	private ProgramRecord feed = null;
	private boolean inParams = false;
	
	public ProgramGroup getFeedList() {
		return feedList;
	}

	@Override
	public void onDocumentStart() {
		
	}
	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equals("Feed")) {
			feed = new ProgramRecord();
		} else if (localName.equals("params")){
			inParams = true;
		}
	}
	@Override
	public void onElementEnd(String uri, String localName, String name) {
		// The record is appended when Feed closes, but it stays current until the next Feed opens,
		// so fields that close after it still change the appended object.
		if (localName.equals("Feed")) {//信息条目
			feedList.addItem(feed);
		} else if (localName.equals("count")) {//信息总数量
			// The count text becomes the group's title and is not stored on any record.
			feedList.setTitle(textBuffer.toString().trim());
		} else if (localName.equals("_id")) {//信息基本ID
			feed.setId(textBuffer.toString().trim());
		} else if (localName.equals("nickname")) {
			// Example: nickname inside params calls setPlayingState, while the same tag outside
			// params calls setProgramName.
			if (inParams) {
				feed.setPlayingState(textBuffer.toString().trim());
			} else {
				feed.setProgramName(textBuffer.toString().trim());
			}
		} else if (localName.equals("user_id")) {
			if (inParams) {
				feed.setWebview(textBuffer.toString().trim());
			} else {
				feed.setChannelName(textBuffer.toString().trim());
			}
		} else if (localName.equals("email")) {//用户邮箱
			if (inParams) {
				feed.setPlayStateString(textBuffer.toString().trim());
			} else {
				feed.setProgramSubName(textBuffer.toString().trim());
			}
		} else if (localName.equals("avatar")) {//用户头像
			if (inParams) {
				feed.setCanCheck(textBuffer.toString().trim());
			} else {
				feed.setStartTime(textBuffer.toString().trim());
			}
		} else if (localName.equals("review_type")) {//点评类型
			if (inParams) {
				feed.setVoteDown(textBuffer.toString().trim());
			}
		} else if (localName.equals("time_lenght")) {
			if (inParams) {
				feed.setFeedCount(textBuffer.toString().trim());
			}
		} else if (localName.equals("file_url")) {
			if (inParams) {
				feed.setNotMyTaste(textBuffer.toString().trim());
			}
		} else if (localName.equals("pic_url")) {//信息图像的实际地址
			feed.setLrcId(textBuffer.toString().trim());
		} else if (localName.equals("type")) {
			feed.setEndTime(textBuffer.toString().trim());
		} else if (localName.equals("content")) {//信息内容
			feed.setPlayDate(textBuffer.toString().trim());
		} else if (localName.equals("created_microtime")) {//信息发布时间
			feed.setChannelLogo(textBuffer.toString().trim());
		} else if (localName.equals("created")) {//信息发布时间，长字符串形式
			feed.setViewerCount(textBuffer.toString().trim());
		} else if (localName.equals("review_id")) {//信息出处的基本ID
			feed.setOrderCount(textBuffer.toString().trim());
		} else if (localName.equals("replys_count")) {//回复数量
			feed.setPlayState(textBuffer.toString().trim());
		} else if (localName.equals("vote_up")) {//赞同数量
			feed.setStarLevel(textBuffer.toString().trim());
		} else if (localName.equals("vote_down")) {//反对数量
			feed.setPercent(textBuffer.toString().trim());
		} else if (localName.equals("star_level")) {
			feed.setCoverUrl(textBuffer.toString().trim());
		} else if (localName.equals("checkin_content")) {
			feed.setVoteUp(textBuffer.toString().trim());
		} else if (localName.equals("params")) {//params结束
			inParams = false;
		}
	}

}
