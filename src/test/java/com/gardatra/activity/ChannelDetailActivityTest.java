/*
 * Exercises the channel page against the stub server that AppHost starts before and stops after
 * each test. open launches the page from a blank activity via AppHelper and waits until the first
 * loading view stops showing. day clicks a day tab by its text, waits for the second loading view
 * to go, and populates the programme list so its rows exist as child views. Tests then read texts
 * and click views and dialogs. They check the started intents or the stub server's tables, which
 * the app's calls change during the test.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.gardatra.base.AppHelper;
import com.gardatra.base.LunarCalendar;
import com.gardatra.content.ProgramContent;
import com.gardatra.content.ChannelStartPageContent.ViewersData;
import com.gardatra.net.ApiClient;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import stub.server.StubServer;

/** A channel's page: today's date and programme, the day tabs, reminders, the favourite, going live. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * The page is started from a plain activity so AppHost.follow can take the intent it fires and
	 * build the channel screen from it.
	 */
	private static Activity open() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openChannelDetail(from, "ch01", "星河影视");
		final Activity channel = AppHost.follow(from);
		// Until wait_loading1 stops showing, the page's first data has not arrived and its texts
		// would be incomplete.
		AppHost.waitFor(() -> channel.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		return channel;
	}

	/** Shows a day tab and waits for its programmes. */
	private static ListView day(final Activity channel, String tab) throws Exception {
		AppHost.clickText(channel.getWindow().getDecorView(), tab);
		AppHost.waitFor(() -> channel.findViewById(R.id.wait_loading).getVisibility() != View.VISIBLE);
		ListView list = (ListView) channel.findViewById(R.id.gardatra_channell_epg_list);
		// A ListView under Robolectric does not lay out rows by itself; populateItems creates them
		// so getChildAt can return them.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void theStartPageShowsTodayAndWhatIsOnAndOpensIt() throws Exception {
		// The expected programme comes from the same API the page uses, so the check does not
		// hard-code stub data.
		ProgramContent now = GardatraApi.getPlayingNow("", 1, "", "").getData().get(0);
		Activity channel = open();
		Calendar today = Calendar.getInstance();
		Calendar fourth = Calendar.getInstance();
		// Today plus three days is shown as month-dash-day; Calendar.MONTH counts from zero, hence
		// the +1 in both date labels.
		fourth.add(Calendar.DATE, 3);
		List<String> texts = texts(channel);
		assertTrue(texts.toString(), texts.containsAll(List.of("星河影视", now.getProgram_name(),
				(today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DATE) + "日", new LunarCalendar(today).getChineseDate(),
				(fourth.get(Calendar.MONTH) + 1) + "-" + fourth.get(Calendar.DATE))));

		// The now-playing block opens the programme's page by its id, and the live icon then
		// starts the channel in live mode.
		channel.findViewById(R.id.gardatra_channel_detail_top_playing_root).performClick();
		assertEquals(now.getProgram_id(), shadowOf(channel).getNextStartedActivity().getStringExtra("id"));
		channel.findViewById(R.id.channel_live_icon).performClick();
		Intent live = shadowOf(channel).getNextStartedActivity();
		assertEquals("ch01", live.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
		assertEquals("INTENT_TYPE_LIVE", live.getStringExtra("INTENT_VEDIO_TYPE_KEY"));
	}

	@Test
	public void afterPostingOnWhatIsOnTheViewersAreShownInstead() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		// Another user reports watching the channel and the signed-in user comments on it live;
		// the page then hides the now-playing block and shows viewer avatars, with only the other
		// watcher listed.
		GardatraApi.reportWatching("1002", "token-1002", "channel", "ch01", "on_phone");
		ApiClient.addLiveComment("1001", "token-1001", "正在看", "ch01");
		Activity channel = open();
		assertEquals(View.GONE, channel.findViewById(R.id.gardatra_channel_detail_top_playing_root).getVisibility());
		assertEquals(View.VISIBLE, channel.findViewById(R.id.gardatra_channel_avatar_root).getVisibility());
		ViewGroup avatars = (ViewGroup) channel.findViewById(R.id.gardatra_channel_avatar_scrolllayout);
		assertEquals(1, avatars.getChildCount());
		assertEquals("小红", ((ViewersData) avatars.getChildAt(0).findViewById(R.id.gardatra_viewer_image).getTag()).getNickname());
	}

	@Test
	public void anotherDayListsItsProgrammesWhichOpenTheirPages() throws Exception {
		Activity channel = open();
		ListView list = day(channel, "后天");
		assertTrue(texts(channel).containsAll(List.of("00:00", "雨夜列车", "07:00", "青石巷")));
		// the rows follow the spacer and the earlier-programmes row
		list.performItemClick(list.getChildAt(3), 3, 0);
		assertEquals("p201", shadowOf(channel).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void aDayLeftWhileItLoadsLeavesNoSpinnerOverToday() throws Exception {
		Activity channel = open();
		// Switching to tomorrow and straight back to today before the load ends; the list must end
		// visible, not hidden behind a spinner left by the abandoned load.
		AppHost.clickText(channel.getWindow().getDecorView(), "明天");
		AppHost.clickText(channel.getWindow().getDecorView(), "今天");
		AppHost.waitFor(() -> channel.findViewById(R.id.wait_loading).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, channel.findViewById(R.id.gardatra_channell_epg_list).getVisibility());
	}

	@Test
	public void aReminderIsBookedAndCancelledOnADay() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final Activity channel = open();
		final ListView list = day(channel, "明天");
		// Row 2 is the first programme row; its booking control opens a dialog of reminder times,
		// and dialog_ordr_30 books the 30-minute reminder.
		list.getChildAt(2).findViewById(R.id.gardatra_channel_detail_order_state_root).performClick();
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		times.findViewById(R.id.dialog_ordr_30).performClick();
		AppHost.waitFor(() -> StubServer.state().row("orders", "user_id", "1001", "remind", "30") != null);
		// The server row appears before the UI settles; waiting for the row's progress bar to hide
		// makes the next click see the booked state and offer cancelling.
		AppHost.waitFor(() -> list.getChildAt(2).findViewById(R.id.gardatra_channel_detail_order_progressbar).getVisibility() != View.VISIBLE);

		list.getChildAt(2).findViewById(R.id.gardatra_channel_detail_order_state_root).performClick();
		// Confirming the dialog cancels, so the user's orders must end empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> StubServer.state().rows("orders", "user_id", "1001").isEmpty());
	}

	@Test
	public void theChannelIsMadeAFavouriteWithItsNameAndRemoved() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		Activity channel = open();
		channel.findViewById(R.id.gardatra_second_detail_channel_rightbutton).performClick();
		AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) set.findViewById(R.id.gardatra_set_channel_favorite_name);
		// The dialog opens with the channel's name filled in.
		assertEquals("星河影视", name.getText().toString());
		// an empty name is refused
		name.setText("");
		set.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Toasts arrive asynchronously, so the test waits for this one instead of asserting at
		// once.
		AppHost.waitFor(() -> "频道备注名不能为空".equals(ShadowToast.getTextOfLatestToast()));
		name.setText("电影台");
		((EditText) set.findViewById(R.id.gardatra_set_channel_favorite_num)).setText("8");
		set.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The stored favourite must carry both the number and the name typed in.
		AppHost.waitFor(() -> StubServer.state().row("channel_favors", "user_id", "1001", "channel_id", "ch01",
				"channel_setid", "8", "channel_setname", "电影台") != null);

		// The second click must find the first dialog closed; it then offers removing the
		// favourite.
		AppHost.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		channel.findViewById(R.id.gardatra_second_detail_channel_rightbutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gardatra_remove_channel_favorite_btn).performClick();
		AppHost.waitFor(() -> StubServer.state().rows("channel_favors", "user_id", "1001").isEmpty());
	}

	@Test
	public void signedOutBookingAndTheFavouriteOpenTheLoginScreen() throws Exception {
		// Signed out, both the booking control and the favourite button start the login screen,
		// and no dialog is shown.
		Activity channel = open();
		ListView list = day(channel, "明天");
		list.getChildAt(2).findViewById(R.id.gardatra_channel_detail_order_state_root).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
		channel.findViewById(R.id.gardatra_second_detail_channel_rightbutton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
