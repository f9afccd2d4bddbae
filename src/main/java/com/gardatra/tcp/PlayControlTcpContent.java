package com.gardatra.tcp;

/**
 * A playback control with one value, such as the volume (command 3) or a seek step.
 */
public class PlayControlTcpContent extends BaseTcpContent {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
