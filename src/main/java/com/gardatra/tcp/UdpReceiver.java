package com.gardatra.tcp;

import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Listens for the announcements that boxes on the network send by UDP, and posts each one's text
 * (BoxInfo as JSON) to the handler as Message.obj. The port is the system property
 * ikan.box.udp.port, 10055 when it is not set.
 */
public class UdpReceiver implements Runnable {
	private static final int DEFAULT_PORT = 10055;
	private final Handler handler;

	public UdpReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(Integer.getInteger("ikan.box.udp.port", DEFAULT_PORT)));
			byte[] buffer = new byte[1024];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
				handler.obtainMessage(0, text).sendToTarget();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
