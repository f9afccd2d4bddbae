/*
 * Drives TvLiveActivity under Robolectric against a local server that AppHost starts before each
 * test and stops after it. Each test opens the activity through open() with one fixed channel. It
 * then acts as the activity's WebView would, either by firing WebViewClient callbacks by hand or
 * by calling the JavaScript interface registered as "show" through call(), which finds its methods
 * by reflection. Assertions read the last URL the WebView loaded, started intents, toasts, dialogs
 * and rows recorded by StubServer. The screen name set through IkanUtils and the signed-in state
 * carry into what the page is told.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.gardatra.base.ItemHistory;
import com.solmevia.common.IkanUtils;
import com.solmevia.config.AppConfig;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URL;

import stub.server.StubServer;

/** A channel's live web page: showing it on the paired TV, commenting, and what the page asks of the app. */
@RunWith(RobolectricTestRunner.class)
public class TvLiveActivityTest {

	@Before
	public void startServer() throws Exception {
		// Started before every test because one test fetches the page from the server and others
		// post comments to it.
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** The screen with the extras it reads (nothing in the app starts it). */
	private static Activity open() {
		// The id ch04 fixes the page address asserted later, ending in channel/ch04, and the name
		// 蓝海新闻 is the text the fetched page is expected to contain.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvLiveActivity.class);
		intent.putExtra("INTENT_CHANNEL_ID_KEY", "ch04");
		intent.putExtra("INTENT_CHANNEL_NAME_KEY", "蓝海新闻");
		// setup() runs create, start, resume and makes the activity visible, so the WebView's
		// first load has already happened when the activity is returned.
		return Robolectric.buildActivity(TvLiveActivity.class, intent).setup().get();
	}

	private static ShadowWebView page(Activity live) {
		// The Robolectric shadow records loaded URLs, the WebViewClient and the registered
		// JavaScript interfaces instead of running a browser.
		return shadowOf((WebView) live.findViewById(R.id.gardatra_tv_live_webview));
	}

	/** Calls the page's bridge to the app as the page's script does. */
	private static void call(Activity live, String method, String... args) throws Exception {
		// "show" is the name the activity registers its bridge under; if nothing was registered
		// under it, bridge is null and getClass fails.
		Object bridge = page(live).getJavascriptInterface("show");
		// Every bridge method is looked up as taking only Strings, one per argument, so call(live,
		// "requireLogin") finds a no-argument method and four arguments find a four-String one.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		// Lets invoke succeed even when the bridge's own class is not accessible from this
		// package.
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	@Test
	public void theChannelsPageIsShownOnThePairedScreenAndKeptInTheHistory() throws Exception {
		// Storage is mounted and the history synced before the activity opens, so the history
		// check at the end has a ready store to read.
		AppHost.mountStorage();
		ItemHistory.syncAll(null);
		// This name is what the page receives in its show_control call once loading finishes.
		IkanUtils.setScreenName("screen-7");
		Activity live = open();
		WebView web = (WebView) live.findViewById(R.id.gardatra_tv_live_webview);
		// the channel's page, on the server, shows what is on
		String address = page(live).getLastLoadedUrl();
		// The channel page is loaded through the server's outside/ path with the site's host and
		// path appended: server + "outside/tvlive.example/live/show/channel/ch04".
		assertEquals(AppConfig.getInstance().getServer() + "outside/tvlive.example/live/show/channel/ch04", address);
		String html = new String(new URL(address).openStream().readAllBytes(), "UTF-8");
		assertTrue(html, html.contains("蓝海新闻 正在播出："));

		// Robolectric never fires page callbacks itself, so onPageFinished is called by hand; it
		// makes the activity load a javascript: URL passing the screen name and records ch04 in
		// ItemHistory.
		page(live).getWebViewClient().onPageFinished(web, page(live).getLastLoadedUrl());
		assertTrue(page(live).getLastLoadedUrl(), page(live).getLastLoadedUrl().startsWith("javascript:show_control('screen-7',"));
		assertTrue(ItemHistory.contains("ch04"));
	}

	@Test
	public void aCommentIsPostedAndASecondOneAtOnceIsRefused() throws Exception {
		// Signed in first, so the commit button posts the comment instead of opening the login
		// screen as in the next test.
		AppHost.login("xiaoming@example.com", "pass123");
		Activity live = open();
		EditText comment = (EditText) live.findViewById(R.id.gardatra_tv_live_edit);
		comment.setText("新闻很及时");
		live.findViewById(R.id.gardatra_tv_live_commit_btn).performClick();
		// The post completes asynchronously, so the test polls for the success toast before
		// checking the server and the field.
		AppHost.waitFor(() -> "提交评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The account signed in above appears as user 1001 in the stored review and as '1001','小明'
		// in the update_comments call below.
		assertNotNull(StubServer.state().row("reviews", "user_id", "1001", "content", "新闻很及时"));
		assertEquals("", comment.getText().toString());
		assertTrue(page(live).getLastLoadedUrl().startsWith("javascript:update_comments('1001','小明'"));

		// A second comment sent straight after the first is refused with the send_too_fast_hint
		// dialog and never reaches the server, so no review row holds its text.
		comment.setText("再来一条");
		live.findViewById(R.id.gardatra_tv_live_commit_btn).performClick();
		assertEquals(live.getString(R.string.send_too_fast_hint),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(StubServer.state().rows("reviews", "content", "再来一条").isEmpty());
	}

	@Test
	public void anEmptyCommentIsRefusedAndSignedOutTheLoginOpens() throws Exception {
		// Signed out, tapping commit with an empty field starts LoginActivity; after signing in,
		// the same empty field gives the 回复不能为空 toast instead.
		Activity live = open();
		live.findViewById(R.id.gardatra_tv_live_commit_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());

		AppHost.login("xiaoming@example.com", "pass123");
		// A new instance is opened after signing in rather than reusing the first one.
		live = open();
		live.findViewById(R.id.gardatra_tv_live_commit_btn).performClick();
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePageOpensAProgramSwitchesChannelAndDisconnectsTheScreen() throws Exception {
		IkanUtils.setScreenName("screen-7");
		Activity live = open();
		// openLink hands the program id p501 to the next activity as its "id" extra.
		call(live, "openLink", "p501", "晚间新闻");
		assertEquals("p501", shadowOf(live).getNextStartedActivity().getStringExtra("id"));
		// As called by the page, requireLogin starts QuickSwitchChannelActivity.
		call(live, "requireLogin");
		assertEquals(QuickSwitchChannelActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());

		// disconnect is invoked on AppHost's bridge thread, as a page script's call arrives off
		// the main thread; the confirm dialog only appears after the main looper is idled below.
		AppHost.onBridgeThread(() -> {
			call(live, "disconnect");
			return null;
		});
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming clears the screen name asynchronously, hence the wait; the page is then told
		// disconnect_video with the old name 'screen-7'.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> IkanUtils.getScreenName().equals(""));
		assertEquals("javascript:disconnect_video('screen-7')", page(live).getLastLoadedUrl());
	}

	@Test
	public void aVideoOnThePageIsPlayedOnThePhone() throws Exception {
		Activity live = open();
		// The flags go in as the strings "true" and "false" because call() types every argument as
		// String.
		call(live, "playOnDevice", "http://v.example/ch04", "true", "s1", "false");
		assertEquals(GetVideoFromWebActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linksOffTheLiveSiteOpenInTheBrowserAndAPhoneWithoutOneKeepsThePage() throws Exception {
		Activity live = open();
		WebView web = (WebView) live.findViewById(R.id.gardatra_tv_live_webview);
		// A link on the live site itself is rewritten onto the server's outside/ path and loaded
		// in place, with no activity started.
		page(live).getWebViewClient().shouldOverrideUrlLoading(web, "http://tvlive.example/live/show/channel/ch05");
		assertEquals(AppConfig.getInstance().getServer() + "outside/tvlive.example/live/show/channel/ch05", page(live).getLastLoadedUrl());
		assertEquals(null, shadowOf(live).getNextStartedActivity());

		// A link to any other host is sent out as a browsable intent carrying the raw URL, and the
		// WebView stays on ch05.
		page(live).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/a.html");
		Intent browser = shadowOf(live).getNextStartedActivity();
		assertEquals("http://news.example/a.html", browser.getDataString());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue(page(live).getLastLoadedUrl().endsWith("ch05"));

		// With checkActivities(true), startActivity throws when nothing resolves the intent, as on
		// a phone with no browser; openUrl returning normally and the page still ending in ch05
		// shows that failure does not escape the bridge.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		call(live, "openUrl", "http://news.example/b.html");
		assertTrue(page(live).getLastLoadedUrl().endsWith("ch05"));
	}
}
