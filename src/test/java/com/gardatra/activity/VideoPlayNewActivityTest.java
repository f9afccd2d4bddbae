/*
 * Drives VideoPlayNewActivity under Robolectric against the local server, opened in most tests as
 * AppHelper.playItem opens it from another screen. play() keeps the ActivityController in the
 * screen field so a test can walk the lifecycle later. playsFrom() waits for the VideoView to
 * receive an address, fires its prepared callback and checks that it plays, and it runs before any
 * test taps the controller, source list, gift prompts or big-screen dialog. Results from other
 * screens are delivered by hand with receiveResult, and asynchronous work is awaited with
 * AppHost.waitFor or by idling the main looper.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.VideoView;

import com.gardatra.base.AppHelper;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.content.ItemContent;
import com.gardatra.tcp.TcpManager;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import box.SetTopBox;
import io.vov.vitamio.widget.MediaController;
import stub.server.StubServer;

/**
 * Playing a video on the phone: the player finds where the item plays (through the video site's
 * stand-in), plays it, and offers its other sources, its episodes, its gifts and the big screen.
 * Android's VideoView inside the Vitamio stand-in plays; its prepared callback is run by hand,
 * as the host decodes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayNewActivityTest {
	/**
	 * Lets a test pause, stop, restart and resume the player; play() overwrites it on each call,
	 * so a test that plays twice only controls the second player.
	 */
	private ActivityController<VideoPlayNewActivity> screen;

	@Before
	public void start() throws Exception {
		AppHost.startServer();
		AppHost.mountStorage();
	}

	@After
	public void stop() {
		AppHost.stopServer();
	}

	/** Plays the item as a program's page does for a viewer who is not signed in. */
	private VideoPlayNewActivity play(String itemId) throws Exception {
		// A plain Activity serves as the caller; playItem queues the player's intent on it, and
		// that intent builds the player under test.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.playItem(home, itemId, "", "INTENT_TYPE_VIDEO");
		screen = Robolectric.buildActivity(VideoPlayNewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		VideoPlayNewActivity player = screen.get();
		// the guide over the first plays
		player.findViewById(R.id.play_guide).performClick();
		return player;
	}

	private static VideoView video(Activity player) {
		// The VideoView is taken as the surface container's first child; the cast fails if the
		// layout puts anything else there.
		return (VideoView) ((ViewGroup) player.findViewById(R.id.surface_view)).getChildAt(0);
	}

	/** Waits until the player plays the address, and lets Android's player be ready with it. */
	static void playsFrom(final Activity player, final String address) throws Exception {
		// The address is resolved by a background request, so this polls until the VideoView's URI
		// equals the expected string exactly.
		AppHost.waitFor(() -> address.equals(shadowOf(video(player)).getVideoURIString()));
		// Nothing decodes under Robolectric, so the prepared callback is run by hand.
		shadowOf(video(player)).getOnPreparedListener().onPrepared(null);
		assertTrue(video(player).isPlaying());
	}

	private static void tapRow(ListView list, int position) {
		// populateItems lays out the rows, so getChildAt returns a real view instead of null.
		shadowOf(list).populateItems();
		// The position is used both to pick the row view and as the clicked item's position.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	@Test
	public void anItemPlaysFromTheAddressItsVideoSiteResolvesTo() throws Exception {
		String server = StubServer.state().base;
		// a site's open API hands out a master playlist, whose first stream plays
		VideoPlayNewActivity player = play("i1021");
		playsFrom(player, server + "media/i1021.m3u8");
		assertTrue(texts(player).containsAll(Arrays.asList("雨夜列车", "优酷 标清")));

		// a site's player address is turned into its phone video
		player = play("i1012");
		playsFrom(player, server + "media/i1012.mp4");
		assertTrue(texts(player).contains("远山的回声 拍摄花絮"));
	}

	@Test
	public void aWebPageSourcePlaysTheVideoThePageShows() throws Exception {
		// Opened through the program page's test helper; the first episode row leads to a source
		// that only a web page can resolve.
		ProgramDetailActivityNew detail = ProgramDetailActivityNewTest.open("p302", "厨房大挑战");
		tapRow((ListView) detail.findViewById(R.id.juji_list_list), 0);
		// AppHost.follow builds the activity the detail screen started, here the player.
		VideoPlayNewActivity player = (VideoPlayNewActivity) AppHost.follow(detail);
		player.findViewById(R.id.play_guide).performClick();
		// the player takes the address from the source's web page
		GetVideoFromWebActivity page = (GetVideoFromWebActivity) AppHost.follow(player);

		// the page's script reports the address of the page's video, as a browser runs it
		WebView web = (WebView) page.findViewById(R.id.gardatra_tv_fade_web);
		String html;
		// The page is fetched from the server to find the video address its script would report.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Takes the first video element's src value; the assertion prints the HTML if there is
		// none.
		Matcher video = Pattern.compile("<video src=\"([^\"]+)\"").matcher(html);
		assertTrue(html, video.find());
		// Fired first, as a browser would before any script on the page can call the bridge.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		((GetVideoFromWebActivity.VideoUrlBridge) shadowOf(web).getJavascriptInterface("Methods")).getHTML(video.group(1));
		// Once getHTML hands over the address, the page screen finishes with a result, which is
		// passed to the player by hand because Robolectric does not return it.
		AppHost.waitFor(page::isFinishing);
		shadowOf(player).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// The address reported by the page leads to server + "media/i3021.m3u8".
		playsFrom(player, StubServer.state().base + "media/i3021.m3u8");
	}

	@Test
	public void anotherQualityIsPickedFromTheSourceList() throws Exception {
		String server = StubServer.state().base;
		VideoPlayNewActivity player = play("i1011");
		playsFrom(player, server + "media/i1011.m3u8");
		// The chooser lists the item's two qualities in order; row 1 is 高清.
		player.findViewById(R.id.choose_source).performClick();
		ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		shadowOf(sources).populateItems();
		assertEquals(Arrays.asList("gardatra 标清", "gardatra 高清"), AppHost.visibleTexts(sources));
		// Picking row 1 switches playback to the -hd playlist and updates the shown source label.
		tapRow(sources, 1);
		playsFrom(player, server + "media/i1011-hd.m3u8");
		assertTrue(texts(player).contains("gardatra 高清"));
	}

	@Test
	public void aFailingSourceOffersTheOthersAndALoneOneEndsThePlay() throws Exception {
		VideoPlayNewActivity player = play("i1011");
		playsFrom(player, StubServer.state().base + "media/i1011.m3u8");
		// With more than one source, an error shows the 糟糕 toast and reopens the source list with
		// both rows instead of leaving.
		shadowOf(video(player)).getOnErrorListener().onError(null, 1, 0);
		assertEquals("糟糕，视频源跑了，换个源再试试吧！", ShadowToast.getTextOfLatestToast());
		Dialog sources = ShadowDialog.getLatestDialog();
		assertTrue(sources.isShowing());
		assertEquals(2, ((ListView) sources.findViewById(R.id.dialog_list)).getAdapter().getCount());

		// For i1021 the same error gives an alert instead, and its positive button ends the player
		// once the looper runs.
		player = play("i1021");
		playsFrom(player, StubServer.state().base + "media/i1021.m3u8");
		shadowOf(video(player)).getOnErrorListener().onError(null, 1, 0);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}

	@Test
	public void aPlayerLeftWhileItsGuideShowsPlaysOnceTheGuideIsTappedOnReturn() throws Exception {
		// Built without play() so the guide is still up while the player goes through stop and
		// restart.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.playItem(home, "i1012", "", "INTENT_TYPE_VIDEO");
		screen = Robolectric.buildActivity(VideoPlayNewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		VideoPlayNewActivity player = screen.get();
		// left and back while the guide over the first plays is still up
		screen.pause().stop();
		screen.restart().start().resume();
		player.findViewById(R.id.play_guide).performClick();
		playsFrom(player, StubServer.state().base + "media/i1012.mp4");
	}

	@Test
	public void theNextEpisodePlaysFromTheControllersButton() throws Exception {
		VideoPlayNewActivity player = play("i1012");
		playsFrom(player, StubServer.state().base + "media/i1012.mp4");
		// The controller's next button moves from i1012 to its next episode, i1013, and its title
		// is shown.
		controller(player).getPlayNextBtn().performClick();
		playsFrom(player, StubServer.state().base + "media/i1013.m3u8");
		assertTrue(texts(player).contains("远山的回声 预告片"));
	}

	private static MediaController controller(VideoPlayNewActivity player) throws Exception {
		// Reads the private field mediaController by name, so renaming that field breaks this
		// helper.
		Field field = VideoPlayNewActivity.class.getDeclaredField("mediaController");
		field.setAccessible(true);
		return (MediaController) field.get(player);
	}

	/** A finger drawn up the screen at x, from 80% of its height to 40%. */
	private static void swipeUp(Activity player, float x) {
		// The finger moves from 0.8 of the display height through 0.6 to 0.4, a total travel of
		// 0.4 of the height.
		int height = player.getWindowManager().getDefaultDisplay().getHeight();
		// All events share one down time and are 50 ms apart, ending with ACTION_UP at the last
		// move's point.
		long down = SystemClock.uptimeMillis();
		player.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, height * 0.8f, 0));
		player.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, height * 0.6f, 0));
		player.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, height * 0.4f, 0));
		player.onTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x, height * 0.4f, 0));
	}

	@Test
	public void swipingTheRightEdgeTurnsTheVolumeUpAndTheLeftEdgeTheBrightness() throws Exception {
		VideoPlayNewActivity player = play("i1021");
		playsFrom(player, StubServer.state().base + "media/i1021.m3u8");
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 0 so the change from the swipe can be read off directly.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		int width = player.getWindowManager().getDefaultDisplay().getWidth();
		// a swipe of 40% of the height: 40% of the range up
		swipeUp(player, width * 0.95f);
		// A swipe of 0.4 of the height raises volume by 0.4 of its range; with a maximum of 15
		// that is 15 * 4 / 10 = 6 by integer division.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 4 / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// from the middle, without a brightness of the window's own
		swipeUp(player, width * 0.05f);
		assertEquals(0.9f, player.getWindow().getAttributes().screenBrightness, 0.01f);
	}

	@Test
	public void backTwiceLeavesThePlayer() throws Exception {
		VideoPlayNewActivity player = play("i1021");
		playsFrom(player, StubServer.state().base + "media/i1021.m3u8");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the 再次点击返回键退出播放 toast; the second, with no time passing
		// in between, finishes the player.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再次点击返回键退出播放", ShadowToast.getTextOfLatestToast());
		assertFalse(player.isFinishing());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(player.isFinishing());
	}

	@Test
	public void theBigScreenButtonPairsWithAScreenByItsCodeAndHandsThePlayOver() throws Exception {
		VideoPlayNewActivity player = play("i1021");
		playsFrom(player, StubServer.state().base + "media/i1021.m3u8");
		// Box ports are set up before the big-screen button so the dialog it opens can look for
		// boxes.
		AppHost.useBoxPorts();
		player.findViewById(R.id.large_screen_btn).performClick();
		// Tapping the big-screen button pauses the phone's playback.
		assertFalse(video(player).isPlaying());
		// the screen's own row: scan its code
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 0);
		ShadowActivity.IntentForResult scan = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// Result code 16 from the scan leads to PhoneActivity in SCREEN mode with the item id, and
		// the player finishes.
		shadowOf(player).receiveResult(scan.intent, 16, null);

		Intent phone = shadowOf(player).getNextStartedActivity();
		assertEquals(PhoneActivity.class.getName(), phone.getComponent().getClassName());
		assertEquals("SCREEN", phone.getStringExtra("INTENT_VIDEO_FROMMODE_KEY"));
		assertEquals("i1021", phone.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
		assertTrue(player.isFinishing());
	}

	@Test
	public void aBoxPickedWithTheBigScreenButtonTakesThePlayToItsRemote() throws Exception {
		VideoPlayNewActivity player = play("i1021");
		playsFrom(player, StubServer.state().base + "media/i1021.m3u8");
		// AppHost.remoteOnBox picks a box from the big-screen dialog and returns the intent it
		// leads to.
		Intent phone = AppHost.remoteOnBox(player);
		assertEquals("i1021", phone.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
	}

	@Test
	public void aBoxSwitchedOnAfterAScanPutOffShowsWhenTheBigScreenButtonIsTappedAgain() throws Exception {
		VideoPlayNewActivity player = play("i1021");
		playsFrom(player, StubServer.state().base + "media/i1021.m3u8");
		AppHost.useBoxPorts();
		player.findViewById(R.id.large_screen_btn).performClick();
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 0);
		ShadowActivity.IntentForResult scan = shadowOf(player).getNextStartedActivityForResult();
		// A cancelled scan leaves the player open so the button can be tapped again.
		shadowOf(player).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);

		// Started after the cancelled scan; its name is what the dialog's second row should show.
		SetTopBox box = new SetTopBox("书房的盒子");
		try {
			// the same dialog again: the box's row comes up under the screen's own, and takes the play
			player.findViewById(R.id.large_screen_btn).performClick();
			ListView boxes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
			// Boxes are found asynchronously, so the test polls until the box's name appears
			// before tapping row 1 under the screen's own row 0.
			AppHost.waitFor(() -> AppHost.visibleTexts(boxes).contains("书房的盒子"));
			boxes.performItemClick(boxes.getChildAt(1), 1, 0);
			AppHost.waitFor(player::isFinishing);
			assertEquals(PhoneActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Both run in finally so the TCP connection and the box are shut down even when an
			// assertion fails.
			TcpManager.getInstance().stop();
			box.stop();
		}
	}

	@Test
	public void aVideoWithGiftsAsksASignedOutViewerToSignInAndPlaysOnWhenPutOff() throws Exception {
		VideoPlayNewActivity player = play("i2011");
		// A signed-out viewer of i2011 gets a gift prompt before playback, so the test waits for
		// any dialog to appear.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.visibleTexts(prompt.getWindow().getDecorView())
				.contains("在观看过程中见到有礼物图标出现，猛点下去就会有意外惊喜！"));
		// Putting off sign-in closes the prompt and playback goes ahead.
		prompt.findViewById(R.id.award_next_time_btn).performClick();
		playsFrom(player, StubServer.state().base + "media/i2011.m3u8");
	}

	@Test
	public void signingInFromTheGiftPromptEarnsCoinsAndTheGiftCardWhileWatching() throws Exception {
		final VideoPlayNewActivity player = play("i2011");
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.award_login_btn).performClick();
		// Sign-in opens LoginActivity for a result, which the test answers by hand.
		ShadowActivity.IntentForResult login = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Signs in while the player is stopped, then follows Android's order on return: onRestart,
		// onStart, the result with RESULT_OK, and only then onResume.
		screen.pause().stop();
		AppHost.login("xiaoming@example.com", "pass123");
		screen.restart().start();
		shadowOf(player).receiveResult(login.intent, Activity.RESULT_OK, null);
		screen.resume();
		playsFrom(player, StubServer.state().base + "media/i2011.m3u8");

		// a coin a minute in, taken or not
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
		AppHost.waitFor(() -> StubServer.state().rows("coin_log", "user_id", "1001", "task", "watch_1m").size() == 1);
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("收集到2个金币"));

		// the gift shows within its event's time; tapped, then its card is collected
		View present = player.findViewById(R.id.award_present_btn);
		// Advances the looper up to 240 times by 5 s, 20 minutes in all, with a short real sleep
		// each round so background requests can answer.
		for (int i = 0; i < 240 && !present.isShown(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			Thread.sleep(5);
		}
		assertTrue(present.isShown());
		present.performClick();
		// The gift button reveals award_img, and tapping it collects event e1's card, stored once
		// for user 1001.
		player.findViewById(R.id.award_img).performClick();
		AppHost.waitFor(() -> "收集成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StubServer.state().rows("cards", "user_id", "1001", "event_id", "e1").size());
	}

	@Test
	public void aCachedVideoPlaysFromItsFile() throws Exception {
		// A connected Wi-Fi network is registered before the download starts, so the cache manager
		// sees the phone on Wi-Fi.
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the id, title and program name are set on the item handed to the cache manager.
		ItemContent.ItemData item = new ItemContent.ItemData();
		item.setId("i2014");
		item.setTitle("青石巷 演员访谈");
		item.setProgram_name("青石巷");
		// the cache button of the program's page
		new OfflineCacheManager().startDownloadWithPrompt(detail, item, null, true, false, null);
		// The download runs in the background; getFilePath stays null until the file is known.
		AppHost.waitFor(() -> OfflineCacheManager.getFilePath("i2014") != null);

		VideoPlayNewActivity player = play("i2014");
		// The cached item plays from its local file path rather than from the server, and the
		// source label reads 本地缓存.
		playsFrom(player, OfflineCacheManager.getFilePath("i2014"));
		assertTrue(texts(player).contains("本地缓存"));
	}
}
