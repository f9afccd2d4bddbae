/*
 * SAX handler that turns a message-box XML reply into one MessageBoxResult. onElementStart opens a
 * new MessageBoxItemContent at each Notice. onElementEnd copies the trimmed text from the base
 * handler's textBuffer onto either the summary or the open notice, and the closing Notice tag
 * appends that notice. The summary is built once in the constructor, not in onDocumentStart, so
 * reusing one parser for a second document adds its notices to the same list.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class MessageBoxParser extends XmlBaseHandler {

	private MessageBoxResult summary;
	/**
	 * Null until the first Notice starts, so a per-notice tag such as _id met before any Notice
	 * makes its setter throw NullPointerException.
	 */
	private MessageBoxItemContent currentNotice;

	public MessageBoxResult getSummary() {

		return summary;
	}

	public MessageBoxParser() {

		summary = new MessageBoxResult();
		currentNotice = null;
	}

	@Override
	public void onDocumentStart() {

	}

	@Override
	public void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {

		if (localName.equals("Notice")) {
			currentNotice = new MessageBoxItemContent();
		}
	}

	@Override
	public void onElementEnd(String uri, String localName, String qName) {

		// Only the first matching name applies, and the four summary tags are checked first, so a
		// result or not_read tag nested inside a Notice still goes to the summary. Tags not listed
		// here are ignored.
		if (localName.equals("Notice")) {
			summary.addNotice(currentNotice);
		} else if (localName.equals("result")) {
			summary.setResult(textBuffer.toString().trim());
		} else if (localName.equals("not_read")) {
			summary.setNotRead(textBuffer.toString().trim());
		} else if (localName.equals("total_not_read")) {
			summary.setTotalNotRead(textBuffer.toString().trim());
		} else if (localName.equals("not_read_by_time")) {
			summary.setNotReadByTime(textBuffer.toString().trim());
		} else if (localName.equals("_id")) {
			// Tag names do not follow the setter names: to_nickname lands in setTitle, to_email in
			// setContent, type in setDate and content in setExtra1. Change this table only
			// together with the code that reads those getters.
			currentNotice.setMessageId(textBuffer.toString().trim());
		} else if (localName.equals("to_nickname")) {
			currentNotice.setTitle(textBuffer.toString().trim());
		} else if (localName.equals("to_email")) {
			currentNotice.setContent(textBuffer.toString().trim());
		} else if (localName.equals("to_avatar")) {
			currentNotice.setSender(textBuffer.toString().trim());
		} else if (localName.equals("from_nickname")) {
			currentNotice.setStatus(textBuffer.toString().trim());
		} else if (localName.equals("from_email")) {
			currentNotice.setType(textBuffer.toString().trim());
		} else if (localName.equals("from_avatar")) {
			currentNotice.setUrl(textBuffer.toString().trim());
		} else if (localName.equals("type")) {
			currentNotice.setDate(textBuffer.toString().trim());
		} else if (localName.equals("new")) {
			currentNotice.setReadFlag(textBuffer.toString().trim());
		} else if (localName.equals("content")) {
			currentNotice.setExtra1(textBuffer.toString().trim());
		} else if (localName.equals("review_id")) {
			currentNotice.setExtra2(textBuffer.toString().trim());
		} else if (localName.equals("comment_id")) {
			currentNotice.setExtra3(textBuffer.toString().trim());
		} else if (localName.equals("created")) {
			currentNotice.setExtra4(textBuffer.toString().trim());
		} else if (localName.equals("created_microtime")) {
			currentNotice.setExtra5(textBuffer.toString().trim());
		} else if (localName.equals("to_user_id")) {
			currentNotice.setCreateTime(textBuffer.toString().trim());
		} else if (localName.equals("from_user_id")) {
			currentNotice.setImageUrlAlt(textBuffer.toString().trim());
		} else if (localName.equals("chatroom_name")) {
			currentNotice.setExtra6(textBuffer.toString().trim());
		} else if (localName.equals("chatroom_id")) {
			currentNotice.setExtra7(textBuffer.toString().trim());
		} else if (localName.equals("channel_id")) {
			currentNotice.setExtra10(textBuffer.toString().trim());
		} else if (localName.equals("item_id")) {
			currentNotice.setExtra11(textBuffer.toString().trim());
		} else if (localName.equals("title")) {
			currentNotice.setExtra12(textBuffer.toString().trim());
		} else if (localName.equals("program_id")) {
			currentNotice.setExtra8(textBuffer.toString().trim());
		} else if (localName.equals("program_name")) {
			currentNotice.setExtra9(textBuffer.toString().trim());
		} else if (localName.equals("other_info")) {
			currentNotice.setExtra13(textBuffer.toString().trim());
		} else if (localName.equals("liveroom_id")) {
			currentNotice.setExtra14(textBuffer.toString().trim());
		}

	}
}
