/*
 * Runs the offline download manager against a loopback site that serves a map of paths to bytes,
 * answers byte ranges, and can hold the video's second whole-file request after GATE bytes until a
 * latch opens. The held request is what keeps a task mid-file, so the test can pause it or drop
 * wifi. The first test drives the manager through the program page's cache button and the cache
 * screen's list, then deletes the item. The second switches the network type through
 * onNetworkChanged, and the third downloads an HLS playlist and reads it back through
 * LocalHttpServer. waitFor idles the main looper between polls, so work posted there gets to run.
 */
package com.gardatra.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.net.NetworkInfo;
import android.os.Looper;

import com.gardatra.activity.CacheManagerActivity;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.content.ItemContent;
import com.gardatra.download.OfflineDownloadManager.DOWNLOAD_STATE;
import com.gardatra.download.OfflineDownloadManager.DownloadItem;
import com.gardatra.download.OfflineDownloadManager.TaskInfo;
import com.solmevia.service.LocalHttpServer;
import com.solmevia.ui.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Offline downloads: the queue, pause and resume, the wifi rule and playlists played back through
 * LocalHttpServer, against a video site on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadManagerTest {
	/**
	 * The number of video bytes sent before the held request blocks. Tests wait until loadedSize
	 * reaches GATE - 1 to know a task is stopped mid-file.
	 */
	private static final int GATE = 100000;

	private HttpServer site;
	private String base;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/**
	 * Counts whole-file requests for /video.mp4. Only the second one is held at the gate.
	 */
	private final AtomicInteger videoRequests = new AtomicInteger();
	/** The video's first download request stops after GATE bytes until this opens. */
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * A process-wide singleton, so its tasks outlive a single test.
	 */
	private final OfflineDownloadManager manager = OfflineDownloadManager.getInstance();

	@Before
	public void startSite() throws IOException {
		// The offline cache and the download manager keep their state between tests, so both are
		// reset before each one.
		OfflineCacheManager.clearAll();
		OfflineDownloadManager.getInstance().release();
		// Port 0 lets the system choose a free port. base is then built from the port actually
		// bound.
		site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// With a thread pool, a request blocked on the gate does not stop the site from serving
		// other requests, such as playlists, segments or the second video.
		site.setExecutor(Executors.newCachedThreadPool());
		site.createContext("/", this::serve);
		site.start();
		base = "http://127.0.0.1:" + site.getAddress().getPort();
		byte[] video = new byte[300000];
		// The fixed seed gives the same 300000 bytes on every run. The saved file is compared with
		// them byte for byte.
		new Random(7).nextBytes(video);
		files.put("/video.mp4", video);
	}

	@After
	public void stopSite() {
		// Opens the gate in case a test failed before doing so, which releases any server thread
		// still waiting on it.
		gate.countDown();
		site.stop(0);
		System.clearProperty("app.server");
	}

	/** Serves files with byte ranges; the video's second whole-file request (the first is the length probe) is gated. */
	private void serve(HttpExchange exchange) throws IOException {
		byte[] body = files.get(exchange.getRequestURI().getPath());
		try {
			// An unknown path gets 404 with no body (length -1).
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			OutputStream out = exchange.getResponseBody();
			if (range != null) {
				// Reads the start of a "bytes=N-" header and always serves up to the end. For
				// example, "bytes=100000-" on the video sends 200000 bytes with status 206 and
				// "bytes 100000-299999/300000".
				int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
				exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
				exchange.sendResponseHeaders(206, body.length - start);
				out.write(body, start, body.length - start);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				// The first whole-file request is the length probe, and the second one is the real
				// download. That one gets GATE bytes, flushed so the client sees them, and then
				// waits until the gate opens before sending the rest.
				if (exchange.getRequestURI().getPath().equals("/video.mp4") && videoRequests.incrementAndGet() == 2) {
					out.write(body, 0, GATE);
					out.flush();
					gate.await();
					out.write(body, GATE, body.length - GATE);
				} else {
					out.write(body);
				}
			}
			out.close();
		} catch (IOException | InterruptedException e) {
			// the length probe hangs up early
		} finally {
			// The exchange is closed on every path, including 404 and a client that hung up.
			exchange.close();
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 polls 20 ms apart, about 20 seconds, before the final assert fails the test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	private static byte[] fetch(String url, String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		// A whole-file fetch must get 200 and a ranged fetch must get 206.
		assertEquals(range == null ? 200 : 206, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	/** The row's state as the cache screen shows it. */
	private static String rowState(ListView list) {
		// Builds a fresh row for position 0 from the adapter, so the text reflects the task's
		// state now and not a recycled view.
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.gardatra_cache_manager_state)).getText().toString();
	}

	@Test
	public void aVideoCachedOnWifiPausedAndResumedInTheCacheScreenEndsCompleteWithTheRightBytes() throws Exception {
		// Points the app's backend at the site, so the downloadUrl request below is answered from
		// files.
		System.setProperty("app.server", base);
		files.put("/services2/rest/items/downloadUrl", ("{\"result\":\"TRUE\",\"data\":{\"get_web\":\"false\",\"video_url\":\""
				+ base + "/video.mp4\",\"pic_url\":\"\"}}").getBytes("UTF-8"));
		// Wifi is connected and external storage is mounted before the cache button is pressed.
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		ItemContent.ItemData item = new ItemContent.ItemData();
		item.setId("cached1");
		item.setTitle("第1集");
		item.setProgram_name("节目");

		// the cache button of a program's page
		new OfflineCacheManager().startDownloadWithPrompt(detail, item, null, true, false, null);
		// Waits until the task exists and has stopped at the gate, so the click below pauses a
		// download that is still in progress.
		waitFor(() -> manager.getTask("cached1") != null && manager.getTask("cached1").loadedSize >= GATE - 1);
		TaskInfo task = manager.getTask("cached1");
		// The full size is already known while only GATE bytes have arrived.
		assertEquals(300000, task.totalSize);

		CacheManagerActivity screen = Robolectric.buildActivity(CacheManagerActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.gardatra_cache_manager_list);
		assertEquals("正在下载", rowState(list));
		// Creates the list's child rows so that getChildAt(0) has a row to click.
		shadowOf(list).populateItems();
		// Clicking a downloading row pauses it. The second click below resumes it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(DOWNLOAD_STATE.DL_PASUE, task.state);
		assertEquals("已暂停", rowState(list));
		// A paused item reports no file path yet.
		assertNull(OfflineCacheManager.getFilePath("cached1"));
		// Releases the held server response before the task is resumed.
		gate.countDown();

		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> task.state == DOWNLOAD_STATE.DL_COMPLETE);
		// The finished file must match the served video exactly.
		assertArrayEquals(files.get("/video.mp4"), Files.readAllBytes(new File(OfflineCacheManager.getFilePath("cached1")).toPath()));
		// the finished video has left the downloading list for the downloaded one
		assertEquals(0, OfflineCacheManager.getUnfinishedItems().size());
		assertEquals("cached1", OfflineCacheManager.getFinishedItems().get(0).getId());

		// Deleting the item drops its task and removes its video file.
		new OfflineCacheManager().deleteItem("cached1");
		assertNull(manager.getTask("cached1"));
		assertFalse(new File(com.gardatra.base.AppConstants.videoDirPath + "cached1.mp4").exists());
	}

	@Test
	public void losingWifiPausesTheQueueAndWifiBackFinishesIt() throws Exception {
		manager.onNetworkChanged(network(ConnectivityManager.TYPE_WIFI));
		final boolean[] told = new boolean[1];
		manager.addListener(new OfflineDownloadManager.DownloadListener() {
			public void onTaskChanged(DownloadItem item) {
			}

			public void onWifiDisconnected() {
				told[0] = true;
			}
		});
		files.put("/second.mp4", "a second video".getBytes("UTF-8"));
		// Both tasks are queued at once. The first one stops at the gate.
		manager.startDownload("wifi1", null, base + "/video.mp4", null, true, false);
		manager.startDownload("wifi2", null, base + "/second.mp4", null, true, false);
		final TaskInfo first = manager.getTask("wifi1");
		final TaskInfo second = manager.getTask("wifi2");
		waitFor(() -> first.loadedSize >= GATE - 1);
		// one task loads at a time, the next waits its turn
		assertEquals(DOWNLOAD_STATE.DL_IDLE, second.state);

		// Switching to mobile data must notify the listener and pause the loading task and the
		// waiting task alike.
		manager.onNetworkChanged(network(ConnectivityManager.TYPE_MOBILE));
		assertTrue(told[0]);
		assertEquals(DOWNLOAD_STATE.DL_PASUE, first.state);
		assertEquals(DOWNLOAD_STATE.DL_PASUE, second.state);
		// The gate opens while both tasks are paused, so nothing loads until wifi returns.
		gate.countDown();

		// Wifi coming back restarts the queue. The second task completes only after the first, so
		// waiting for it covers both.
		manager.onNetworkChanged(network(ConnectivityManager.TYPE_WIFI));
		waitFor(() -> second.state == DOWNLOAD_STATE.DL_COMPLETE);
		assertEquals(DOWNLOAD_STATE.DL_COMPLETE, first.state);
		assertArrayEquals(files.get("/video.mp4"), Files.readAllBytes(new File(manager.getFilePath("wifi1")).toPath()));
		assertEquals("a second video", new String(Files.readAllBytes(new File(manager.getFilePath("wifi2")).toPath()), "UTF-8"));
		// The singleton keeps its tasks, so they are released and removed here.
		manager.release();
		manager.removeAll();
	}

	@Test
	public void aPlaylistIsFetchedPartByPartAndPlayedBackThroughTheLocalServer() throws Exception {
		// A master playlist with one variant given as a relative path. The media playlist below
		// names one segment relative to itself and one by an absolute URL on the site.
		files.put("/show/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n".getBytes("UTF-8"));
		files.put("/show/low/index.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg-a.ts\n#EXTINF:10,\n"
				+ base + "/show/low/seg-b.ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8"));
		byte[] partA = new byte[50000];
		byte[] partB = new byte[40000];
		new Random(1).nextBytes(partA);
		new Random(2).nextBytes(partB);
		files.put("/show/low/seg-a.ts", partA);
		files.put("/show/low/seg-b.ts", partB);

		manager.startDownload("hls1", null, base + "/show/master.m3u8", null, true, false);
		final TaskInfo task = manager.getTask("hls1");
		waitFor(() -> task.state == DOWNLOAD_STATE.DL_COMPLETE);
		// The total is the two segments' sizes, 50000 + 40000 = 90000.
		assertEquals(90000, task.totalSize);

		// For a playlist, the file path is a URL that LocalHttpServer serves once it is started.
		String url = manager.getFilePath("hls1");
		assertEquals("m3u8", manager.getDownloadType(url));
		LocalHttpServer.startServer();
		try {
			String playlist = new String(fetch(url, null), "UTF-8");
			// The stored playlist renames the segments 0.ts and 1.ts in playlist order.
			assertTrue(playlist, playlist.contains("#EXTINF:10,\n0.ts\n#EXTINF:10,\n1.ts\n#EXT-X-ENDLIST"));
			// Bytes 100 to 199 of the second segment must come back as exactly 100 bytes of partB
			// starting at offset 100.
			byte[] seek = fetch(url.replace("index.m3u8", "1.ts"), "bytes=100-199");
			byte[] expected = new byte[100];
			System.arraycopy(partB, 100, expected, 0, 100);
			assertArrayEquals(expected, seek);
		} finally {
			// Stops the local server even if an assertion fails.
			LocalHttpServer.stopServer();
		}
		manager.delete("hls1");
		// Deleting the playlist task removes its directory under the video directory.
		assertFalse(new File(com.gardatra.base.AppConstants.videoDirPath, "hls1").exists());
	}
}
