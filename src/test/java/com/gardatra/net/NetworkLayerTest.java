/*
 * Tests the network layer against a loopback server that answers each path from replies and
 * records each request in received. An unknown path gets 404 with an empty body. A recorded
 * request holds the decoded query and form parameters plus the raw body under the empty key. Every
 * test points app.server at this server, then calls the API classes and checks the result
 * alongside toasts, thrown statuses, the signed-in user, the last XML status and what the server
 * received.
 */
package com.gardatra.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gardatra.activity.LoginActivity;
import com.gardatra.base.AppHelper;
import com.gardatra.content.LocationGoogleContent;
import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The network layer against a local server: error statuses, an expired session, XML status, encoding, fixed addresses. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
	private HttpServer server;
	/** path -> status and body of the reply */
	private final Map<String, Object[]> replies = new HashMap<String, Object[]>();
	/** path -> parameters of the last request there (query and form), or its raw body */
	private final Map<String, Map<String, String>> received = new HashMap<String, Map<String, String>>();

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				byte[] buffer = new byte[4096];
				// Reads the whole request body before replying.
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
				Map<String, String> params = new HashMap<String, String>();
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				// The body is parsed as parameters only when it is form-encoded. Any other body
				// appears only under the empty key.
				String form = type != null && type.startsWith("application/x-www-form-urlencoded") ? body.toString("UTF-8") : "";
				// A request without a query gives "null" here. That piece has no '=' and is
				// skipped, as is the empty piece after "?&". Each value is decoded once, so a
				// value the client encoded twice would still show "%" escapes.
				for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + form).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				// Pieces need a name before '=', so the empty key can only hold the raw body.
				params.put("", body.toString("UTF-8"));
				received.put(path, params);
				Object[] reply = replies.containsKey(path) ? replies.get(path) : new Object[] {404, ""};
				byte[] bytes = ((String) reply[1]).getBytes("UTF-8");
				// The reply's status and byte length come from the table. The default reply is 404
				// with "".
				exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		// The app builds its backend addresses from this property, so every call in the tests
		// lands here.
		System.setProperty("app.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty("app.server");
		server.stop(0);
	}

	@Test
	public void anHttpErrorStatusIsShownThroughTheApplicationsHandler() throws IOException {
		replies.put("/services2/rest/friends/idols", new Object[] {503, "busy"});

		// A 503 makes the call return null. The toast is posted to the main looper, which has to
		// be idled before it can be read.
		assertNull(GardatraApi.getIdols("7"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络请求失败(503)", ShadowToast.getTextOfLatestToast());

		try {
			// The call must throw HttpStatusException for the 404 instead of returning a stream.
			HttpUtil.fetchStream("http://openapi.youku.com/v/1.m3u8");
			throw new AssertionError("a 404 must not give a stream");
		} catch (HttpStatusException e) {
			assertEquals("网络请求失败(404)", e.getMessage());
		}
	}

	@Test
	public void anExpiredSessionLogsTheUserOut() {
		// A FALSE result with error code 60004 is handled as an expired session.
		replies.put("/services2/rest/users/counts", new Object[] {200, "{\"result\":\"FALSE\",\"errorcode\":\"60004\"}"});
		UserProfile user = new UserProfile();
		user.setId("7");
		user.setToken("old");
		AppCache.setCurrentUser(user);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// handleResponse returns false, clears the current user and starts LoginActivity from the
		// given activity.
		assertFalse(AppHelper.handleResponse(GardatraApi.getUserCounts("7", "old"), activity, true));
		assertNull(AppCache.getCurrentUser());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anXmlStatusIsReadThroughGetLastStatusAndAFailedRequestClearsIt() {
		// The status is read from root/item/result even when the root declares a default
		// namespace.
		replies.put("/services2/rest/reviews/add", new Object[] {200,
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><root xmlns=\"http://x.example/ns\"><item><result>110000</result></item></root>"});
		replies.put("/services2/rest/order/add", new Object[] {200, "<root><item><result>OK</result></item></root>"});
		replies.put("/services2/rest/order/cancel", new Object[] {500, ""});
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The "&" inside the value must be encoded so it reaches the server as one parameter.
		params.add(new BasicNameValuePair("content", "好 & 坏"));

		assertFalse(HttpUtil.submitXmlStatus("https://reviews.example/services2/rest/reviews/add", params, null));
		assertEquals("110000", IkanApi.getLastStatus());
		// The request is found under its path here, so it reached this server even though the URL
		// names another https host.
		assertEquals("好 & 坏", received.get("/services2/rest/reviews/add").get("content"));

		assertEquals("OK", GardatraApi.placeOrder("p1", "7", "t", "5", false));
		assertEquals("OK", IkanApi.getLastStatus());
		// A 500 reply leaves the last status empty and does not keep the earlier "OK".
		GardatraApi.cancelOrder("p1", "7", "t", false);
		assertEquals("", IkanApi.getLastStatus());
	}

	@Test
	public void valuesAreEncodedOnceAndFixedAddressesReachTheServerSetting() throws Exception {
		replies.put("/services2/rest/users/changeNickname", new Object[] {200, "{\"result\":\"TRUE\"}"});
		replies.put("/services2/rest/feedback/submit", new Object[] {200, "<root><item><result>OK</result></item></root>"});
		replies.put("/outside/www.google.com/loc/json", new Object[] {200,
				"{\"location\":{\"address\":{\"region\":\"北京市\",\"city\":\"北京\",\"county\":\"海淀区\"}}}"});

		// the caller encodes the nickname itself; the keyword comes raw
		assertEquals("TRUE", GardatraApi.changeNickName("7", "t", URLEncoder.encode("小明 A&B", "UTF-8")).getResult());
		// The value arrives decoded once. The nickname that the caller encoded was therefore not
		// encoded again.
		assertEquals("小明 A&B", received.get("/services2/rest/users/changeNickname").get("nickname"));
		GardatraApi.searchFriends("7", "小明 A&B");
		// The raw keyword arrives intact, so the API encodes it itself.
		assertEquals("小明 A&B", received.get("/services2/rest/friends/search").get("keyword"));

		// A fixed address on another host, containing "?&" and literal spaces, still reaches this
		// server. phone_version arrives as "Android 4 x".
		assertEquals("OK", IkanApi.requestStatus(
				"http://api-host.example/api/services2/rest/feedback/submit?&user_id=7&phone_version=Android 4 x"));
		assertEquals("Android 4 x", received.get("/services2/rest/feedback/submit").get("phone_version"));

		LocationGoogleContent location = GardatraApi.getLocationByGoogle("http://www.google.com/loc/json", "{\"version\":\"1.1.0\"}");
		assertEquals("北京", location.getLocation().getAddress().getCity());
		assertEquals("{\"version\":\"1.1.0\"}", received.get("/outside/www.google.com/loc/json").get(""));
	}
}
