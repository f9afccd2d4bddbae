/*
 * Holds one channel as text: its id, name, logo, a view time and a checked sum. Every field starts
 * as "", so a field that was never set reads as "" rather than null.
 */
package com.solmevia.file;

public class ChannelItem {
	private String channelId = "";
	private String channelName = "";
	private String channelLogo = "";
	private String viewTime = "";
	private String checkedSum = "";

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelLogo() {
		return channelLogo;
	}

	public void setChannelLogo(String channelLogo) {
		this.channelLogo = channelLogo;
	}

	public void setViewTime(String viewTime) {
		this.viewTime = viewTime;
	}

	public void setCheckedSum(String checkedSum) {
		this.checkedSum = checkedSum;
	}
}
