/*
 * Robolectric tests for the favourites screen of user 1001, who is signed in before each test.
 * Favourites are placed on the stub server through GardatraApi.addFavorite before the screen
 * opens, so the list loads them on start. The open helper waits for the loading indicator to hide.
 * Tests then tap rows, use the long-press context menu, or follow a program page and hand its
 * result back with receiveResult. Each test checks the server's favorites table and what the
 * screen shows.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.gardatra.base.AppHelper;
import com.gardatra.net.GardatraApi;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

/** My favourites: the list, opening one, removing one here or on its page. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * Launches the favourites screen from a plain Activity and returns it once loading has ended.
	 */
	private static Activity open() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openMyCollection(from);
		final Activity favourites = AppHost.follow(from);
		AppHost.waitFor(() -> favourites.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		return favourites;
	}

	@Test
	public void favouritesAreListedAndOpenTheirPages() throws Exception {
		// Two favourites of different kinds: p201 opens a program page, and vp_601 opens a
		// short-video page.
		GardatraApi.addFavorite("1001", "token-1001", "p201");
		GardatraApi.addFavorite("1001", "token-1001", "vp_601");
		Activity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.collection_list);
		shadowOf(list).populateItems();
		// The program row shows an episode count and its latest update; in this list the short
		// video is row 0 and the program is row 1.
		assertTrue(texts(screen).toString(), texts(screen).containsAll(List.of("猫咪学钢琴", "青石巷", "共3集  最近更新：3")));

		// A short video is opened with a plain start, while a program is started for a result, so
		// each intent is read from a different record.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent video = shadowOf(screen).getNextStartedActivity();
		assertEquals(MicroVideoDetailActivity.class.getName(), video.getComponent().getClassName());
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent program = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ProgramDetailActivityNew.class.getName(), program.getComponent().getClassName());
		assertEquals("p201", program.getStringExtra("id"));
	}

	@Test
	public void aFavouriteIsRemovedByTheMenu() throws Exception {
		GardatraApi.addFavorite("1001", "token-1001", "p201");
		Activity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.collection_list);
		shadowOf(list).populateItems();
		// Calls the long-click listener directly on row 0, then chooses the context menu item with
		// id 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		screen.onContextItemSelected(new RoboMenuItem(0));
		// Waits for the success toast, then expects both the server rows and the adapter to be
		// empty.
		AppHost.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.state().rows("favorites", "user_id", "1001").isEmpty());
		assertTrue(list.getAdapter().isEmpty());
	}

	@Test
	public void aFavouriteRemovedOnItsPageLeavesTheList() throws Exception {
		GardatraApi.addFavorite("1001", "token-1001", "p101");
		Activity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.collection_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The program page is built from the very intent the list started, so its result can later
		// be handed back to the list.
		ActivityController<ProgramDetailActivityNew> page = Robolectric.buildActivity(ProgramDetailActivityNew.class, opened).setup();
		final ProgramDetailActivityNew detail = page.get();
		// The page first shows the collected label; the click toggles it off, and the test waits
		// for the server table to empty and for the plain label to return.
		AppHost.waitFor(() -> AppHost.visibleTexts(detail.getWindow().getDecorView()).contains("已收藏"));
		detail.findViewById(R.id.program_collection_btn).performClick();
		AppHost.waitFor(() -> StubServer.state().rows("favorites", "user_id", "1001").isEmpty());
		AppHost.waitFor(() -> AppHost.visibleTexts(detail.getWindow().getDecorView()).contains("收藏"));
		// Back is pressed through onKeyDown before the page's result code and result intent are
		// read.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// receiveResult hands the page's result to the list together with the intent it was
		// started with, after which the list must show its empty hint.
		shadowOf(screen).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(texts(screen).contains("还没有收藏的节目"));
	}

	@Test
	public void withoutFavouritesTheEmptyHintShows() throws Exception {
		assertTrue(texts(open()).contains("还没有收藏的节目"));
	}
}
