/*
 * Result holder filled by MessageBoxParser: status and unread-count strings plus the parsed
 * notices in document order.
 */
package com.solmevia.file;

import java.util.ArrayList;

public class MessageBoxResult {

	/**
	 * Unlike the other fields it has no initializer, so getTotalNotRead returns null until
	 * setTotalNotRead is called.
	 */
	private String totalNotRead;
	private String notRead = "";
	private String result = "";
	private String notReadByTime = "";
	private ArrayList<MessageBoxItemContent> notices = new ArrayList<MessageBoxItemContent>();

	public String getNotRead() {

		return notRead;
	}

	public void setNotRead(String notRead) {

		this.notRead = notRead;
	}

	public String getResult() {

		return result;
	}

	public void setResult(String result) {

		this.result = result;
	}

	/**
	 * Returns the field itself, so changes the caller makes to the list show up here.
	 */
	public ArrayList<MessageBoxItemContent> getNotices() {

		return notices;
	}

	public void addNotice(MessageBoxItemContent notice) {

		this.notices.add(notice);
	}

	public void setTotalNotRead(String totalNotRead) {
	
		this.totalNotRead = totalNotRead;
	}

	public String getTotalNotRead() {
	
		return totalNotRead;
	}

	public void setNotReadByTime(String notReadByTime) {
	
		this.notReadByTime = notReadByTime;
	}

	public String getNotReadByTime() {
	
		return notReadByTime;
	}

}
