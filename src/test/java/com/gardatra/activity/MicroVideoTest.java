/*
 * Robolectric tests that drive the short-video screens against a stub server, which is started
 * before each test and stopped after it. A first screen of categories leads to lists, a list leads
 * to its videos, and each video leads either to a play screen or to its own page. The list and
 * detail helpers wait for the loading indicator wait_loading1 to stop showing before anything is
 * read, so every assertion runs on data the server has returned. The later tests sign in, mount
 * storage or clear the offline cache first, because liking, favouriting and caching depend on that
 * state.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stub.server.StubServer;

/** Short videos: categories, their lists, a list's videos, and a video's page. */
@RunWith(RobolectricTestRunner.class)
public class MicroVideoTest {

	/**
	 * Runs before each test, so every test starts with the stub server running.
	 */
	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Waits for a short-video screen's list and lays it out. */
	private static ListView list(final Activity screen) throws Exception {
		// Polls until the loading indicator is no longer visible, so the list is read only once
		// loading has ended.
		AppHost.waitFor(() -> screen.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		ListView list = (ListView) screen.findViewById(R.id.micro_video_list);
		// Robolectric does not lay out list rows by itself, so populateItems creates the child
		// views that callers reach through getChildAt.
		shadowOf(list).populateItems();
		return list;
	}

	/** Opens a short video's page as a list of them does. */
	private static Activity detail(String id) throws Exception {
		// A plain Activity is built only to launch from; openProgramDetail starts the video's page
		// from it with an empty last argument.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openProgramDetail(from, id, "");
		final Activity detail = AppHost.follow(from);
		AppHost.waitFor(() -> detail.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		return detail;
	}

	@Test
	public void fromTheCategoriesToAListsVideosWhichPlayAndOpen() throws Exception {
		// Opens the category screen, whose list must hold the header entry and two category names
		// before a row is tapped.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openMicroVideoFirst(from);
		Activity first = AppHost.follow(from);
		ListView types = list(first);
		assertTrue(texts(first).containsAll(List.of("更多板块", "搞笑", "生活")));

		// Tapping row 0 opens the first category's lists, and the next screen is checked for that
		// category's name and its first list.
		types.performItemClick(types.getChildAt(0), 0, 0);
		Activity second = AppHost.follow(first);
		ListView lists = list(second);
		assertTrue(texts(second).containsAll(List.of("搞笑", "搞笑短片", "一天的好心情")));

		lists.performItemClick(lists.getChildAt(0), 0, 0);
		Activity third = AppHost.follow(second);
		ListView videos = list(third);
		// Passing texts(third).toString() as the message prints every text on the screen when the
		// check fails.
		assertTrue(texts(third).toString(), texts(third).containsAll(List.of("搞笑短片", "猫咪学钢琴", "办公室的午休", "来自拍客", "00:48")));

		// The picture inside a row plays the video, while a tap on the row itself opens its page;
		// both intents must carry the same id, under INTENT_TOPIC_ITEM_ID_KEY for play and under
		// id for the page.
		videos.getChildAt(0).findViewById(R.id.micro_video_type_pic).performClick();
		// getNextStartedActivity takes the intent off the queue, so the later call sees only the
		// page intent.
		Intent play = shadowOf(third).getNextStartedActivity();
		assertEquals(VideoPlayNewActivity.class.getName(), play.getComponent().getClassName());
		String newest = play.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY");
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		Intent page = shadowOf(third).getNextStartedActivity();
		assertEquals(MicroVideoDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(newest, page.getStringExtra("id"));
	}

	@Test
	public void aVideosPageShowsItAndPlaysIt() throws Exception {
		// vp_601 is the video the list led to: its title, description, source, date and length all
		// show on its page.
		Activity detail = detail("vp_601");
		assertTrue(texts(detail).containsAll(List.of("猫咪学钢琴", "一只猫在钢琴上散步，弹出了一段旋律。", "来自拍客", "11月18日", "00:48")));
		detail.findViewById(R.id.program_play_btn).performClick();
		assertEquals("vp_601", shadowOf(detail).getNextStartedActivity().getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
		detail.findViewById(R.id.program_comment_btn).performClick();
		// The comments screen is started for a result, so its intent is read from that record.
		Intent comments = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ProgramVotersAndCommentActivity.class.getName(), comments.getComponent().getClassName());
		// The title bar's right button shares the video, and the share text is built from the
		// title and a line about the video.
		detail.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		Activity share = AppHost.follow(detail);
		assertEquals(GardatraShareActivity.class, share.getClass());
		assertTrue(texts(share).toString(), texts(share).contains("分享《猫咪学钢琴》：一只猫在钢琴上散步。"));
	}

	@Test
	public void aVideoIsLikedAndMadeAFavourite() throws Exception {
		// Liking and favouriting need a signed-in user, and the rows below are looked up under
		// user 1001.
		AppHost.login("xiaoming@example.com", "pass123");
		final Activity detail = detail("vp_602");
		detail.findViewById(R.id.program_like_btn).performClick();
		// The like is checked in the server's program_votes table rather than on screen, by
		// waiting for the row of user 1001 and vp_602.
		AppHost.waitFor(() -> StubServer.state().row("program_votes", "user_id", "1001", "program_id", "vp_602") != null);
		detail.findViewById(R.id.program_collection_btn).performClick();
		// The favourite is awaited on screen first and then confirmed in the favorites table.
		AppHost.waitFor(() -> texts(detail).contains("已收藏"));
		assertNotNull(StubServer.state().row("favorites", "user_id", "1001", "program_id", "vp_602"));
	}

	@Test
	public void aVideoIsCachedAfterTheMobileNetworkPrompt() throws Exception {
		// Storage is mounted and the cache is emptied, so an entry for vp_603 can only come from
		// this download.
		AppHost.mountStorage();
		OfflineCacheManager.clearAll();
		final Activity detail = detail("vp_603");
		detail.findViewById(R.id.program_download_btn).performClick();
		// The download first shows a dialog, and pressing its positive button lets caching go
		// ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls a fresh OfflineCacheManager until it reports the item, then checks the page for
		// the cached label.
		AppHost.waitFor(() -> new OfflineCacheManager().getItem("vp_603") != null);
		assertTrue(texts(detail).contains("已缓存"));
	}
}
