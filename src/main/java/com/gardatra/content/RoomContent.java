/*
 * Wraps one RoomInfoContent, which stays null until setData runs.
 */
package com.gardatra.content;

public class RoomContent extends BaseContent{
	private RoomInfoContent data = null;

	public RoomInfoContent getData() {
		return data;
	}

	public void setData(RoomInfoContent data) {
		this.data = data;
	}

}
