/*
 * Covers the sports schedule that openProgramRank opens when given "match": matches grouped by
 * day, the sport filter and its keeping between visits, booking and cancelling a match, and
 * watching a match now on air. open() starts the schedule, waits for loading and builds the rows.
 * row() finds a row again by its text each time, because the list rebuilds its rows.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.gardatra.base.AppHelper;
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

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stub.server.StubServer;

/** The sports schedule: matches by day, the sports filter kept between visits, booking a match, watching one live. */
@RunWith(RobolectricTestRunner.class)
public class ProgramSportActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the schedule as the home screen's sports category does. */
	private static Activity open() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openProgramRank(from, "4e49e3d6095cc26c6f000091", "体育", "match");
		// follow returns the screen that openProgramRank started.
		final Activity sport = AppHost.follow(from);
		AppHost.waitFor(() -> sport.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		// The rows are built so that texts and buttons can be read.
		shadowOf((ListView) sport.findViewById(R.id.series_list)).populateItems();
		return sport;
	}

	@Test
	public void matchesAreListedByDay() throws Exception {
		List<String> texts = texts(open());
		// Each match shows as its start time and title, under the 今天 or 明天 header of its day.
		assertTrue(texts.toString(), texts.containsAll(List.of("体育", "全部", "今天", "19:30 城市足球联赛 第8轮 北城vs南港",
				"00:00 篮球之夜 东湖vs西山", "明天", "15:00 城市足球联赛 第9轮 西山vs北城")));
	}

	@Test
	public void theSportsChosenFilterTheListAndAreKeptForTheNextVisit() throws Exception {
		Activity sport = open();
		sport.findViewById(R.id.gardatra_second_titlebar2_rightbutton_dd).performClick();
		// The filter is a popup window, so it is reached through the application's latest popup
		// and not through the activity.
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		CheckBox all = (CheckBox) filter.findViewById(R.id.sport_checkBox_1);
		AppHost.clickText(filter, "篮球");
		// Choosing a single sport unchecks the 全部 box.
		assertFalse(all.isChecked());
		filter.findViewById(R.id.sport_type_confirm_btn).performClick();
		shadowOf((ListView) sport.findViewById(R.id.series_list)).populateItems();
		List<String> texts = texts(sport);
		// Once confirmed, only basketball shows and a day with none says 暂无节目.
		assertTrue(texts.toString(), texts.containsAll(List.of("篮球", "00:00 篮球之夜 东湖vs西山", "暂无节目")));
		assertFalse(texts.contains("19:30 城市足球联赛 第8轮 北城vs南港"));

		// A fresh visit still titles the filter 篮球, so the choice outlasts the screen.
		assertTrue(texts(open()).contains("篮球"));
	}

	/** The row of the list that shows a text (the list makes new rows at each change). */
	private static View row(Activity sport, String text) {
		ListView list = (ListView) sport.findViewById(R.id.series_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// A missing row fails the test, with the sought text as the message.
		throw new AssertionError(text);
	}

	@Test
	public void aMatchIsBookedAndCancelled() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final Activity sport = open();
		final String m03 = "15:00 城市足球联赛 第9轮 西山vs北城";
		AppHost.clickText(row(sport, m03), "预约");
		// Each wait looks the row up again, since the old row view may no longer be in the list.
		AppHost.waitFor(() -> AppHost.visibleTexts(row(sport, m03)).contains("已预约"));
		// The stored order is marked as a match booking.
		assertTrue(StubServer.state().row("orders", "user_id", "1001", "play_id", "m03").getBooleanValue("is_match"));

		AppHost.clickText(row(sport, m03), "已预约");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirmed cancel, the row offers booking again and the server holds no orders
		// for the user.
		AppHost.waitFor(() -> AppHost.visibleTexts(row(sport, m03)).contains("预约"));
		assertTrue(StubServer.state().rows("orders", "user_id", "1001").isEmpty());
	}

	@Test
	public void aMatchOnNowIsWatchedLive() throws Exception {
		LocalDateTime started = LocalDateTime.now().minusMinutes(10);
		// This adds a match that began ten minutes ago. The date and time come from the same
		// moment, so they agree even across midnight.
		StubServer.state().add("matches", stub.server.Call.map("id", "m09", "program_id", "p402", "program_name", "篮球之夜 今晚",
				"channel_id", "ch02", "channel_name", "晨光体育", "play_date", started.format(DateTimeFormatter.ISO_LOCAL_DATE),
				"start_time", started.format(DateTimeFormatter.ofPattern("HH:mm")), "zhibo_type", "篮球", "zhibo_tags", "篮球",
				"is_important", "0", "video_url", "", "video_swf_id", ""));
		Activity sport = open();
		// the seeded matches may be on too, at some hours
		AppHost.clickText(row(sport, started.format(DateTimeFormatter.ofPattern("HH:mm")) + " 篮球之夜 今晚"), "看直播");
		Intent live = shadowOf(sport).getNextStartedActivity();
		assertEquals("m09", live.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
		// A match on now starts playback with the match id and the sport type.
		assertEquals("INTENT_TYPE_SPORT", live.getStringExtra("INTENT_VEDIO_TYPE_KEY"));
	}
}
