package com.gardatra.tcp;

/**
 * One command to or from the box, sent as a line of JSON. cmdId names the command; subclasses add
 * its arguments.
 */
public class BaseTcpContent {
	private int cmdId;

	public int getCmdId() {
		return cmdId;
	}

	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}
}
