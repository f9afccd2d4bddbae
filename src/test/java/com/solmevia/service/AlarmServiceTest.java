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

import com.gardatra.activity.HomepageMovieActivity;
import com.gardatra.activity.MessageBoxActivity;
import com.gardatra.activity.P2PActivity;
import com.gardatra.base.SettingsStore;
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
	private UserProfile me;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		me = AppHost.login("xiaoming@example.com", "pass123");
		IkanUtils.isAppInForeground = true;
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Starts the service and runs the app's clock until it has posted this many notifications. */
	private static List<Notification> runService(int count) throws Exception {
		Robolectric.buildService(AlarmService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return posted(count);
	}

	private static List<Notification> posted(int count) throws Exception {
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor(() -> shadowOf(manager).getAllNotifications().size() >= count);
		return shadowOf(manager).getAllNotifications();
	}

	private static Notification withTitle(List<Notification> notifications, String title) {
		for (Notification notification : notifications) {
			if (shadowOf(notification).getContentTitle().toString().equals(title)) {
				return notification;
			}
		}
		throw new AssertionError("no notification " + title);
	}

	/** Taps the notification: AlarmInitActivity starts with its intent. */
	private static Activity open(Notification notification) {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		return Robolectric.buildActivity(AlarmInitActivity.class, intent).setup().get();
	}

	@Test
	public void aPollPostsTheNewNoticesAndAChatOpensItsConversation() throws Exception {
		GardatraApi.addDialog("1002", "token-1002", "", "今晚一起看吗", "1001", false, false, false, false);
		List<Notification> posted = runService(2);
		ShadowNotification chat = shadowOf(withTitle(posted, "小红"));
		assertEquals("今晚一起看吗", chat.getContentText().toString());
		assertEquals("新版节目单上线了", shadowOf(withTitle(posted, "慢慢看提示")).getContentText().toString());

		Activity trampoline = open(withTitle(posted, "小红"));
		Intent conversation = shadowOf(trampoline).getNextStartedActivity();
		assertEquals(P2PActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals("1002", conversation.getStringExtra("LOGIN_USERID_KEY"));
		assertTrue(trampoline.isFinishing());
		State server = StubServer.state();
		AppHost.waitFor(() -> server.row("notices", "type", "chat_dialog").getJSONArray("read_by").contains("1001"));
	}

	@Test
	public void inTheBackgroundFollowsAreSummedUpAndOpenTheMessageBox() throws Exception {
		IkanApi.markNoticeRead("6002", me.getId(), me.getToken());
		SettingsStore.setAttentionMe(true);
		SettingsStore.setNotifyStartHour(0);
		SettingsStore.setNotifyStartMinute(0);
		SettingsStore.setNotifyEndHour(23);
		SettingsStore.setNotifyEndMinute(59);
		IkanUtils.isAppInForeground = false;
		List<Notification> posted = runService(1);
		assertEquals("关注:1", shadowOf(withTitle(posted, "慢慢看提示")).getContentText().toString().trim());

		Activity trampoline = open(withTitle(posted, "慢慢看提示"));
		assertEquals(MessageBoxActivity.class.getName(),
				shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anOrderIsRemindedItsMinutesBeforeTheStart() throws Exception {
		long start = System.currentTimeMillis() + 3 * 60000;
		JSONObject play = new JSONObject();
		play.put("id", "ch01-soon");
		play.put("channel_id", "ch01");
		play.put("channel_name", "一台");
		play.put("program_id", "p201");
		play.put("program_name", "青石巷");
		play.put("play_date", State.date(start, "yyyy-MM-dd"));
		play.put("start_time", State.date(start, "HH:mm"));
		play.put("end_time", State.date(start + 3600000, "HH:mm"));
		play.put("start_ms", start);
		play.put("end_ms", start + 3600000);
		StubServer.state().add("plays", play);
		GardatraApi.placeOrder("ch01-soon", me.getId(), me.getToken(), "5", false);
		IkanApi.markNoticeRead("6002", me.getId(), me.getToken());

		Robolectric.buildService(AlarmService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		AppHost.waitFor(() -> AlarmService.getAlarmCount() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		List<Notification> posted = posted(1);
		assertEquals("青石巷 5分钟后即将开始", shadowOf(withTitle(posted, "慢慢看提示")).getContentText().toString());
	}

	@Test
	public void afterTheUserQuitANotificationStartsTheAppAgainBehindTheLogo() throws Exception {
		List<Notification> posted = runService(1);
		RuntimeEnvironment.getApplication().getSharedPreferences("current", 0).edit().putBoolean("QUIT", true).commit();
		IkanUtils.isAppInForeground = false;

		Activity home = AppHost.follow(open(withTitle(posted, "慢慢看提示")));
		assertTrue(home instanceof HomepageMovieActivity);
		assertTrue(IkanUtils.isAppInForeground);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
	}
}
