/*
 * Checks the play-history screen against two stores: records on the stub server for a signed-in
 * user, and records kept on the phone when no one is signed in. Each test builds records with
 * played(), puts them where the screen will look, opens the screen from a bare activity, and then
 * reads the screen's texts, the intents it starts or the server's history table to see what was
 * listed, opened or deleted.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.gardatra.base.AppHelper;
import com.gardatra.base.ItemHistory;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.net.GardatraApi;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stub.server.StubServer;

/** Play history: the list, resuming, opening the source, deleting one or all, kept on the server or on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		AppHost.mountStorage();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** A video as the player records it when playing stops (then it syncs the records). */
	private static ItemData played(String id, String programId, String programName, String title, String sub, String ms) {
		ItemData item = new ItemData();
		item.setId(id);
		item.setProgram_id(programId);
		item.setProgram_name(programName);
		item.setTitle(title);
		// As the tests show, "juji" rows read program name, " - " and title, as "青石巷 - 2", and
		// "live" rows read title then " - 直播".
		item.setSub_enname(sub);
		// lastPlayTime is the position in milliseconds as a string: "125000" is 125 seconds, shown
		// as "观看至 02:05".
		item.setLastPlayTime(ms);
		return item;
	}

	private static Activity open() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openPlayRecord(from);
		return AppHost.follow(from);
	}

	private static ListView list(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.gardatra_play_record_list);
		// populateItems lays the rows out so getChildAt returns views for performItemClick and the
		// long-click listener.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void theServersHistoryIsListedResumedAndOpened() throws Exception {
		// watched on another phone
		AppHost.login("xiaoming@example.com", "pass123");
		GardatraApi.updatePlayHistory(played("i2012", "p201", "青石巷", "2", "juji", "125000"));
		// Clearing the phone's copy and signing in again leaves the server as the only source of
		// the listed record.
		ItemHistory.reset();
		AppHost.login("xiaoming@example.com", "pass123");

		final Activity screen = open();
		AppHost.waitFor(() -> texts(screen).contains("青石巷 - 2"));
		assertTrue(texts(screen).containsAll(List.of("观看至 02:05", "续播")));
		AppHost.clickText(screen.getWindow().getDecorView(), "续播");
		Intent resume = shadowOf(screen).getNextStartedActivity();
		// Resuming starts playback by item id, while clicking the row below opens the program page
		// by program id.
		assertEquals("i2012", resume.getStringExtra("INTENT_VIDEO_ID_KEY"));

		ListView list = list(screen);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent source = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProgramDetailActivityNew.class.getName(), source.getComponent().getClassName());
		assertEquals("p201", source.getStringExtra("id"));
	}

	@Test
	public void oneRecordIsDeletedAndThenAllOnTheServer() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		ItemHistory.recordPlay(played("i2011", "p201", "青石巷", "1", "juji", "60000"));
		ItemHistory.recordPlay(played("i1011", "p101", "远山的回声", "远山的回声", "zhengpian", "0"));
		// syncPending pushes both local records, and the wait makes the screen open on a server
		// holding two.
		ItemHistory.syncPending();
		AppHost.waitFor(() -> StubServer.state().rows("history", "user_id", "1001").size() == 2);

		final Activity screen = open();
		ListView list = list(screen);
		// The most recently recorded item comes first.
		assertEquals("远山的回声", ((ItemData) list.getAdapter().getItem(0)).getTitle());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// Menu item 0 of the long-press menu deletes the pressed record, both on the server and on
		// screen.
		screen.onContextItemSelected(new RoboMenuItem(0));
		AppHost.waitFor(() -> StubServer.state().rows("history", "user_id", "1001").size() == 1);
		AppHost.waitFor(() -> !texts(screen).contains("远山的回声"));

		AppHost.clickText(screen.getWindow().getDecorView(), "清空");
		// "清空" asks first, and only the positive button clears every record, leaving the
		// empty-list text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> texts(screen).contains("暂无播放记录"));
		assertTrue(StubServer.state().rows("history", "user_id", "1001").isEmpty());
	}

	@Test
	public void signedOutThePhoneKeepsTheHistoryAndAChannelOpensItsPage() throws Exception {
		// No one signs in in this test, so records stay on the phone.
		ItemHistory.syncAll(null);
		ItemData live = played("ch01", "", "", "星河影视", "live", "0");
		ItemHistory.recordPlay(live);
		final Activity screen = open();
		assertTrue(texts(screen).containsAll(List.of("星河影视 - 直播", "直播")));
		ListView list = list(screen);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent channel = shadowOf(screen).getNextStartedActivity();
		// A live record with an empty program_id opens ChannelDetailActivity instead of the
		// program page.
		assertEquals(ChannelDetailActivity.class.getName(), channel.getComponent().getClassName());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		screen.onContextItemSelected(new RoboMenuItem(0));
		assertTrue(texts(screen).contains("暂无播放记录"));
		// The delete empties the list, and the server's history table is left empty.
		assertTrue(StubServer.state().table("history").isEmpty());
	}
}
