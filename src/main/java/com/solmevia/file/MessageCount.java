/*
 * Three count strings filled by MessageCountParser; each starts empty, so an element absent from
 * the reply reads as "" rather than null.
 */
package com.solmevia.file;

public class MessageCount {

	private String total = "";
	private String newCount = "";
	private String latestTime = "";

	public String getTotal() {

		return total;
	}

	public void setTotal(String total) {

		this.total = total;
	}

	public String getNewCount() {

		return newCount;
	}

	public void setNewCount(String newCount) {

		this.newCount = newCount;
	}

	public String getLatestTime() {

		return latestTime;
	}

	public void setLatestTime(String latestTime) {

		this.latestTime = latestTime;
	}

}
