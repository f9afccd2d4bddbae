/*
 * Drives the web-based comment screen for a review or a video. Each test opens it through
 * AppHelper from a plain launcher activity. follow then completes the page load by hand and waits
 * until the comment bar shows. The app talks to the page by loading javascript: URLs, so results
 * are read from the web view's last loaded URL. The page talks to the app through the bridge
 * registered as "show", which script calls by reflection. StubServer rows, toasts and started
 * intents confirm the rest.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.gardatra.base.AppHelper;
import com.solmevia.common.IkanUtils;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stub.server.StubServer;

/**
 * The web page of a review or a video with its comments and likes, and what the page's scripts
 * ask of the app. The host has no web engine: a test finishes the page's load and calls the
 * page's bridge as the engine would.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicProgramCommentReplyActivityTest {

	/**
	 * Launches each screen, and each follow pops the next intent it started.
	 */
	private Activity from;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		// the comment throttle is static: no comment of an earlier test counts
		Field state = TopicProgramCommentReplyActivity.class.getDeclaredField("lastCommentState");
		state.setAccessible(true);
		// setInt takes a null target because the field is a static int.
		state.setInt(null, 0);
		from = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private TopicProgramCommentReplyActivity follow() throws Exception {
		return follow(from);
	}

	/** Follows the screen the caller opened and lets its page finish loading. */
	public static TopicProgramCommentReplyActivity follow(Activity from) throws Exception {
		final TopicProgramCommentReplyActivity screen = (TopicProgramCommentReplyActivity) AppHost.follow(from);
		WebView web = web(screen);
		// Passing the last loaded URL makes the call match the one the engine would make for this
		// page.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// The comment bar shows only once the page has finished, so this wait marks the screen as
		// ready.
		AppHost.waitFor(() -> screen.findViewById(R.id.gardatra_topic_program_comment_init_root).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static WebView web(Activity screen) {
		return (WebView) screen.findViewById(R.id.gardatra_topic_program_comment_reply_webview);
	}

	/** What the page's script calls on the app's bridge. */
	private static void script(Activity screen, String method, String... args) throws Exception {
		// The bridge is the object the screen added under the name show.
		Object bridge = shadowOf(web(screen)).getJavascriptInterface("show");
		// Each parameter type is String, one per argument. With the wrong count, getMethod finds
		// no method and throws.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method call = bridge.getClass().getMethod(method, types);
		// The bridge's class may not be public, and invoking even a public method through a
		// non-public class from here needs setAccessible.
		call.setAccessible(true);
		// Only methods with this annotation are reachable from page script, so an unannotated
		// method fails here even though reflection could still call it.
		assertTrue(method, call.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		call.invoke(bridge, (Object[]) args);
	}

	private static String nextScreen(Activity screen) {
		// Pops the next started intent. Each call consumes one, so calls follow the order in which
		// screens were started.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aReviewsPageIsLoadedFromTheServer() throws Exception {
		AppHelper.openTopicComment(from, "rv01", false);
		TopicProgramCommentReplyActivity screen = follow();

		assertTrue(AppHost.visibleTexts(screen.getWindow().getDecorView()).contains("评论"));
		// The page is loaded from the server base through its outside route, which keeps the
		// original host and path.
		assertEquals(StubServer.state().base + "outside/app.example/api/reviews/item/rv01",
				shadowOf(web(screen)).getLastLoadedUrl());
	}

	@Test
	public void aCommentIsPostedAndAddedToThePage() throws Exception {
		AppHost.login("aqiang@example.com", "pass123");
		AppHelper.openTopicComment(from, "rv01", false);
		final TopicProgramCommentReplyActivity screen = follow();

		((EditText) screen.findViewById(R.id.gardatra_topic_program_comment_reply_edit)).setText("说得对");
		screen.findViewById(R.id.gardatra_topic_program_comment_reply_commit_btn).performClick();
		// The app hands the new comment to the page through update_comments, with user id 1003 and
		// the nickname first and the text last.
		AppHost.waitFor(() -> shadowOf(web(screen)).getLastLoadedUrl().startsWith("javascript:update_comments('1003','阿强'"));
		assertTrue(shadowOf(web(screen)).getLastLoadedUrl().endsWith("'说得对')"));
		// Exactly one review comment row exists, so the comment was sent once.
		assertEquals(1, StubServer.state().rows("review_comments", "review_id", "rv01", "content", "说得对").size());

		// a second one straight after is refused before it is sent
		((EditText) screen.findViewById(R.id.gardatra_topic_program_comment_reply_edit)).setText("再说一句");
		screen.findViewById(R.id.gardatra_topic_program_comment_reply_commit_btn).performClick();
		// The screen's static throttle, just set by the first post, refuses this one.
		assertEquals(screen.getString(R.string.send_too_fast_hint), ProgramCommentActivityTest.shownMessage());
	}

	@Test
	public void aVideoIsLikedOnceAndTheLikeIsRemembered() throws Exception {
		AppHost.login("aqiang@example.com", "pass123");
		AppHelper.openTopicReply(from, "i1013", false, "预告片");
		final TopicProgramCommentReplyActivity screen = follow();

		screen.findViewById(R.id.gardatra_second_titlebar_two_image_right_btn1).performClick();
		// A like is confirmed when the app tells the page to add the user to the voters.
		AppHost.waitFor(() -> "javascript:update_voters('阿强')".equals(shadowOf(web(screen)).getLastLoadedUrl()));
		assertEquals(1, StubServer.state().rows("item_votes", "target_id", "i1013", "user_id", "1003").size());
		screen.findViewById(R.id.gardatra_second_titlebar_two_image_right_btn1).performClick();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

		// Reopening the same item builds a new screen, which must still refuse the like, so the
		// like is not known only from the first screen's fields.
		AppHelper.openTopicReply(from, "i1013", false, "预告片");
		follow().findViewById(R.id.gardatra_second_titlebar_two_image_right_btn1).performClick();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedOutACommentOrALikeOpensTheLogin() throws Exception {
		AppHelper.openTopicComment(from, "rv01", false);
		TopicProgramCommentReplyActivity screen = follow();

		// When signed out, the like button starts the login.
		screen.findViewById(R.id.gardatra_second_titlebar_two_image_right_btn1).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen(screen));
		((EditText) screen.findViewById(R.id.gardatra_topic_program_comment_reply_edit)).setText("说得对");
		// So does sending a comment, and each nextScreen pops its own intent.
		screen.findViewById(R.id.gardatra_topic_program_comment_reply_commit_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen(screen));
	}

	@Test
	public void theShareScreenGetsTheItemsText() throws Exception {
		AppHelper.openTopicReply(from, "i1013", false, "预告片");
		TopicProgramCommentReplyActivity screen = follow();

		screen.findViewById(R.id.gardatra_second_titlebar_two_image_right_btn2).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(GardatraShareActivity.class.getName(), share.getComponent().getClassName());
		// The share text contains the title passed when the screen was opened.
		assertTrue(share.getStringExtra("INTENT_SHARE_CONTENT_KEY"), share.getStringExtra("INTENT_SHARE_CONTENT_KEY").contains("预告片"));
		assertEquals("i1013", share.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
	}

	@Test
	public void thePagesLinksOpenTheUserTheImageTheProgramAndTheBrowser() throws Exception {
		AppHelper.openTopicComment(from, "rv01", false);
		TopicProgramCommentReplyActivity screen = follow();

		// shareContent takes a user id and a nickname and opens that user's page.
		script(screen, "shareContent", "1002", "小红");
		assertEquals(OtherUserActivityNew.class.getName(), nextScreen(screen));
		script(screen, "openImageViewer", "http://img.example/a.jpg");
		assertEquals(ScanImageActivity.class.getName(), nextScreen(screen));
		script(screen, "openImageGallery", "p201", "天边的云");
		assertEquals(ProgramDetailActivityNew.class.getName(), nextScreen(screen));
		script(screen, "openBrowser", "http://www.example.com/");
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	@Test
	public void linksOffThePagesSiteOpenInTheBrowserAndAPhoneWithoutOneKeepsThePage() throws Exception {
		AppHelper.openTopicComment(from, "rv01", false);
		TopicProgramCommentReplyActivity screen = follow();
		// A link on the page's own host is rerouted through the server base, like the first load.
		shadowOf(web(screen)).getWebViewClient().shouldOverrideUrlLoading(web(screen), "http://app.example/api/reviews/item/rv04");
		assertEquals(StubServer.state().base + "outside/app.example/api/reviews/item/rv04", shadowOf(web(screen)).getLastLoadedUrl());

		shadowOf(web(screen)).getWebViewClient().shouldOverrideUrlLoading(web(screen), "http://news.example/a.html");
		// A link to another host is handed to an outside app, and the page stays on rv04.
		assertEquals("http://news.example/a.html", shadowOf(screen).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(web(screen)).getLastLoadedUrl().endsWith("rv04"));

		// From here on, startActivity throws when nothing handles the intent, as on a phone
		// without a browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		script(screen, "openBrowser", "http://news.example/b.html");
		// The screen carries on and keeps the page.
		assertTrue(shadowOf(web(screen)).getLastLoadedUrl().endsWith("rv04"));
	}

	@Test
	public void aVideoPlayedFromThePageIsRecordedAsWatchedOnThePhone() throws Exception {
		AppHost.login("aqiang@example.com", "pass123");
		AppHelper.openTopicReply(from, "i1013", false, "预告片");
		TopicProgramCommentReplyActivity screen = follow();

		script(screen, "playVideo", "http://v.example/i1013", "60", "false", "i1013");
		// Playing opens the video screen.
		assertEquals(GetVideoFromWebActivity.class.getName(), nextScreen(screen));
		// Both rows are written asynchronously, so each is waited for: a history entry, and one
		// marking the video as watched on the phone.
		AppHost.waitFor(() -> !StubServer.state().rows("history", "user_id", "1003", "item_id", "i1013").isEmpty());
		AppHost.waitFor(() -> !StubServer.state().rows("watching", "user_id", "1003", "id", "i1013", "where", "on_phone").isEmpty());
	}

	@Test
	public void aTvScannedFromThePageGetsTheControlBarAndIsDisconnected() throws Exception {
		AppHelper.openTopicReply(from, "i1013", false, "预告片");
		final TopicProgramCommentReplyActivity screen = follow();

		// Opens the code scanner, passing two empty strings.
		script(screen, "openLoginPage", "", "");
		Intent capture = shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		// Sets the screen name the scanner would have set, before its result is delivered.
		IkanUtils.setScreenName("tv-1");
		// With result code 16, the screen shows the control bar for tv-1 on the page.
		shadowOf(screen).receiveResult(capture, 16, new Intent());
		assertTrue(shadowOf(web(screen)).getLastLoadedUrl(), shadowOf(web(screen)).getLastLoadedUrl().startsWith("javascript:show_control('tv-1',"));

		// closeVideo runs on the bridge's thread, as page script calls are not made on the main
		// thread.
		AppHost.onBridgeThread(() -> {
			script(screen, "closeVideo");
			return null;
		});
		// Lets the dialog that the call posted to the main thread appear.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> "javascript:disconnect_video('tv-1')".equals(shadowOf(web(screen)).getLastLoadedUrl()));
		// Disconnecting clears the screen name to an empty string.
		assertEquals("", IkanUtils.getScreenName());
	}

	@Test
	public void aVoiceOnThePageIsPlayed() throws Exception {
		// the host decodes no media: its player takes any file as six seconds long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		AppHelper.openTopicComment(from, "rv04", false);
		final TopicProgramCommentReplyActivity screen = follow();

		// The voice file is served by StubServer under media/.
		script(screen, "loadVideo", StubServer.state().base + "media/voice_rv04.amr");
		// Success is the start_voice call back to the page.
		AppHost.waitFor(() -> "javascript:start_voice()".equals(shadowOf(web(screen)).getLastLoadedUrl()));
	}
}
