package com.solmevia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gardatra.activity.CacheManagerActivity;
import com.gardatra.activity.HomepageMovieActivity;
import com.gardatra.activity.LiveRoomActivity;
import com.gardatra.activity.MessageBoxActivity;
import com.gardatra.activity.P2PActivity;
import com.gardatra.activity.ProgramDetailActivityNew;
import com.gardatra.activity.TopicProgramCommentReplyActivity;
import com.gardatra.base.SettingsStore;
import com.gardatra.download.OfflineDownloadManager;
import com.gardatra.net.GardatraApi;
import com.solmevia.api.IkanApi;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.AlarmInitActivity;
import com.solmevia.ui.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import java.time.Duration;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import stub.server.State;
import stub.server.StubServer;

/**
 * The alarm service: it polls the user's notices and posts them, reminds the user's orders, and
 * each notification opens its screen through AlarmInitActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	/**
	 * The signed-in profile; its id and token authorize the calls that mark notices read and place
	 * orders.
	 */
	private UserProfile me;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		me = AppHost.login("xiaoming@example.com", "pass123");
		// Tests start with the app in the foreground; the background tests clear this flag so the
		// service sums follows up into one notice.
		IkanUtils.isAppInForeground = true;
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Starts the service and runs the app's clock until it has posted this many notifications. */
	private static List<Notification> runService(int count) throws Exception {
		Robolectric.buildService(AlarmService.class).create();
		// Advancing the looper clock lets the timers the service set in create fire; replies from
		// the stub server that arrive later are picked up by the wait in posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return posted(count);
	}

	private static List<Notification> posted(int count) throws Exception {
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The wait is for at least count, not exactly count, so the list returned may hold more;
		// after 20 s it fails with an AssertionError.
		AppHost.waitFor(() -> shadowOf(manager).getAllNotifications().size() >= count);
		return shadowOf(manager).getAllNotifications();
	}

	private static Notification withTitle(List<Notification> notifications, String title) {
		for (Notification notification : notifications) {
			// The title has to match exactly, and the first match in the list wins.
			if (shadowOf(notification).getContentTitle().toString().equals(title)) {
				return notification;
			}
		}
		// An AssertionError makes a missing notification a test failure instead of a null pointer
		// further on.
		throw new AssertionError("no notification " + title);
	}

	/**
	 * Taps the notification while the app runs: AlarmInitActivity starts with its intent, routes
	 * and finishes in onCreate, so it never shows.
	 */
	private static Activity open(Intent intent) {
		return Robolectric.buildActivity(AlarmInitActivity.class, intent).create().get();
	}

	private static Intent intentOf(Notification notification) {
		// This is the intent the system would deliver on a tap, so passing it to open replays the
		// user's tap.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void aPollPostsTheNewNoticesAndAChatOpensItsConversation() throws Exception {
		// A chat from 1002 to 1001; together with the notice the stub server already holds, the
		// poll brings two notifications, hence runService(2).
		GardatraApi.addDialog("1002", "token-1002", "", "今晚一起看吗", "1001", false, false, false, false);
		List<Notification> posted = runService(2);
		ShadowNotification chat = shadowOf(withTitle(posted, "小红"));
		assertEquals("今晚一起看吗", chat.getContentText().toString());
		assertEquals("新版节目单上线了", shadowOf(withTitle(posted, "慢慢看提示")).getContentText().toString());

		Activity trampoline = open(intentOf(withTitle(posted, "小红")));
		Intent conversation = shadowOf(trampoline).getNextStartedActivity();
		assertEquals(P2PActivity.class.getName(), conversation.getComponent().getClassName());
		// The chat opens the conversation with its sender, so the extra must carry the other
		// user's id, 1002.
		assertEquals("1002", conversation.getStringExtra("LOGIN_USERID_KEY"));
		assertTrue(trampoline.isFinishing());
		State server = StubServer.state();
		// Marking the notice read is a request to the server that can land after the tap, so the
		// wait polls the chat notice's row until read_by lists 1001.
		AppHost.waitFor(() -> server.row("notices", "type", "chat_dialog").getJSONArray("read_by").contains("1001"));
	}

	private static void followsNotifiedAllDayInTheBackground() {
		// Attention-me on and a window from 00:00 to 23:59, so any time the test runs falls inside
		// the notify hours.
		SettingsStore.setAttentionMe(true);
		SettingsStore.setNotifyStartHour(0);
		SettingsStore.setNotifyStartMinute(0);
		SettingsStore.setNotifyEndHour(23);
		SettingsStore.setNotifyEndMinute(59);
		IkanUtils.isAppInForeground = false;
	}

	@Test
	public void inTheBackgroundFollowsAreSummedUpAndOpenTheMessageBox() throws Exception {
		// Once notice 6002 is marked read, only the follow is left, so a single notification is
		// expected.
		IkanApi.markNoticeRead("6002", me.getId(), me.getToken());
		followsNotifiedAllDayInTheBackground();
		List<Notification> posted = runService(1);
		assertEquals("关注:1", shadowOf(withTitle(posted, "慢慢看提示")).getContentText().toString().trim());

		Activity trampoline = open(intentOf(withTitle(posted, "慢慢看提示")));
		assertEquals(MessageBoxActivity.class.getName(),
				shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inTheBackgroundFollowsAreSummedUpAlsoWhenTheLastNoticeIsAnother() throws Exception {
		// the poll brings the follow 6001 and after it the older global notice 6002
		followsNotifiedAllDayInTheBackground();
		String texts = "";
		for (Notification notification : runService(2)) {
			// Each text ends with ";" so that "关注:1;" matches a whole text and not, say, "关注:10".
			texts += shadowOf(notification).getContentText().toString().trim() + ";";
		}
		assertTrue(texts, texts.contains("关注:1;"));
	}

	@Test
	public void anOrderIsRemindedItsMinutesBeforeTheStart() throws Exception {
		// Three minutes ahead is under the five-minute lead asked for, so the service's first
		// check already finds the order due.
		long start = System.currentTimeMillis() + 3 * 60000;
		JSONObject play = new JSONObject();
		play.put("id", "ch01-soon");
		play.put("channel_id", "ch01");
		play.put("channel_name", "一台");
		play.put("program_id", "p201");
		play.put("program_name", "青石巷");
		// Date, start and end are formatted from the same instants as start_ms and end_ms, so
		// every field of the play agrees.
		play.put("play_date", State.date(start, "yyyy-MM-dd"));
		play.put("start_time", State.date(start, "HH:mm"));
		play.put("end_time", State.date(start + 3600000, "HH:mm"));
		play.put("start_ms", start);
		play.put("end_ms", start + 3600000);
		StubServer.state().add("plays", play);
		GardatraApi.placeOrder("ch01-soon", me.getId(), me.getToken(), "5", false);
		IkanApi.markNoticeRead("6002", me.getId(), me.getToken());

		// Minute counts taken before and after the run bound the minutes the service could have
		// computed. For example, with start at minute 1003 and before at 1000 the text says 3; if
		// the clock turned to 1001 during the run it says 2.
		long before = System.currentTimeMillis() / 60000;
		Robolectric.buildService(AlarmService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The service first registers the order's alarm; the extra looper time after that lets the
		// alarm fire and post its reminder.
		AppHost.waitFor(() -> AlarmService.getAlarmCount() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		List<Notification> posted = posted(1);
		long after = System.currentTimeMillis() / 60000;
		// it names the minutes left at the check, not the 5 asked for: 3, one less if a minute turned meanwhile
		String reminder = shadowOf(withTitle(posted, "慢慢看提示")).getContentText().toString();
		assertTrue(reminder, reminder.equals("青石巷 " + (start / 60000 - before) + "分钟后即将开始")
				|| reminder.equals("青石巷 " + (start / 60000 - after) + "分钟后即将开始"));
		// tapped, it opens the live room of the order's channel
		Intent room = shadowOf(open(intentOf(withTitle(posted, "慢慢看提示")))).getNextStartedActivity();
		assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
		// The order's channel id, ch01, is what the live room receives.
		assertEquals("ch01", room.getStringExtra("INTENT_VIDEO_ID_KEY"));
	}

	@Test
	public void afterTheUserQuitANotificationStartsTheAppAgainBehindTheLogo() throws Exception {
		List<Notification> posted = runService(1);
		// The QUIT preference and the background flag put the app in the state after the user
		// quit, so the tap has to start the app again.
		RuntimeEnvironment.getApplication().getSharedPreferences("current", 0).edit().putBoolean("QUIT", true).commit();
		IkanUtils.isAppInForeground = false;

		// setup runs the trampoline's whole lifecycle, and follow builds whatever screen it
		// started; the assertions below show the chain ends at the home screen, the app is back in
		// the foreground and AlarmService was started.
		Activity home = AppHost.follow(Robolectric.buildActivity(AlarmInitActivity.class,
				intentOf(withTitle(posted, "慢慢看提示"))).setup().get());
		assertTrue(home instanceof HomepageMovieActivity);
		assertTrue(IkanUtils.isAppInForeground);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void eachKindOfNotificationOpensItsScreenAndMarksItsNoticeRead() throws Exception {
		// action, the extra that AlarmService gives it, and what the screen opened gets
		String[][] kinds = { { "Collection", "id", "p201", ProgramDetailActivityNew.class.getName(), "id" },
				{ "ORDER_MATCH", "id", "m01", LiveRoomActivity.class.getName(), "INTENT_VIDEO_ID_KEY" },
				{ "LIVEROOM_INVITE", "INTENT_ROOM_ID_KEY", "r01", LiveRoomActivity.class.getName(), "INTENT_ROOM_ID_KEY" },
				{ "CHECK", "INTENT_TOPIC_ITEM_ID_KEY", "rv01", TopicProgramCommentReplyActivity.class.getName(),
						"INTENT_TOPIC_ITEM_ID_KEY" } };
		for (String[] kind : kinds) {
			// The intents are built by hand, each carrying notice 6001, so every tap also sends a
			// mark-read for the same notice.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmInitActivity.class).setAction(kind[0])
					.putExtra(kind[1], kind[2]).putExtra("playname", "青石巷").putExtra("INTENT_NOTICE_ID_KEY", "6001");
			Activity trampoline = open(intent);
			Intent opened = shadowOf(trampoline).getNextStartedActivity();
			// The action is used as the message, so a failure names the kind that went wrong.
			assertEquals(kind[0], kind[3], opened.getComponent().getClassName());
			assertEquals(kind[0], kind[2], opened.getStringExtra(kind[4]));
		}
		State server = StubServer.state();
		// After all four taps the notice row must list 1001 in read_by.
		AppHost.waitFor(() -> server.row("notices", "_id", "6001").getJSONArray("read_by").contains("1001"));

		// CACHE_SUCCESS carries no extras; it must open the cache manager with the download-finish
		// action.
		Intent done = new Intent(RuntimeEnvironment.getApplication(), AlarmInitActivity.class).setAction("CACHE_SUCCESS");
		Intent cache = shadowOf(open(done)).getNextStartedActivity();
		assertEquals(CacheManagerActivity.class.getName(), cache.getComponent().getClassName());
		assertEquals("ACTION_DOWNLOAD_FINISH", cache.getAction());
	}

	@Test
	public void aDownloadNoticeCachesTheVideosOfItsPlan() throws Exception {
		IkanApi.markNoticeRead("6002", me.getId(), me.getToken());
		// what the server sends when it pushes a plan: here the episodes of 海风吹过的夏天 (p202)
		JSONObject push = new JSONObject();
		push.put("_id", "6099");
		push.put("type", "download");
		// other_info names the program whose episodes are queued; the tasks i2021 and i2022 are
		// the ones the wait expects.
		push.put("other_info", "p202");
		push.put("to_user_id", "1001");
		push.put("created_microtime", "1000000000000099");
		StubServer.state().add("notices", push);
		Robolectric.buildService(AlarmService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		OfflineDownloadManager downloads = OfflineDownloadManager.getInstance();
		try {
			AppHost.waitFor(() -> downloads.getTask("i2021") != null && downloads.getTask("i2022") != null);
		} finally {
			// Clearing the manager from getInstance in finally stops these tasks from carrying
			// into later tests, even when the wait fails.
			downloads.removeAll();
		}
	}
}
