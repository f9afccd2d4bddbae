/*
 * Carries one RoomMessageListContent.RoomMessageContent as its payload beside the inherited status
 * fields; the payload is null until setData runs.
 */
package com.gardatra.content;

public class GiveCoinContent extends BaseContent {

	public RoomMessageListContent.RoomMessageContent getData() {
		return data;
	}

	public void setData(RoomMessageListContent.RoomMessageContent data) {
		this.data = data;
	}

	private RoomMessageListContent.RoomMessageContent data = null;
	
}
