/*
 * Robolectric tests for the reminders screen of user 1001. Each test books a reminder through
 * GardatraApi.placeOrder before the screen opens, then works the list rows and checks the stub
 * server's orders table. A reminder is keyed either by a play id built from channel, date and
 * time, or by a match id when the last argument to placeOrder is true. Cancelling and booking
 * again go through dialogs, whose buttons are clicked on the latest AlertDialog shown.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stub.server.StubServer;

/** My reminders: the list, cancelling one, booking it again with a time, watching its channel. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	/** Tomorrow's 07:00 on 星河影视: 青石巷. */
	private static final String PLAY = "ch01-" + LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "-0700";

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private static Activity open() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openMyOrder(from);
		final Activity orders = AppHost.follow(from);
		AppHost.waitFor(() -> orders.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		return orders;
	}

	/**
	 * All orders rows of user 1001 on the server, polled to see a cancel or a booking take effect.
	 */
	private static List<?> orders() {
		return StubServer.state().rows("orders", "user_id", "1001");
	}

	@Test
	public void aReminderIsListedCancelledAndBookedAgain() throws Exception {
		// Books with remind value 5; the booking made again later expects 15 instead.
		assertEquals("OK", GardatraApi.placeOrder(PLAY, "1001", "token-1001", "5", false));
		Activity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.gardatra_my_order_list);
		shadowOf(list).populateItems();
		// PLAY is built from tomorrow's date, so the row shows a relative day and the check does
		// not depend on today's date.
		assertTrue(texts(screen).containsAll(List.of("青石巷", "明天", "07:00")));

		// The state area of row 0 toggles the reminder: while a reminder is booked it asks for
		// confirmation, and the positive button cancels.
		View state = list.getChildAt(0).findViewById(R.id.gardatra_my_order_order_state_root);
		state.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> orders().isEmpty());

		// The second tap waits until row 0's progress bar is hidden, so it comes after the cancel
		// has shown on screen.
		AppHost.waitFor(() -> list.getChildAt(0).findViewById(R.id.gardatra_my_order_order_progressbar).getVisibility() != View.VISIBLE);
		list.getChildAt(0).findViewById(R.id.gardatra_my_order_order_state_root).performClick();
		// With no reminder booked, the tap opens a time dialog; its 15 option books again and
		// stores remind as 15.
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		times.findViewById(R.id.dialog_ordr_15).performClick();
		AppHost.waitFor(() -> orders().size() == 1);
		assertEquals("15", StubServer.state().row("orders", "play_id", PLAY).getString("remind"));
	}

	@Test
	public void aReminderOpensItsChannelLive() throws Exception {
		GardatraApi.placeOrder(PLAY, "1001", "token-1001", "5", false);
		Activity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.gardatra_my_order_list);
		shadowOf(list).populateItems();
		// Tapping a programme reminder leads to the channel's live room, but only after the notice
		// dialog is accepted.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// signed in, the live service's notice comes first
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread tasks, so the start of the live room is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent live = shadowOf(screen).getNextStartedActivity();
		assertEquals(CreateRoomActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("ch01", live.getStringExtra("INTENT_CHANNEL_ID_KEY"));
	}

	@Test
	public void aMatchReminderOpensTheMatch() throws Exception {
		// true marks m03 as a match, so the row opens the match with the sport type rather than a
		// channel.
		GardatraApi.placeOrder("m03", "1001", "token-1001", "5", true);
		Activity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.gardatra_my_order_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent match = shadowOf(screen).getNextStartedActivity();
		assertEquals("m03", match.getStringExtra("INTENT_VIDEO_ID_KEY"));
		assertEquals("INTENT_TYPE_SPORT", match.getStringExtra("INTENT_VEDIO_TYPE_KEY"));
	}

	@Test
	public void withoutRemindersTheEmptyHintShows() throws Exception {
		assertTrue(texts(open()).contains("还没有预约的节目"));
	}
}
