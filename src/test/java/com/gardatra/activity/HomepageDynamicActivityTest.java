/*
 * Tests the friends' feed tab against an HTTP server that each test starts on a free loopback
 * port; the port is published through the app.server system property. The server's handler records
 * the query of every feeds/homepage call and builds its page from the microtime parameter, so a
 * test can check both what the activity asked for and what it then listed. Replies come back on
 * other threads, so waitFor idles the main looper between polls. The second test signs in and runs
 * against AppHost's server as well.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The 动态 tab: the feed of the friends the user follows, page by page, against a local server on
 * the server setting that holds twelve entries.
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageDynamicActivityTest {
	/**
	 * Created anew for each test and stopped in stopServer, so no test sees another test's
	 * requests or port.
	 */
	private HttpServer server;
	/**
	 * Filled on the server's handler thread, so additions lock the list; tests read it by index in
	 * the order the requests arrived.
	 */
	private final List<Map<String, String>> feedRequests = new ArrayList<Map<String, String>>();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick any free port, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
		// Carries the port chosen at bind time; the recorded requests show that the activity
		// reaches this address.
		System.setProperty("app.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clearing the property and the cached user keeps later tests from inheriting a stopped
		// port or a signed-in user.
		System.clearProperty("app.server");
		AppCache.setCurrentUser(null);
	}

	/** feeds/homepage: entries 12 down to 1, ten a page, older than microtime. */
	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		// String.valueOf turns a missing query into the text "null", which has no '=' and so adds
		// no parameter.
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 skips pieces with no '=' or with an empty key; only values are URL-decoded.
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject reply = new JSONObject();
		// Any other path gets result FALSE, still with status 200.
		if (exchange.getRequestURI().getPath().equals("/services2/rest/feeds/homepage")) {
			synchronized (feedRequests) {
				feedRequests.add(params);
			}
			// An empty microtime asks for the first page and counts from 13, so the first page
			// holds entries 12 down to 3; microtime "3" gives entries 2 and 1.
			int older = params.get("microtime").isEmpty() ? 13 : Integer.parseInt(params.get("microtime"));
			JSONArray page = new JSONArray();
			// Stops at ten entries or at entry 1, whichever comes first, so a page shorter than
			// ten can only be the last one.
			for (int n = older - 1; n >= 1 && page.size() < 10; n--) {
				JSONObject feed = new JSONObject();
				feed.put("user_id", "friend" + n);
				feed.put("nickname", "好友" + n);
				feed.put("avatar", "");
				// The tag markup in the content is expected to be gone from the shown row, as in
				// "好友12 评论了 节目12".
				feed.put("content", "<tag_other>好友" + n + "</tag_other> 评论了 <tag_program>节目" + n + "</tag_program>");
				feed.put("created", n + "分钟前");
				// The activity sends this value back as microtime for the next page: after entries
				// 12 to 3 it asks with "3".
				feed.put("created_microtime", String.valueOf(n));
				page.add(feed);
			}
			reply.put("result", "TRUE");
			reply.put("data", page);
		} else {
			reply.put("result", "FALSE");
		}
		byte[] body = reply.toJSONString().getBytes("UTF-8");
		// The body length is known before the headers go out; closing the stream ends the
		// exchange.
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Up to 500 rounds of 20 ms each, about ten seconds in all; the final assert fails the test if
	 * the condition never held.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String rowText(ListView list, int position) {
		// Asks the adapter for a fresh row, so the check doesn't depend on which rows the ListView
		// has laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.homepage_dynamic_item_content)).getText().toString();
	}

	/**
	 * Ten entries plus the footer make 11 rows; one more click adds the two remaining entries,
	 * making 13.
	 */
	@Test
	public void theFriendsFeedShowsTenEntriesAndMoreAddsTheOlderOnes() throws Exception {
		UserProfile me = new UserProfile();
		me.setId("u1");
		me.setToken("t1");
		AppCache.setCurrentUser(me);
		HomepageDynamicActivity tab = Robolectric.buildActivity(HomepageDynamicActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.homepage_dynamic_list);
		// the list's own count includes the 更多 footer
		waitFor(() -> list.getAdapter().getCount() == 11);
		// The first request carries the cached user's id and token.
		assertEquals("u1", feedRequests.get(0).get("user_id"));
		assertEquals("t1", feedRequests.get(0).get("token"));
		assertEquals("好友12 评论了 节目12", rowText(list, 0));

		// Position 10 is the 更多 footer, right after the ten entries.
		View more = list.getAdapter().getView(10, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> list.getAdapter().getCount() == 13);
		// The second request asks for entries older than 3, the oldest one shown, and gets entries
		// 2 and 1, which land at positions 10 and 11.
		assertEquals("3", feedRequests.get(1).get("microtime"));
		assertEquals("好友1 评论了 节目1", rowText(list, 11));
		// a short page is the last
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aFriendsRowSaysWhatTheyDidAndItsTagOpensIt() throws Exception {
		// the backend stand-in in place of the twelve entries
		AppHost.startServer();
		// The finally block stops AppHost's server even when an assertion fails.
		try {
			AppHost.login("xiaoming@example.com", "pass123");
			HomepageDynamicActivity tab = Robolectric.buildActivity(HomepageDynamicActivity.class).setup().get();
			ListView list = (ListView) tab.findViewById(R.id.homepage_dynamic_list);
			// More than one row means at least one feed entry beyond the footer.
			AppHost.waitFor(() -> list.getAdapter().getCount() > 1);
			// populateItems makes the ListView create its child views, so visibleTexts can see the
			// rows.
			shadowOf(list).populateItems();
			assertTrue(AppHost.visibleTexts(list).toString(), AppHost.visibleTexts(list).contains("Lily 在看 星河影视 直播"));
			assertTrue(OtherUserActivityNewTest.clickTag(list, "星河影视"));
			Intent channel = shadowOf(tab).getNextStartedActivity();
			assertEquals(ChannelDetailActivity.class.getName(), channel.getComponent().getClassName());
			// The tag's click passes the channel id on to the channel screen.
			assertEquals("ch01", channel.getStringExtra("INTENT_CHANNEL_ID_KEY"));
		} finally {
			AppHost.stopServer();
		}
	}

	@Test
	public void aLoggedOutUserIsAskedToLogIn() throws Exception {
		// Set explicitly, so the test does not depend on the user cached by an earlier test.
		AppCache.setCurrentUser(null);
		HomepageDynamicActivity tab = Robolectric.buildActivity(HomepageDynamicActivity.class).setup().get();
		TextView hint = (TextView) tab.findViewById(R.id.homepage_dynamic_hint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.performClick();
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Signed out, the tab sends nothing to the feed server.
		assertTrue(feedRequests.isEmpty());
	}
}
