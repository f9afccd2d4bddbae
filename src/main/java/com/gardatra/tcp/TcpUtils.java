package com.gardatra.tcp;

public class TcpUtils {

	/**
	 * Sends a playback control with its value to the connected box.
	 */
	public static void sendPlayControl(int action, int value) {
		PlayControlTcpContent playControl = new PlayControlTcpContent();
		playControl.setCmdId(action);
		playControl.setValue(value);
		TcpManager.getInstance().send(playControl);
	}
}
