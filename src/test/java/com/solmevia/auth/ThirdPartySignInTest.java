/*
 * Tests third-party sign-in and binding against a loopback server that stands in for the backend
 * and for the providers' pages, which the app reaches under /outside/ followed by the provider's
 * host and path. A path listed in grants answers with a 302 to the request's redirect_uri plus
 * that grant's fragment. Any other path gets its JSON reply, or a FALSE result with error code 1.
 * authorize() opens the app's authorize screen, reads the redirect from the page its web view
 * loaded, and hands the callback address to the web view client as a browser navigation would. The
 * tests then check the backend parameters, the stored tokens and the user's weibo list.
 */
package com.solmevia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.gardatra.activity.GardatraUserWeiboActivity;
import com.gardatra.base.AppHelper;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.ui.WeiboAuthorizeWebViewActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Signing in and binding with a third-party account, and reading a bound weibo's posts. A local
 * server stands on the server setting for the backend and the sign-in services: an authorize
 * page sends the browser back to the callback address, as the services do.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
	private HttpServer server;
	/** path -> what the authorize page appends to redirect_uri */
	private final Map<String, String> grants = new HashMap<String, String>();
	/** path -> JSON reply */
	private final Map<String, String> replies = new HashMap<String, String>();
	/** path -> parameters of the last request there */
	private final Map<String, Map<String, String>> received = new HashMap<String, Map<String, String>>();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port. app.server is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
		System.setProperty("app.server", "http://127.0.0.1:" + server.getAddress().getPort());
		// Every test starts with nobody signed in.
		AppCache.setCurrentUser(null);
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("app.server");
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The request body is read in full and split together with the query. A missing query
		// gives a "null" piece, which has no '=' and is skipped.
		String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		// The server writes received on its own thread while the test thread reads it through
		// request(), so both sides lock the map.
		synchronized (received) {
			received.put(path, params);
		}
		if (grants.containsKey(path)) {
			// For example, the Sina grant redirects to redirect_uri followed by
			// "#access_token=sina-token&...&uid=1001".
			exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + grants.get(path));
			exchange.sendResponseHeaders(302, -1);
		} else {
			// A path with no reply fails as a FALSE result, not as an HTTP error.
			byte[] body = replies.getOrDefault(path, "{\"result\":\"FALSE\",\"errorcode\":\"1\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private Map<String, String> request(String path) {
		synchronized (received) {
			return received.get(path);
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Opens the authorize screen as the app does, lets its web view load the authorize page on
	 * the server setting, and follows the page's redirect as a browser would.
	 */
	private WeiboAuthorizeWebViewActivity authorize(String authorizeUrl, int tag) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The authorize screen is started from another activity. The intent it sends is then used
		// to build that screen.
		AppHelper.openWeiboAuthorize(from, authorizeUrl, tag, 0);
		Intent intent = shadowOf(from).getNextStartedActivity();
		WeiboAuthorizeWebViewActivity screen = Robolectric.buildActivity(WeiboAuthorizeWebViewActivity.class, intent)
				.setup().get();
		WebView webView = (WebView) screen.findViewById(R.id.weibo_wv);
		String page = shadowOf(webView).getLastLoadedUrl();
		// The web view must load the provider's page under app.server/outside/, so the provider's
		// address was rewritten to this server.
		assertTrue(page, page.startsWith(System.getProperty("app.server") + "/outside/"));
		HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302 and its Location can be read here.
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		// Passing the callback address to the web view client makes the app handle the callback as
		// if the page had navigated there.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, conn.getHeaderField("Location"));
		return screen;
	}

	@Test
	public void aSinaSignInLogsInWithTheCallbacksUidAndToken() throws Exception {
		grants.put("/outside/api.weibo.com/oauth2/authorize", "#access_token=sina-token&remind_in=3600&expires_in=3600&uid=1001");
		replies.put("/services2/rest/users/thirdLogin",
				"{\"result\":\"TRUE\",\"data\":{\"id\":\"u7\",\"token\":\"t7\",\"nickname\":\"小新\",\"new_user\":\"0\"}}");

		WeiboAuthorizeWebViewActivity screen = authorize(SinaWeiboOAuth.buildAuthorizeUrl(), 22);
		waitFor(() -> AppCache.getCurrentUser() != null);
		Map<String, String> login = request("/services2/rest/users/thirdLogin");
		// The backend sign-in must carry the provider type, the callback's uid as key1 and its
		// access token as key2.
		assertEquals("sina_weibo", login.get("type"));
		assertEquals("1001", login.get("key1"));
		assertEquals("sina-token", login.get("key2"));
		assertEquals("u7", AppCache.getCurrentUser().getId());
		// The authorize screen finishes with result code 13 after a successful sign-in.
		assertEquals(13, shadowOf(screen).getResultCode());
	}

	@Test
	public void aTencentBindingKeepsTokenAndOpenidAndItsPostsAreReadWithThem() throws Exception {
		UserProfile me = new UserProfile();
		me.setId("u8");
		me.setToken("t8");
		AppCache.setCurrentUser(me);
		grants.put("/outside/open.t.qq.com/cgi-bin/oauth2/authorize",
				"#access_token=qq-token&expires_in=3600&openid=OPEN9&openkey=K&state=");
		replies.put("/services2/rest/users/updateOpenToken", "{\"result\":\"TRUE\",\"tencent_nickname\":\"腾讯的我\"}");

		authorize(TencentOAuth2.buildAuthorizeUrl(), 1);
		// The binding stores the openid in the Tencent token field and the access token in the
		// secret field, as the next assertions show.
		waitFor(() -> "OPEN9".equals(me.getTencent_weibo_token()));
		Map<String, String> bind = request("/services2/rest/users/updateOpenToken");
		// The bind request sends the openid as key1 and the access token as key2.
		assertEquals("tencent_weibo", bind.get("type"));
		assertEquals("OPEN9", bind.get("key1"));
		assertEquals("qq-token", bind.get("key2"));
		assertEquals("qq-token", me.getTencent_weibo_secret());

		// the profile opens the bound weibo with what the binding kept
		replies.put("/outside/open.t.qq.com/api/user/info", "{\"data\":{\"nick\":\"腾讯的我\",\"fansnum\":\"3\"}}");
		replies.put("/outside/open.t.qq.com/api/statuses/broadcast_timeline",
				"{\"data\":{\"info\":[{\"nick\":\"腾讯的我\",\"origtext\":\"第一条\",\"timestamp\":\"1300000000\"}]}}");
		// The profile passes the two stored fields on unchanged. The timeline request below must
		// carry the access token and the openid under their own names.
		Intent intent = new Intent().putExtra("WEIBO_TYPE", 1).putExtra("USER_NAME", "我").putExtra("USER_ID", "u8")
				.putExtra("WEIBO_VERSION", "2.0").putExtra("TENCENT_ACCESS_TOKEN", me.getTencent_weibo_token())
				.putExtra("TENCENT_ACCESS_SECRET", me.getTencent_weibo_secret());
		GardatraUserWeiboActivity weibo = Robolectric.buildActivity(GardatraUserWeiboActivity.class, intent).setup().get();
		ListView list = (ListView) weibo.findViewById(R.id.user_weibo_list);
		// Waits until the list has loaded its rows from the two provider replies.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		Map<String, String> posts = request("/outside/open.t.qq.com/api/statuses/broadcast_timeline");
		assertEquals("qq-token", posts.get("access_token"));
		assertEquals("OPEN9", posts.get("openid"));
		// The weibo screen stays open after loading.
		assertFalse(weibo.isFinishing());
	}

	@Test
	public void aCallbackWithoutTheUserSignsNobodyIn() throws Exception {
		// Cleared first so that a value left by another test cannot stand in for the one checked
		// at the end.
		IkanUtils.channelCache.clear();
		// This callback carries a token but no uid.
		grants.put("/outside/api.weibo.com/oauth2/authorize", "#access_token=sina-token&expires_in=3600");
		authorize(SinaWeiboOAuth.buildAuthorizeUrl(), 22);
		// no sign-in starts: it would show its wait dialog at once
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(IkanUtils.channelCache.get("oauth_token_secret"));
	}
}
