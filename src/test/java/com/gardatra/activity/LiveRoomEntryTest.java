/*
 * Drives the live-room entry points through AppHelper from a blank activity and checks the screens
 * they open, the intents they start and what the server state records. Each test gets a freshly
 * started server, and its base URL is kept so the provider page address can be built from it. The
 * list tests share roomList. The channel test signs in, accepts the notice dialog, loads the
 * provider page and then leaves it to create a room.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;

import com.gardatra.base.AppHelper;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** The ways into a live room: the list of open rooms, and a TV channel watched on its provider's page (CreateRoomActivity). */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomEntryTest {
	/**
	 * Base URL returned by startServer and prefixed to expected page addresses; it is reassigned
	 * before every test.
	 */
	private String server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * Returns the list activity only after its adapter holds more than one row, so callers can
	 * read texts and click row 0 without racing the load.
	 */
	private static Activity roomList() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openLiveRoomList(from);
		Activity list = AppHost.follow(from);
		ListView rooms = (ListView) list.findViewById(R.id.live_room_list);
		AppHost.waitFor(() -> rooms.getAdapter().getCount() > 1);
		return list;
	}

	@Test
	public void theOpenRoomsAreListedWithTheirHostsAndMembers() throws Exception {
		List<String> texts = AppHost.visibleTexts(roomList().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("一起看球", "主播: 小红", "2人", "追剧小分队", "主播: 阿强")));
		// a closed room is not listed
		assertFalse(texts.contains("昨晚的综艺"));
	}

	@Test
	public void aSignedOutUserIsAskedToLogInToEnterARoom() throws Exception {
		Activity list = roomList();
		ListView rooms = (ListView) list.findViewById(R.id.live_room_list);
		// No login precedes this click, so the room is expected to start only the login screen.
		rooms.performItemClick(rooms.getChildAt(0), 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aChannelOnItsProvidersPageIsJoinedAsALiveRoom() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		Activity channel = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openLiveRoomDetail(channel, "ch04", "蓝海新闻");
		// the notice that the provider's page is shown
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity page = AppHost.follow(channel);
		WebView web = (WebView) page.findViewById(R.id.wv);
		AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The expected address is the server base plus the channel path for id ch04, and it is
		// compared only once some URL has loaded.
		assertEquals(server + "outside/tvlive.example/live/show/channel/ch04", shadowOf(web).getLastLoadedUrl());

		page.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		assertTrue(page.isFinishing());
		AppHost.follow(page);
		// The open room for user 1001 may appear only after the page closes, so the lookup is
		// retried before its channel id is read.
		AppHost.waitFor(() -> StubServer.state().row("rooms", "user_id", "1001", "closed", false) != null);
		assertEquals("ch04", StubServer.state().row("rooms", "user_id", "1001", "closed", false).getString("channel_id"));
	}
}
