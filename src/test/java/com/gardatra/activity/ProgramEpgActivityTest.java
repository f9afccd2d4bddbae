/*
 * Covers a program's broadcast list, opened from the detail page's "电视播出预报" row: booking a
 * reminder with a lead time and cancelling it, the order of the broadcasts, the signed-out case
 * and watching one on air. open() reuses the detail page test's open, follows the started screen,
 * waits for the list adapter to fill and then builds the row views. The tests compare what is
 * shown with the stub server's "orders" and "plays" rows and with the alarm count in AlarmService.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.gardatra.content.ProgramContent;
import com.gardatra.net.GardatraApi;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;


import stub.server.StubServer;

/** A program's broadcasts: booking a reminder with its time, cancelling it, watching one on air. */
@RunWith(RobolectricTestRunner.class)
public class ProgramEpgActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the broadcasts from the program's page, as its "电视播出预报" row does. */
	private static Activity open(String programId) throws Exception {
		// The name is left empty; only the id matters for reaching the broadcasts.
		ProgramDetailActivityNew detail = ProgramDetailActivityNewTest.open(programId, "");
		AppHost.clickText(detail.getWindow().getDecorView(), "电视播出预报");
		final Activity epg = AppHost.follow(detail);
		final ListView list = (ListView) epg.findViewById(R.id.gardatra_program_epg_list);
		// The adapter count rises above zero only when the broadcasts have loaded.
		AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
		// Building the rows lets clickText and getChildAt find the buttons and texts inside them.
		shadowOf(list).populateItems();
		return epg;
	}

	@Test
	public void aReminderIsBookedWithItsTimeAndCancelled() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final Activity epg = open("p201");
		AppHost.clickText(epg.getWindow().getDecorView(), "预约");
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog_ordr_10 choice sets a lead time that the server stores as remind "10".
		times.findViewById(R.id.dialog_ordr_10).performClick();
		AppHost.waitFor(() -> texts(epg).contains("已预约"));
		assertEquals("10", StubServer.state().rows("orders", "user_id", "1001").get(0).getString("remind"));
		// Booking also sets one local alarm.
		assertEquals(1, AlarmService.getAlarmCount());

		AppHost.clickText(epg.getWindow().getDecorView(), "已预约");
		// Cancelling asks for confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> !texts(epg).contains("已预约"));
		// its local alarm goes once the server has cancelled it, so the reminder does not fire
		AppHost.waitFor(() -> AlarmService.getAlarmCount() == 0);
		assertTrue(StubServer.state().rows("orders", "user_id", "1001").isEmpty());
	}

	@Test
	public void theBroadcastsAreListedByTheirStartTime() throws Exception {
		// Taken before opening, this time is the cut-off used to drop broadcasts that are already
		// over.
		long before = System.currentTimeMillis();
		Activity epg = open("p201");
		ListView list = (ListView) epg.findViewById(R.id.gardatra_program_epg_list);
		List<String> shown = new ArrayList<String>(), expected = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			shown.add(((TextView) row.findViewById(R.id.gardatra_program_epg_play_time)).getText() + " "
					+ ((TextView) row.findViewById(R.id.gardatra_program_epg_play_channel)).getText());
		}
		// the program's broadcasts not over, by the server's schedule, soonest first
		List<JSONObject> plays = StubServer.state().rows("plays", "program_id", "p201");
		plays.removeIf(play -> play.getLongValue("end_ms") <= before);
		plays.sort(Comparator.comparingLong(play -> play.getLongValue("start_ms")));
		for (JSONObject play : plays) {
			expected.add(play.getString("start_time") + " " + play.getString("channel_name"));
		}
		// one that ended while the screen opened is no longer listed
		assertTrue(shown.toString(), shown.size() >= expected.size() - 1);
		// The shown rows must equal the tail of the expected list, so the order and the content
		// both match.
		assertEquals(expected.subList(expected.size() - shown.size(), expected.size()), shown);
	}

	@Test
	public void signedOutBookingOpensTheLoginScreen() throws Exception {
		Activity epg = open("p201");
		AppHost.clickText(epg.getWindow().getDecorView(), "预约");
		assertEquals(LoginActivity.class.getName(), shadowOf(epg).getNextStartedActivity().getComponent().getClassName());
		// Signed out, the tap goes to the login screen and no lead-time dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aBroadcastOnAirIsWatchedLive() throws Exception {
		// what the first channel shows now
		ProgramContent now = GardatraApi.getPlayingNow("", 1, "", "").getData().get(0);
		Activity epg = open(now.getProgram_id());
		// its row: another channel may show the program now too
		ListView list = (ListView) epg.findViewById(R.id.gardatra_program_epg_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only a row with both this channel's name and a live button is tapped, and the first
			// intent it starts is the one read below.
			if (AppHost.visibleTexts(list.getChildAt(i)).containsAll(List.of(now.getChannel_name(), "看直播"))) {
				AppHost.clickText(list.getChildAt(i), "看直播");
			}
		}
		Intent live = shadowOf(epg).getNextStartedActivity();
		assertEquals(VideoPlayNewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(now.getChannel_id(), live.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
		// A live broadcast starts the video player with the channel id and the live type.
		assertEquals("INTENT_TYPE_LIVE", live.getStringExtra("INTENT_VEDIO_TYPE_KEY"));
	}
}
