package box;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the set-top box (a device, not rebuilt here). It plays the box's side of the phone
 * remote on loopback: every second it announces itself by UDP as {"boxip", "productinfo"} to the
 * port ikan.box.udp.port, and it takes the phone's commands on the TCP port ikan.box.tcp.port,
 * one JSON object a line. It keeps what it was told: a play command (cmdId 1) sets the video it
 * plays, a stop (cmdId 7) ends it, and any command with a value sets that control, such as the
 * volume (cmdId 3).
 * It answers each command with a line {"cmdId", "value"} holding the control's value now, tells
 * a phone its volume (cmdId 3) as it links, and tells the phones when its volume is changed on
 * the box (setVolume).
 * Run alone: java box.SetTopBox (ports from the same properties, 10055 when unset).
 */
public class SetTopBox {
	public final String name;
	public volatile String playingUrl = null;
	public volatile String playingTitle = null;
	private final JSONObject controls = new JSONObject();
	private final ServerSocket server;
	private final DatagramSocket announcer;
	private final int udpPort;
	private final List<Socket> phones = new ArrayList<Socket>();
	private final Thread acceptor;

	public SetTopBox(String name) throws IOException {
		this.name = name;
		controls.put("3", 50);
		server = new ServerSocket(Integer.getInteger("ikan.box.tcp.port", 10055), 10, InetAddress.getLoopbackAddress());
		udpPort = Integer.getInteger("ikan.box.udp.port", 10055);
		announcer = new DatagramSocket();
		acceptor = daemon(new Runnable() {
			public void run() {
				accept();
			}
		});
		daemon(new Runnable() {
			public void run() {
				announce();
			}
		});
	}

	public static void main(String[] args) throws IOException {
		new SetTopBox("客厅的盒子");
		System.out.println("box on loopback, tcp " + Integer.getInteger("ikan.box.tcp.port", 10055));
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * The volume changed on the box itself (its own remote): every phone connected is told, as
	 * an answer to command 3 would tell it.
	 */
	public synchronized void setVolume(int volume) throws IOException {
		controls.put("3", volume);
		for (Socket phone : phones) {
			tellVolume(phone);
		}
	}

	private synchronized void tellVolume(Socket phone) throws IOException {
		JSONObject line = new JSONObject();
		line.put("cmdId", 3);
		line.put("value", controls.getIntValue("3"));
		phone.getOutputStream().write((line.toJSONString() + "\n").getBytes("UTF-8"));
	}

	public synchronized int volume() {
		return controls.getIntValue("3");
	}

	/**
	 * Switches the box off: the phones it serves see the connection end, and no phone links after
	 * it returns. (The socket stops listening only once the thread blocked in accept has left it.)
	 */
	public void stop() throws IOException {
		server.close();
		announcer.close();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			for (Socket phone : phones) {
				phone.close();
			}
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void announce() {
		JSONObject info = new JSONObject();
		info.put("boxip", InetAddress.getLoopbackAddress().getHostAddress());
		info.put("productinfo", name);
		byte[] data = info.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
		while (!announcer.isClosed()) {
			try {
				announcer.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), udpPort));
				Thread.sleep(1000);
			} catch (IOException | InterruptedException e) {
				return;
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket phone = server.accept();
				synchronized (this) {
					phones.add(phone);
				}
				daemon(new Runnable() {
					public void run() {
						serve(phone);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket phone) {
		try {
			tellVolume(phone);
			BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(), "UTF-8"));
			OutputStream out = phone.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject command = JSON.parseObject(line);
				int cmdId = command.getIntValue("cmdId");
				JSONObject answer = new JSONObject();
				answer.put("cmdId", cmdId);
				synchronized (this) {
					if (cmdId == 1) {
						playingUrl = command.getString("video_url");
						playingTitle = command.getString("videoTitle");
					} else if (cmdId == 7) {
						playingUrl = null;
						playingTitle = null;
					} else if (command.containsKey("value")) {
						controls.put(String.valueOf(cmdId), command.getIntValue("value"));
					}
					answer.put("value", controls.getIntValue(String.valueOf(cmdId)));
				}
				out.write((answer.toJSONString() + "\n").getBytes("UTF-8"));
				out.flush();
			}
		} catch (IOException e) {
			// the phone hung up
		}
	}
}
