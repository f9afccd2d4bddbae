package com.gardatra.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import box.SetTopBox;

/**
 * The connection to the box stand-in on loopback: found by its announcement, its loss reported
 * to the connection listener, its last commands sent before a stop closes it. (Commands and
 * answers: PhoneRemoteTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class TcpManagerTest {
	private SetTopBox box;
	private BoxInfo found;
	private int links;
	private int losses;

	@Before
	public void startBox() throws IOException {
		try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
			System.setProperty("ikan.box.tcp.port", String.valueOf(tcp.getLocalPort()));
			System.setProperty("ikan.box.udp.port", String.valueOf(udp.getLocalPort()));
		}
		box = new SetTopBox("test box");
		// as the screens read the callbacks: onDisconnected when the link is up, onConnected when it is lost
		TcpManager.getInstance().setConnectionListener(new TcpManager.ConnectionListener() {
			public void onDisconnected() {
				links++;
			}

			public void onConnected() {
				losses++;
			}
		});
	}

	@After
	public void stopBox() throws IOException {
		TcpManager.getInstance().stop();
		box.stop();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Finds the box as BoxDialog does, and connects to the address it announces. */
	private void discoverAndConnect() throws InterruptedException {
		Thread receiver = new Thread(new UdpReceiver(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				found = JSON.parseObject(String.valueOf(msg.obj), BoxInfo.class);
			}
		}));
		receiver.setDaemon(true);
		receiver.start();
		waitFor(() -> found != null);
		assertEquals("test box", found.getProductinfo());
		TcpManager.getInstance().start3(false, found.getBoxip(), 10055);
		waitFor(() -> links == 1);
		assertTrue(TcpManager.getInstance().isConnected());
	}

	@Test
	public void aBoxThatGoesAwayIsReportedButADeliberateStopIsNot() throws Exception {
		discoverAndConnect();
		TcpManager.getInstance().stop();
		assertFalse(TcpManager.getInstance().isConnected());
		TcpManager.getInstance().start3(false, found.getBoxip(), 10055);
		waitFor(() -> links == 2);
		assertEquals(0, losses);

		box.stop();
		waitFor(() -> losses == 1);
		assertFalse(TcpManager.getInstance().isConnected());
	}

	@Test
	public void aCommandSentRightBeforeStopStillReachesTheBox() throws Exception {
		discoverAndConnect();
		PlayTcpContent play = new PlayTcpContent();
		play.setCmdId(1);
		play.setVideo_url("i2012.m3u8");
		TcpManager.getInstance().send(play);
		TcpManager.getInstance().stop();
		waitFor(() -> box.playingUrl != null);
	}
}
