/*
 * Drives the two web screens under Robolectric, where no engine renders pages. The tests read what
 * each WebView was asked to load from its shadow, and they call its client and script bridge by
 * hand. The first test opens a topic page from URL and title extras. The others open the stream
 * search through searchStream, on the server that startServer brings up before each test. They
 * then either feed the bridge an address or advance the main looper's clock, and expect the
 * found-video result or the timeout.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * The web screens: a page opened from a program's topic, and the page a player searches for a
 * video's stream. The host has no web engine: the test plays its part, starting the page and
 * running the page's script call.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	/**
	 * Base address of the stub server from AppHost.startServer, set before every test; the stream
	 * search's page address and the expected video address are both built by appending paths to it
	 * directly.
	 */
	private String server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void stopServer() {
		// Stopped after every test, so the next test starts with its own startServer call.
		AppHost.stopServer();
	}

	@Test
	public void aPageOpensUnderItsTitleAndItsLinksStayInside() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("INTENT_WEB_URL_ID_KEY", "http://media.example/lists/item/i1011");
		intent.putExtra("INTENT_WEB_TITLE_NAME_KEY", "远山的回声");
		// setup() runs create, start and resume, so the page has already asked for its URL when
		// get() returns.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("远山的回声", ((TextView) page.findViewById(R.id.gardatra_second_title_name)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.wv);
		ShadowWebView engine = shadowOf(web);
		// The shadow records loadUrl calls instead of fetching, so the last loaded URL is what the
		// screen asked for.
		assertEquals("http://media.example/lists/item/i1011", engine.getLastLoadedUrl());

		// Returning true means the screen handles the link itself, and the next assertion shows it
		// loads the link into the same view rather than leaving the screen.
		assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, "http://media.example/lists/item/i1013"));
		assertEquals("http://media.example/lists/item/i1013", engine.getLastLoadedUrl());
		// After the two loads, a back press is expected to finish the screen.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	/** Opens the stream search as the players do, and starts its page. */
	private GetVideoFromWebActivity searchStream() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetVideoFromWebActivity.class);
		intent.putExtra("INTENT_SOURCE_URL_KEY", "");
		// The page address runs through the stub server's outside/ path, so no outside host is
		// reached.
		intent.putExtra("INTENT_WEB_URL_KEY", server + "outside/media.example/lists/item/i1011");
		intent.putExtra("INTENT_GET_WEB_KEY", "true");
		intent.putExtra("INTENT_SHOW_WEB_KEY", "true");
		GetVideoFromWebActivity search = Robolectric.buildActivity(GetVideoFromWebActivity.class, intent).setup().get();
		WebView web = (WebView) search.findViewById(R.id.gardatra_tv_fade_web);
		// No engine runs, so the test calls onPageStarted with the loaded URL, as a real WebView
		// would, to set off what the screen does when a page begins.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		return search;
	}

	@Test
	public void theVideoThePageReportsIsHandedBackToThePlayer() throws Exception {
		final GetVideoFromWebActivity search = searchStream();
		// A second of fake time on the main looper lets the screen's delayed work run, which loads
		// the script call into the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WebView web = (WebView) search.findViewById(R.id.gardatra_tv_fade_web);
		// The script call names getHTML on the Methods bridge, which a real page's script would
		// call back with what it found.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.Methods.getHTML("));

		// The bridge is fetched by the name it was registered under, so the test can stand in for
		// the page's script.
		GetVideoFromWebActivity.VideoUrlBridge page = (GetVideoFromWebActivity.VideoUrlBridge) shadowOf(web)
				.getJavascriptInterface("Methods");
		// "undefined" comes first; the search must keep going and take the real address that
		// follows it.
		page.getHTML("undefined");
		page.getHTML(server + "outside/m.youku.com/smartphone/pvs?vid=i1011");
		// The hand-back may finish off the test thread, so the test waits for the screen to finish
		// before reading its result.
		AppHost.waitFor(() -> search.isFinishing());
		assertEquals(22, shadowOf(search).getResultCode());
		// The returned address is the server's media file for i1011, not the pvs address that was
		// reported, so the screen turns the reported address into the video's address before
		// handing it back.
		assertEquals(server + "media/i1011.mp4", shadowOf(search).getResultIntent().getStringExtra("INTENT_VEDIO_URL_KEY"));
	}

	@Test
	public void aSearchLeftForAMomentStillHandsBackTheVideo() throws Exception {
		final GetVideoFromWebActivity search = searchStream();
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		// A pause and resume between the page starting and its report must not stop the search
		// from handing back the video.
		host.callActivityOnPause(search);
		host.callActivityOnResume(search);
		WebView web = (WebView) search.findViewById(R.id.gardatra_tv_fade_web);
		((GetVideoFromWebActivity.VideoUrlBridge) shadowOf(web).getJavascriptInterface("Methods"))
				.getHTML(server + "outside/m.youku.com/smartphone/pvs?vid=i1011");
		AppHost.waitFor(() -> search.isFinishing());
		assertEquals(22, shadowOf(search).getResultCode());
	}

	@Test
	public void aPageWithoutAVideoGivesUpAfterThirtySeconds() throws Exception {
		Activity search = searchStream();
		// Thirty seconds of fake time with no report from the page reaches the search's time
		// limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(search.isFinishing());
		// 23 is the code expected on giving up, against 22 when a video is found.
		assertEquals(23, shadowOf(search).getResultCode());
	}
}
