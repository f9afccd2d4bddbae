/*
 * Covers a program's detail page: the texts it shows, the intents for playing and for its info
 * rows, favourite and like with their server rows, the comments result, sharing and offline
 * caching. open() starts the page the way a program list does, through AppHelper.openProgramDetail
 * from a bare activity, and it waits for the loading indicator to go. Other test classes reuse
 * open() to reach their own screens. Most taps are checked by popping the next intent the page
 * started with next(); AppHost.follow is used where the started screen itself is needed.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.gardatra.base.AppHelper;
import com.gardatra.base.OfflineCacheManager;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.List;

import stub.server.StubServer;

/** A program's page: what it shows, playing, its info rows, favourite, like, comments, caching. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailActivityNewTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens a program's page as a list of programs does, and waits for its detail. */
	static ProgramDetailActivityNew open(String id, String name) throws Exception {
		// An empty activity gives openProgramDetail a context to start the detail page from.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openProgramDetail(from, id, name);
		// follow turns the intent started from that activity into the running detail page.
		final ProgramDetailActivityNew detail = (ProgramDetailActivityNew) AppHost.follow(from);
		// The detail has loaded once the wait_loading1 indicator stops being visible.
		AppHost.waitFor(() -> detail.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		return detail;
	}

	private static Intent next(Activity activity) {
		// Each call pops one started intent, so the intents are read in the order the taps started
		// them.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aSeriesShowsItsEpisodesAndPlaysTheFirst() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		ProgramDetailActivityNew detail = open("p201", "青石巷");
		List<String> texts = texts(detail);
		// Among the texts are the title with its year, the score and the episode count, followed
		// by the numbered episode cells 1 to 3.
		assertTrue(texts.toString(), texts.containsAll(List.of("青石巷(2012)", "优酷评分", "8.6", "共3集(全)", "收藏", "1", "2", "3")));

		AppHost.clickText(detail.getWindow().getDecorView(), "播放");
		Intent play = next(detail);
		assertEquals(LiveRoomActivity.class.getName(), play.getComponent().getClassName());
		// Playing a series starts with its first episode, i2011, as a video and not a live stream.
		assertEquals("i2011", play.getStringExtra("INTENT_VIDEO_ID_KEY"));
		assertEquals("INTENT_TYPE_VIDEO", play.getStringExtra("INTENT_VEDIO_TYPE_KEY"));

		// a tap on the second cell of the episode grid
		ListView grid = (ListView) detail.findViewById(R.id.juji_table_list);
		// An x of 3/8 of the width falls in the second cell if the grid has three or four equal
		// columns. At 480 wide, x is 180, inside 160 to 320 or 120 to 240. y is half the first
		// row's height, so the tap stays in the first row.
		float x = grid.getWidth() * 3 / 8f, y = grid.getChildAt(0).getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// The second cell plays the second episode.
		assertEquals("i2012", next(detail).getStringExtra("INTENT_VIDEO_ID_KEY"));
	}

	@Test
	public void aReplayListPlaysTheEpisodeClicked() throws Exception {
		ProgramDetailActivityNew detail = open("p301", "欢乐周末夜");
		ListView list = (ListView) detail.findViewById(R.id.juji_list_list);
		shadowOf(list).populateItems();
		// populateItems must run first, because without it getChildAt(0) has no row to click.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = next(detail);
		assertEquals(VideoPlayNewActivity.class.getName(), play.getComponent().getClassName());
		// A replay list opens the video player with the item id i3011 instead of the live room.
		assertEquals("i3011", play.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
	}

	@Test
	public void theIntroAndInfoRowsOpenTheirScreens() throws Exception {
		ProgramDetailActivityNew detail = open("p201", "青石巷");
		View root = detail.getWindow().getDecorView();
		AppHost.clickText(root, "一条老巷里三户人家的三十年。");
		// the 简介 page stays open and shows the whole intro
		TopicProgramCommentReplyActivity intro = TopicProgramCommentReplyActivityTest.follow(detail);
		assertEquals("简介", intro.getIntent().getStringExtra("INTENT_TOPIC_ITEM_NAME_KEY"));
		assertFalse(intro.isFinishing());
		// Loading the page's last URL and reading it as UTF-8 checks the full intro text, which
		// the summary row does not show.
		String page = new String(new URL(shadowOf((WebView) intro.findViewById(
				R.id.gardatra_topic_program_comment_reply_webview)).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("从七十年代到新世纪，青石巷里三户人家的悲欢离合。"));

		String[][] rows = { { "标签&影评", ProgramTagsAndReviewsActivity.class.getName() },
				{ "花絮/预告片", ProgramPeripheralActivity.class.getName() },
				{ "电视播出预报", ProgramEpgActivity.class.getName() } };
		// Each info row opens its own screen with the program id p201.
		for (String[] row : rows) {
			AppHost.clickText(root, row[0]);
			Intent opened = next(detail);
			assertEquals(row[1], opened.getComponent().getClassName());
			assertEquals("p201", opened.getStringExtra("id"));
		}
		// A related program's title opens that program, p202.
		AppHost.clickText(root, "海风吹过的夏天");
		assertEquals("p202", next(detail).getStringExtra("id"));
	}

	@Test
	public void aFavouriteIsKeptByTheServerAndItsRemovalIsReportedOnBack() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final ProgramDetailActivityNew detail = open("p101", "远山的回声");
		detail.findViewById(R.id.program_collection_btn).performClick();
		AppHost.waitFor(() -> texts(detail).contains("已收藏"));
		// The favourite exists as a server row, not only as the label.
		assertNotNull(StubServer.state().row("favorites", "user_id", "1001", "program_id", "p101"));

		detail.findViewById(R.id.program_collection_btn).performClick();
		AppHost.waitFor(() -> texts(detail).contains("收藏"));
		assertNull(StubServer.state().row("favorites", "user_id", "1001", "program_id", "p101"));
		// Going back after removing a favourite finishes the page with result code 20 and the
		// program id.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowActivity shadow = shadowOf(detail);
		assertEquals(20, shadow.getResultCode());
		assertEquals("p101", shadow.getResultIntent().getStringExtra("id"));
	}

	@Test
	public void aLikeCountsAtOnceAndIsKeptByTheServer() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		ProgramDetailActivityNew detail = open("p101", "远山的回声");
		detail.findViewById(R.id.program_like_btn).performClick();
		// The count shows 36 as soon as the button is tapped, before the server row is checked in
		// the next step.
		assertTrue(texts(detail).contains("36"));
		AppHost.waitFor(() -> StubServer.state().row("program_votes", "user_id", "1001", "program_id", "p101") != null);

		// the like stays on the page the next time
		assertTrue(texts(open("p101", "远山的回声")).contains("36"));
	}

	@Test
	public void signedOutTheFavouriteAndLikeOpenTheLoginScreen() throws Exception {
		ProgramDetailActivityNew detail = open("p101", "远山的回声");
		detail.findViewById(R.id.program_collection_btn).performClick();
		// A user who is not signed in is sent to the login screen by both buttons.
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
		detail.findViewById(R.id.program_like_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
		// No vote is sent while the user is signed out.
		assertTrue(StubServer.state().table("program_votes").isEmpty());
	}

	@Test
	public void theCommentsScreenOpensAndItsCountComesBack() throws Exception {
		ProgramDetailActivityNew detail = open("p101", "远山的回声");
		detail.findViewById(R.id.program_comment_btn).performClick();
		Intent comments = next(detail);
		assertEquals(ProgramVotersAndCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("p101", comments.getStringExtra("id"));

		// The comments screen's result, with request code 14 and a count of "3", updates the
		// page's comment count.
		shadowOf(detail).receiveResult(comments, 14, new Intent().putExtra("INTENT_PROGRAM_COMMENT_COUNT_KEY", "3"));
		assertTrue(texts(detail).contains("3"));
	}

	@Test
	public void theShareButtonSharesTheProgram() throws Exception {
		ProgramDetailActivityNew detail = open("p101", "远山的回声");
		// The title bar's right button is the share button.
		detail.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		Activity share = AppHost.follow(detail);
		assertEquals(GardatraShareActivity.class, share.getClass());
		assertEquals("p101", share.getIntent().getStringExtra("id"));
		assertTrue(texts(share).toString(), texts(share).contains("分享《远山的回声》：一位山村教师与远方来信的故事。"));
	}

	@Test
	public void aFilmIsCachedAfterTheMobileNetworkPrompt() throws Exception {
		// The storage is mounted and the cache is cleared so that the item can be written fresh.
		AppHost.mountStorage();
		OfflineCacheManager.clearAll();
		final ProgramDetailActivityNew detail = open("p101", "远山的回声");
		detail.findViewById(R.id.program_download_btn).performClick();
		// Caching over a mobile network first asks for confirmation, and the positive button
		// accepts it.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Caching runs asynchronously, so the test waits for the cache manager to hold the film's
		// video i1011.
		AppHost.waitFor(() -> new OfflineCacheManager().getItem("i1011") != null);
		assertTrue(texts(detail).contains("已缓存"));
		assertEquals("远山的回声", new OfflineCacheManager().getItem("i1011").getProgram_name());
		assertNotNull(OfflineCacheManager.getTaskState("i1011"));
	}

	@Test
	public void aSeriesIsCachedFromItsEpisodeList() throws Exception {
		ProgramDetailActivityNew detail = open("p201", "青石巷");
		detail.findViewById(R.id.program_download_btn).performClick();
		Intent list = next(detail);
		assertEquals(CacheableVideoListActivity.class.getName(), list.getComponent().getClassName());
		// A series is not cached in one step: its download button lists all three episodes to
		// choose from.
		assertEquals(3, list.getParcelableArrayListExtra("INTENT_CACHEABLE_VIDEO_LIST_KEY").size());
	}
}
