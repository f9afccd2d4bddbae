/*
 * Runs as a started Android service that keeps polling the server for notices and checks the
 * user's program orders, turning both into status-bar notifications. Messages on a main-thread
 * Handler start a PollTask. Its background step fetches notices into the shared messageBox field,
 * and its main-thread step routes each notice by type string to a show method, updates stored
 * counters and the tab badge, then reposts its own message. A separate order check reloads the
 * static pendingAlarms list and restarts a once-a-minute Runnable. That Runnable asks findDueAlarm
 * for an order inside its reminder window and passes it to showOrderReminder through the
 * currentAlarm field. The handler, notification manager and order list are static so static
 * helpers can schedule polls, edit orders and post or cancel download notifications; onCreate sets
 * the handler and manager.
 */
package com.solmevia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.database.UserProfile;
import com.solmevia.file.AlarmEntry;
import com.solmevia.file.MessageBoxItemContent;
import com.solmevia.file.MessageBoxResult;
import com.solmevia.ui.AlarmInitActivity;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.activity.HomepageTabActivity;
import com.gardatra.base.AppHelper;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.CachePlanContent;
import com.gardatra.content.ItemContent;
import com.gardatra.download.OfflineDownloadManager;
import com.gardatra.net.GardatraApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 轮询新消息并提醒预约节目的服务
 */
public class AlarmService extends Service {
	/**
	 * Notifications posted under one of these fixed ids replace each other: global pushes, friend
	 * check-ins, the mention/invite/follow summary and download progress each show at most one
	 * entry.
	 */
	public static final int GLOBAL_NOTIFICATION_ID = 6527;
	public static final int BOX_NOTIFICATION_ID = 7527;
	public static final int MSG_NOTIFICATION_ID = 8527;
	public static final int DOWNLOAD_NOTIFICATION_ID = 9527;

	/**
	 * Static so the static download and cancel helpers can post without a service instance;
	 * onCreate sets it, and most show methods fetch it again before use.
	 */
	private static NotificationManager notificationManager;

	/**
	 * In milliseconds: 30 s and 2 min are the repeat intervals of foreground and background polls,
	 * and 10 min is the minimum gap between fetches made with no user logged in.
	 */
	private static final long FIRST_POLL_DELAY = 30000;
	private static final long SECOND_POLL_DELAY = 120000;
	private static final long REFRESH_INTERVAL = 600000;
	/**
	 * Handler message codes; the two poll codes also tell PollTask which interval to repost itself
	 * with.
	 */
	private static final int MSG_POLL_SHORT = 0;
	private static final int MSG_POLL_LONG = 1;
	private static final int MSG_ORDER_CHECK = 2;

	// 预约的列表
	private static List<AlarmEntry> pendingAlarms = new ArrayList<AlarmEntry>();
	/**
	 * Set by orderRefresher from findDueAlarm and read by showOrderReminder, which needs it
	 * non-null.
	 */
	private AlarmEntry currentAlarm = null;
	/**
	 * Minutes until the order starts, written by findDueAlarm when it returns an order and used in
	 * the reminder text.
	 */
	private long currentAlarmMinutesLeft = 0;

	/**
	 * Static so schedulePoll and cancelPolls, which are static, can reach it; it stays null until
	 * createHandler runs, and both methods then do nothing.
	 */
	private static Handler handler = null;
	/**
	 * Filled by PollTask.doInBackground and consumed and cleared by onPostExecute on the main
	 * thread.
	 */
	private MessageBoxResult messageBox = null;
	private PollTask pollTask = null;
	private OrderCheckTask orderTask = null;

	/**
	 * Static, so it survives across poll tasks; both logged-in and logged-out fetches update it,
	 * and it gates logged-out fetches to one per REFRESH_INTERVAL.
	 */
	private static long lastFetchTime = 0;

	/**
	 * Working totals for one poll: seeded from SettingsStore and raised per matching notice, so
	 * the later comparison can detect growth.
	 */
	int reviewCount = 0;
	int inviteCount = 0;
	int followCount = 0;

	/**
	 * Reset to true at the start of each poll; the first chat, live-room, check-in or summary
	 * notification in that poll gets sound and lights, and later ones are silent.
	 */
	boolean firstNotify = true;

	/**
	 * Returning null means clients cannot bind; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The handler must exist before schedulePoll, because schedulePoll does nothing while the
	 * handler is null. The order check is removed before it is queued, so only one check is ever
	 * pending.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		createHandler();
		schedulePoll();
		handler.removeMessages(MSG_ORDER_CHECK);
		handler.sendEmptyMessageDelayed(MSG_ORDER_CHECK, FIRST_POLL_DELAY);// 30s后检查预约
		Log.i("AlarmService", "service onCreate");
	}

	/**
	 * Stops both poll kinds and the minute order timer, and clears every notification this app
	 * posted.
	 */
	@Override
	public void onDestroy() {
		if (notificationManager != null)
			notificationManager.cancelAll();
		cancelPolls();
		if (handler != null) {
			handler.removeMessages(MSG_ORDER_CHECK);
			handler.removeCallbacks(orderRefresher);
		}
	}


	/**
	 * Appends a fresh entry carrying only id, event id, label, start date, start time and event
	 * name. Unlike removeAlarm, it does not take the class lock.
	 */
	public static void addAlarm(AlarmEntry alarm) {
		if (alarm != null) {
			AlarmEntry newAlarm = new AlarmEntry();
			newAlarm.setId(alarm.getId());
			newAlarm.setEventId(alarm.getEventId());
			newAlarm.setLabel(alarm.getLabel());
			newAlarm.setStartDate(alarm.getStartDate());
			newAlarm.setStartTime(alarm.getStartTime());
			newAlarm.setEventName(alarm.getEventName());
			pendingAlarms.add(newAlarm);
		}
	}

	/**
	 * Removes only the first entry whose id matches; a missing id leaves the list unchanged.
	 */
	public static synchronized void removeAlarm(String alarmId) {
		if (pendingAlarms.size() == 0) {
			return;
		}
		AlarmEntry alarm = new AlarmEntry();
		for (int i = 0; i < pendingAlarms.size(); i++) {
			if (pendingAlarms.get(i).getId().equals(alarmId)) {
				pendingAlarms.remove(i);
				break;
			}
		}
	}

	public static void clearAlarms() {
		if (pendingAlarms.size() != 0)
			pendingAlarms.clear();
	}

	/**
	 * A one-element list whose only id is empty counts as zero, the same test findDueAlarm and
	 * OrderCheckTask use for "no orders".
	 */
	public static int getAlarmCount() {
		if (pendingAlarms == null || pendingAlarms.size() == 0) {
			return 0;
		}
		if (pendingAlarms.size() == 1) {
			if (pendingAlarms.get(0).getId().equals("")) {
				return 0;
			}
		}
		return pendingAlarms.size();
	}

	/**
	 * Runs on every start request after onCreate. It reschedules polling from now and pushes the
	 * order check back to 30 s, dropping any check already queued.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		schedulePoll();
		handler.removeMessages(MSG_ORDER_CHECK);
		handler.sendEmptyMessageDelayed(MSG_ORDER_CHECK, FIRST_POLL_DELAY);// 30s后检查预约
		super.onStart(intent, startId);

		Log.i("AlarmService", "service onStart");
	}

	/**
	 * Reloads orders off the main thread, then restarts the minute reminder timer on the main
	 * thread.
	 */
	private class OrderCheckTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * When the reloaded list has no real orders, the whole "notified" store is wiped, so
		 * events reminded earlier can be reminded again once they reappear.
		 */
		protected Boolean doInBackground(Void... params) {

			loadOrders();

			if (pendingAlarms.size() == 0
					|| (pendingAlarms.size() == 1 && pendingAlarms.get(0).getId()
							.equals(""))) {
				SharedPreferences keyValues = AlarmService.this
						.getSharedPreferences("notified", MODE_PRIVATE);
				SharedPreferences.Editor keyValuesEditor = keyValues.edit();
				keyValuesEditor.clear();
				keyValuesEditor.commit();
			}

			return true;
		}

		/**
		 * Each order check restarts the timer. Removing the pending run first keeps a single timer
		 * chain, so repeated starts do not make the check run several times a minute.
		 */
		protected void onPostExecute(Boolean result) {
			if (handler != null) {
				handler.removeCallbacks(orderRefresher);//清除未执行的预约检查
				handler.postDelayed(orderRefresher, 1000 * 10);//10s后开启定时器 每分钟执行一次
			}
		}
	}

	// Order check timer
	private Runnable orderRefresher = new Runnable() {
		// The scan takes the class lock that loadOrders uses for its list swap, so the list cannot
		// be replaced during the scan. The reminder itself is built outside the lock.
		public void run() {
			currentAlarm = null;
			synchronized (AlarmService.class) {
				currentAlarm = findDueAlarm();//查找需要提醒的预约
			}

			if (currentAlarm != null) {
				showOrderReminder();
			}
			// Reposts unconditionally; the chain ends only when onDestroy removes this callback.
			handler.postDelayed(orderRefresher, 1000 * 60);//定时器 每分钟执行一次
		}
	};

	// 遍历预约列表，返回第一个需要提醒的预约
	public AlarmEntry findDueAlarm() {
		// 反馈没有预约信息
		if (pendingAlarms.size() == 0
				|| (pendingAlarms.size() == 1 && pendingAlarms.get(0).getId()
						.equals(""))) {
			return null;
		}

		// Holds one int flag per event id; 1 means the reminder for that event was already shown.
		SharedPreferences keyValues = getSharedPreferences("notified",
				MODE_PRIVATE);

		String today = "";

		AlarmEntry currentAlarm = new AlarmEntry();

		SimpleDateFormat yyyyMMdd_HHmm = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Date currentDatetime = null;

		// Formatting and re-parsing the current time drops the seconds, so the difference below is
		// whole minutes; for example 20:15:42 becomes 20:15.
		try {
			today = yyyyMMdd_HHmm.format(new Date());
			currentDatetime = yyyyMMdd_HHmm.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 遍历所有预约
		for (int alarmIndex = 0; alarmIndex < pendingAlarms.size(); alarmIndex++) {
			currentAlarm = pendingAlarms.get(alarmIndex);
			if (currentAlarm.getId().equals("")) {
				continue;
			}

			Date alarmDate = null;

			try {
				// An order whose date or time does not parse leaves alarmDate null and is skipped.
				alarmDate = yyyyMMdd_HHmm.parse(currentAlarm.getStartDate() + " "
						+ currentAlarm.getStartTime());// 开始时间点
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			if (alarmDate != null && currentDatetime != null) {
				// Integer division of the millisecond gap; start 20:30 with now 20:15 gives 15,
				// and an order that has already started gives a negative value and never matches.
				long passed = (alarmDate.getTime() - currentDatetime.getTime()) / 60000;//每条预约的时间点 与 当前时间 的差（分钟数）

				Log.i("AlarmService", "预约节目" + alarmIndex + "  " +currentAlarm.getEventName()+ "还有" +passed+ "分钟开始");
				// Stays 0 when the remind minutes do not parse as a long, so such an order fires
				// only in its start minute, where passed is 0.
				Long notificationTime = (long) 0;

				try {
					notificationTime = Long.parseLong(currentAlarm.getRemindMinutes());//提前提醒的分钟数
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// 如果在预约的time轴上 有 设置提醒且未提醒过
				if (passed <= notificationTime && passed >= 0 && keyValues.getInt(currentAlarm.getEventId(), 0) == 0) {
					// 把这个预约返回，并塞入keyValues防止反复读取。
					pendingAlarms.remove(alarmIndex);

					// Written before returning, so later timer runs skip this event even though
					// its entry is already gone from the list.
					SharedPreferences.Editor keyValuesEditor = keyValues.edit();
					keyValuesEditor.putInt(currentAlarm.getEventId(), 1);
					keyValuesEditor.commit();

					// For example, 15 here produces "15分钟后即将开始" in the reminder.
					currentAlarmMinutesLeft = passed;
					return currentAlarm;
				}
			}
		}

		// 找不到合适的预约，返回空
		return null;
	}

	/**
	 * Static and synchronous, with network access, so it is called from OrderCheckTask's
	 * background thread.
	 */
	public static void loadOrders()
	{
		// The cached user's id wins when non-empty; otherwise the id saved in session preferences
		// is used.
		UserProfile user = AppCache.getCurrentUser();
		String userId;

		if (user != null && !user.getId().equals("")) {
			userId = user.getId();
		} else {
			userId = UserSessionPrefs.getUserId(IKanApplication.appContext);
		}

		List<AlarmEntry> loaded = null;
		// With no user id, no fetch happens and the list ends up cleared.
		if (!userId.equals("")) {
			String testOrderUrl = "http://tv-service.example/api/services2/rest/order/myOrders?&user_id="
					+ userId;
			loaded = IkanApi.loadPagedItems(testOrderUrl, 7, true);
		}

		// The fetch above runs outside the lock, so scans and removals wait only for the swap.
		synchronized (AlarmService.class) {
			clearAlarms();//让公用的预约列表为空
			if (!userId.equals("")) {
				pendingAlarms = loaded;
			}
		}
	}

	/**
	 * Only queued poll messages are removed; a PollTask already running still reposts itself when
	 * it finishes.
	 */
	public static void cancelPolls() {
		if (handler != null) {
			handler.removeMessages(MSG_POLL_SHORT);
			handler.removeMessages(MSG_POLL_LONG);
		}
	}

	public static void schedulePoll() {
		if (handler != null) {
			cancelPolls();

			// Both branches make the first poll wait 10 s (30000/3 and 120000/12). The kinds
			// differ in the repeat interval: PollTask reposts every 30 s for short polls and every
			// 2 min for long ones.
			if (IkanUtils.isAppInForeground) {
				handler.sendEmptyMessageDelayed(MSG_POLL_SHORT,
						FIRST_POLL_DELAY / 3);

			} else {
				// Poll in the background less often
				handler.sendEmptyMessageDelayed(MSG_POLL_LONG,
						SECOND_POLL_DELAY / 12);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the calling thread's looper. Called from onCreate, that is
	 * the main thread, where AsyncTask.execute must be called.
	 */
	public void createHandler() {
		handler = new Handler() {

			public void handleMessage(Message msg) {
				// Runs before every message, whichever kind it is.
				OfflineDownloadManager.init();

				if (msg.what == MSG_POLL_SHORT) {
					pollTask = new PollTask(MSG_POLL_SHORT, FIRST_POLL_DELAY);
					pollTask.execute();

				} else if (msg.what == MSG_POLL_LONG) {
					pollTask = new PollTask(MSG_POLL_LONG, SECOND_POLL_DELAY);
					pollTask.execute();
				} else if (msg.what == MSG_ORDER_CHECK) {
					orderTask = new OrderCheckTask();
					orderTask.execute();
				}

				super.handleMessage(msg);
			}

		};
	}

	private class PollTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Repost delay and message code given by handleMessage, reused in onPostExecute to
		 * continue the same poll kind.
		 */
		long intervalMs;
		int pollWhat;

		PollTask(int what, long interval) {
			intervalMs = interval;
			pollWhat = what;
		}

		@Override
		protected void onPreExecute() {

			firstNotify = true;
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... params) {
			Log.i("AlarmService", "service doInBackground");
			UserProfile user = AppCache.getCurrentUser();
			String userId = "";
			String userToken = "";

			// A cached user counts only when both id and token are non-empty; otherwise both come
			// from session preferences.
			if (user != null && !user.getId().equals("")
					&& !user.getToken().equals("")) {
				userId = user.getId();
				userToken = user.getToken();
			} else {
				userId = UserSessionPrefs.getUserId(IKanApplication.appContext);
				userToken = UserSessionPrefs
						.getToken(IKanApplication.appContext);
			}

			if (!userId.equals("") && !userToken.equals("")) {// 当前有用户登录

				// Foreground polls fetch at any hour; background polls fetch only inside the
				// configured notify window.
				if (pollWhat == MSG_POLL_SHORT || isWithinActiveHours()) {// 前台轮询 || 当前时间段可以提醒
					String types = buildNotifyTypes(userId);
					if (types != null && !types.equals("")) {
						// Taken before the fetch, so a logged-out poll right after a logged-in
						// fetch still waits the full 10 min.
						lastFetchTime = System.currentTimeMillis();
						messageBox = IkanApi.loadNoticeList(userId, userToken,
								UserSessionPrefs.getLastMsgTime(IKanApplication.appContext),
								true, types, true, false);
					}
				}
			} else if (isWithinActiveHours()) {// 当前没有用户登录

				long currentTime = System.currentTimeMillis();

				// For example, a fetch at 12:00 makes a poll at 12:08 skip (480000 ms is not above
				// 600000), and a poll at 12:12 fetches.
				if ((currentTime - lastFetchTime) > REFRESH_INTERVAL) {
					lastFetchTime = currentTime;

					String types = buildNotifyTypes(userId);
					if (types != null && !types.equals("")) {
						// Logged out, the fetch sends an empty id and token and relies on the type
						// list to limit what comes back.
						messageBox = IkanApi
								.loadNoticeList(
										"",
										"",
										UserSessionPrefs.getLastMsgTime(IKanApplication.appContext),
										true, types, true, false);
					}
				}
			}// 当前无登录+当前时刻不可提醒 return null

			// The fetched data travels through the messageBox field, not through this return
			// value.
			return null;
		}

		// 按类型处理拉取到的消息：弹出通知并统计未读数
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("AlarmService", "service onPostExecute");
			if (messageBox != null && messageBox.getNotices() != null
					&& messageBox.getNotices().size() > 0) {
				int unreadMesCount = 0;
				Log.i("AlarmService", "获取到" + unreadMesCount + "消息");
				// The first notice's extra5 becomes the stored last-message time, which the next
				// fetch sends back.
				UserSessionPrefs.setLastMsgTime(IKanApplication.appContext,
						messageBox.getNotices().get(unreadMesCount)
								.getExtra5());

				reviewCount = SettingsStore.getMentionMeCount();
				inviteCount = SettingsStore.getFriendInviteCount();
				followCount = SettingsStore.getFollowMeCount();

				boolean globalNotificationOnce = true;
				boolean collectionNotificationOnce = true;

				// Notices are routed by the string from getDate(). Chat and live-room notices
				// raise the badge count. Check-ins are shown but not counted. Review, invite and
				// follow notices are only counted, for the summary.
				for (int notificationIndex = 0; notificationIndex < messageBox
						.getNotices().size(); notificationIndex++) {
					MessageBoxItemContent notification = messageBox
							.getNotices().get(notificationIndex);

					if (notification.getDate().equals("chat_chatroom")
							|| notification.getDate().equals("chat_dialog")
							|| notification.getDate().equals("chat_private")) {
						if (firstNotify) {
							showMessageNotification(notification, true);
							firstNotify = false;
						} else {
							showMessageNotification(notification, false);
						}

						++unreadMesCount;
					} else if (notification.getDate().equals("liveroom_invite")) {
						if (firstNotify) {
							showLiveRoomInvite(notification, true);
							firstNotify = false;
						} else {
							showLiveRoomInvite(notification, false);
						}

						++unreadMesCount;
					} else if (notification.getDate().equals("friend_checkin")) {
						if (firstNotify) {
							showFriendCheckin(notification, true);
							firstNotify = false;
						} else {
							showFriendCheckin(notification, false);
						}
					} else if (notification.getDate().equals("to_program")
							|| notification.getDate().equals("to_channel")
							|| notification.getDate().equals("to_item")
							|| notification.getDate().equals("to_home")) {
						// 只显示第一条全局通知
						if (globalNotificationOnce) {
							// Only the first global notice in a poll is shown; the rest are
							// dropped.
							showGlobalNotification(notification, true);
							globalNotificationOnce = false;
						}
					} else if (notification.getDate().equals("fav_new_update")) {
						// Every collection update gets its own notification; only the first in the
						// poll has sound.
						if (collectionNotificationOnce) {
							showCollectionUpdate(notification, true);
							collectionNotificationOnce = false;
						} else {
							showCollectionUpdate(notification, false);
						}
					} else if (notification.getDate().equals("download")) {
						// A download notice shows nothing by itself; it fetches the plan named by
						// extra13 and queues its items for offline caching.
						new CachePlanTask(notification.getExtra13()).execute();
					} else {
						if (notification.getDate().equals("review_comment")
								|| notification.getDate().equals(
										"review_comment_by_oneself")
								|| notification.getDate().equals(
										"review_comment_by_others")
								|| notification.getDate().equals("review_vote")) {
							++reviewCount;
							++unreadMesCount;
						} else if (notification.getDate().equals(
								"friend_invite_watch")) {
							++inviteCount;
							++unreadMesCount;
						} else if (notification.getDate().equals("follow")) {
							++followCount;
							++unreadMesCount;
						}
					}
				}

				// 所有消息处理完后，计数有增加则显示汇总通知
				if (reviewCount > SettingsStore.getMentionMeCount()
						|| inviteCount > SettingsStore
								.getFriendInviteCount()
						|| followCount > SettingsStore
								.getFollowMeCount()) {
					// The summary sounds only when nothing earlier in this poll did.
					if (firstNotify) {
						showSummaryNotification(reviewCount,
								inviteCount, followCount, 0, true);
						firstNotify = false;
					} else {
						showSummaryNotification(reviewCount,
								inviteCount, followCount, 0, false);
					}
					// Stored totals become the baseline, so the next poll shows a summary only if
					// the counts rise again.
					SettingsStore.setMessageCounts(reviewCount,
							inviteCount, followCount);
				}

				// The badge gets this poll's count only.
				if (unreadMesCount > 0) {
					Log.i("AlarmService", "收到新消息" + unreadMesCount);
					HomepageTabActivity
							.updateTabBadge(unreadMesCount);
				}
			}

			// Cleared so a later poll that skips the fetch does not replay these notices.
			messageBox = null;

			// The task reposts its own message kind unless a poll is already pending. A move
			// between foreground and background takes effect only once schedulePoll runs again.
			if (!handler.hasMessages(MSG_POLL_SHORT) && !handler.hasMessages(MSG_POLL_LONG)) {
				handler.sendEmptyMessageDelayed(pollWhat, intervalMs);// 间隔后再次轮询
			}

			super.onPostExecute(result);
		}
	}

	// 提到我/邀请/关注 的汇总通知
	public void showSummaryNotification(int reviewCount, int invitationCount,
			int followingCount, int danmuCount, boolean alert) {
		// Nothing is shown while the app is in the foreground, although the caller still stores
		// the raised counts.
		if (!IkanUtils.isAppInForeground) {
			StringBuilder sb = new StringBuilder();

			// Zero counts are left out; review 2, invite 0, follow 1 gives "提到我:2 关注:1 ".
			if (reviewCount > 0) {
				sb.append("提到我:" + reviewCount + " ");
			}
			if (invitationCount > 0) {
				sb.append("邀请:" + invitationCount + " ");
			}
			if (followingCount > 0) {
				sb.append("关注:" + followingCount + " ");
			}

			CharSequence contentText = sb.toString();
			CharSequence tickText = "慢慢看提示";

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					R.drawable.android_common_systembar_global, tickText,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Intent notificationIntent = new Intent(this,
					AlarmInitActivity.class);
			Bundle extras = new Bundle();
			notificationIntent.setAction("MSG");
			notificationIntent.putExtras(extras);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the "MSG"
			// action and updates its extras each time.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, "慢慢看提示", contentText,
					contentIntent);

			if (alert) {
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
			}

			if (notificationManager != null) {
				notificationManager.notify(MSG_NOTIFICATION_ID, notification);
			}
		}
	}

	// 全局通知
	public void showGlobalNotification(MessageBoxItemContent notification,
			boolean needSound) {
		PageTracker.onEvent(IKanApplication.appContext, "ReceiveGlobalPush");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, AlarmInitActivity.class);
		Bundle bundle = new Bundle();

		// The whole notice goes along as a Parcelable, so the opened screen can read any of its
		// fields.
		bundle.putParcelable("global", notification);
		notificationIntent.setAction("GLOBAL");
		notificationIntent.putExtras(bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		CharSequence tickerText = "慢慢看提示";
		Notification notification1 = new Notification(
				R.drawable.android_common_systembar_global, tickerText,
				System.currentTimeMillis());
		notification1.flags = Notification.FLAG_AUTO_CANCEL;
		if (needSound) {
			notification1.defaults = Notification.DEFAULT_SOUND;
			notification1.defaults |= Notification.DEFAULT_LIGHTS;
		}
		notification1.setLatestEventInfo(this, "慢慢看提示",
				notification.getExtra1(), contentIntent);
		if (notificationManager != null) {
			notificationManager.notify(GLOBAL_NOTIFICATION_ID, notification1);
		}
	}

	// 返回当前时刻 时:分
	public String currentTimeText() {
		Date currentTime = new Date();
		// Hour and minute are not zero-padded, so 9:05 yields "9:5".
		String currentTimeStr = currentTime.getHours() + ":"
				+ currentTime.getMinutes();
		return currentTimeStr;
	}

	/**
	 * Compares only the time of day against the notify window from SettingsStore. Now, start and
	 * end are moved onto a fixed reference day or the day after it, so the comparison ignores the
	 * real date.
	 */
	public boolean isWithinActiveHours() {
		Date mockCurrentTime = new Date();
		Date currentTime = new Date();
		Date endTime = new Date();

		mockCurrentTime.setYear(2011);
		mockCurrentTime.setMonth(9);// 10月
		mockCurrentTime.setDate(18);

		int startHour = SettingsStore.getNotifyStartHour();
		int startMinute = SettingsStore.getNotifyStartMinute();
		int endHour = SettingsStore.getNotifyEndHour();
		int endMinute = SettingsStore.getNotifyEndMinute();

		currentTime.setYear(2011);
		currentTime.setMonth(9);
		currentTime.setHours(startHour);
		currentTime.setMinutes(startMinute);

		endTime.setYear(2011);
		endTime.setMonth(9);
		endTime.setHours(endHour);
		endTime.setMinutes(endMinute);

		// The end goes on the next day when the window wraps midnight, for example 22:00 to 07:00.
		// If start and end are the same minute, no branch sets a day, so both keep today's day of
		// the month.
		if (startHour < endHour) {// start < end ，start与end在一天
			currentTime.setDate(18);
			endTime.setDate(18);
		} else if (startHour > endHour) {// start > end ，start在今日,end在次日
			currentTime.setDate(18);
			endTime.setDate(19);
		} else if (startHour == endHour) {// 同一小时，按分钟比较
			if (startMinute < endMinute) {
				currentTime.setDate(18);
				endTime.setDate(18);
			} else if (startMinute > endMinute) {
				currentTime.setDate(18);
				endTime.setDate(19);
			}
		}

		// 早于开始时间的当前时刻按次日比较，跨天的时段才能覆盖凌晨
		if (mockCurrentTime.getTime() < currentTime.getTime()) {
			// Worked example, window 22:00–07:00: at 06:00 the time moves to the next day and lies
			// before the end, so the result is true. At 12:00 it moves too but lies after the end,
			// so false. For window 08:00–22:00 at 07:00, the moved time lies past the end, so
			// false.
			mockCurrentTime.setDate(19);
		}

		// Both ends are inclusive.
		if (mockCurrentTime.getTime() >= currentTime.getTime()
				&& mockCurrentTime.getTime() <= endTime.getTime()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears the stored mention/invite/follow counts only when a manager exists.
	 */
	public static void cancelMessageNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(MSG_NOTIFICATION_ID);

			SettingsStore.setMessageCounts(0, 0, 0);
		}
	}

	// 编组通知类型
	public static String buildNotifyTypes(String userId) {
		// An empty result makes PollTask skip the fetch entirely, so this switch turns off all
		// polling fetches.
		if (!SettingsStore.getProgramAllNotify()) {
			return "";
		}

		StringBuilder builder = new StringBuilder();

		// Types tied to a user are requested only when an id is given, each under its own setting.
		if (userId != null && !userId.equals("")) {
			if (SettingsStore.getAttentionMe()) {
				builder.append("follow,");
			}
			if (SettingsStore.getCommentReply()) {
				builder.append("review_comment_by_oneself,");
				builder.append("review_comment_by_others,");
			}
			if (SettingsStore.getFriendsInvite()) {
				builder.append("friend_invite_watch,");
			}
			if (SettingsStore.getCollectProgramUpdate()) {
				builder.append("fav_new_update,");
			}
			if (SettingsStore.getNewMessage()) {
				builder.append("chat_chatroom,");
				builder.append("chat_dialog,");
				builder.append("chat_private,");
			}
			if (SettingsStore.getReplyComment()) {
				builder.append("review_comment,");
			}
		}

		// These types are always requested, logged in or not.
		builder.append("to_program,");
		builder.append("to_channel,");
		builder.append("to_item,");
		builder.append("to_home,");
		builder.append("download,");
		builder.append("liveroom_invite,");

		if (builder != null && builder.toString() != null
				&& builder.toString().length() > 0) {
			// Drops the trailing comma; logged out with the switch on, the result is
			// "to_program,to_channel,to_item,to_home,download,liveroom_invite".
			return builder.toString().substring(0,
					builder.toString().length() - 1);
		} else {
			return null;
		}

	}

	/**
	 * Downloads the image to a cache path derived from the URL, decodes it, and caches the bitmap
	 * by URL. Returns null when the download fails, the file cannot be opened, or BitmapFactory
	 * cannot decode it.
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		String path = AppHelper.toImageCachePathFromUrl(url);
		File file = new File(path);
		if (AppHelper.downloadFile(url, file)) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in);
				AppCache.cacheBitmap(url, bitmap);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}

	// 弹出新的消息通知
	public void showMessageNotification(MessageBoxItemContent notification,
			boolean needSound) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notice's status text is used both in the ticker and as the title.
		CharSequence tickText = notification.getStatus() + " 发来消息";

		Notification notification1 = new Notification(
				R.drawable.android_common_systembar_notice, tickText,
				System.currentTimeMillis());

		// Removes the status text from extra1 so the body does not repeat the title.
		String contentText = notification.getExtra1().replace(
				notification.getStatus(), "");// content

		// 自动取消通知
		notification1.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(this, AlarmInitActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("INTENT_NOTICE_ID_KEY",
				notification.getMessageId());
		bundle.putString("LOGIN_EMAIL_KEY", notification.getType());
		bundle.putString("LOGIN_NICKNAME_KEY",
				notification.getStatus());
		bundle.putString("LOGIN_USERID_KEY",
				notification.getImageUrlAlt());

		notificationIntent.setAction("P2P");
		notificationIntent.putExtras(bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The same value serves as the PendingIntent request code and the notification id. A new
		// message with the same imageUrlAlt replaces that key's notification, while different keys
		// each keep their own entry and extras.
		int msgCount = SettingsStore.getMessageCount(notification
				.getImageUrlAlt());
		if (msgCount == 0) {// 一個sendID對應一個恒定的隨機数
			Random randomNotificationId = new Random();
			msgCount = randomNotificationId.nextInt();
			SettingsStore.setMessageCount(notification.getImageUrlAlt(),
					msgCount);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, msgCount,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification1.setLatestEventInfo(this, notification.getStatus(),
				contentText, contentIntent);

		// 设置是否需要声音和闪灯提示
		if (needSound) {
			notification1.defaults = Notification.DEFAULT_SOUND;
			notification1.defaults |= Notification.DEFAULT_LIGHTS;
		}

		if (notificationManager != null) {
			notificationManager.notify(msgCount, notification1);
		}
	}

	// 显示好友签到的通知
	public void showFriendCheckin(MessageBoxItemContent notification,
			boolean needSound) {
		// The body is extra1 with the status text removed, as in showMessageNotification.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence tickText = "慢慢看提示";

		Notification notification1 = new Notification(
				R.drawable.android_common_systembar_global, tickText,
				System.currentTimeMillis());
		String contentText = notification.getExtra1().replace(
				notification.getStatus(), "");

		notification1.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(this, AlarmInitActivity.class);

		Bundle bundle = new Bundle();
		notificationIntent.setAction("CHECK");
		bundle.putString("INTENT_NOTICE_ID_KEY",
				notification.getMessageId());
		bundle.putString("INTENT_TOPIC_ITEM_ID_KEY",
				notification.getExtra2());
		bundle.putString("INTENT_TOPIC_ITEM_URL_KEY",
				AppHelper.buildReviewUrl(notification.getExtra2()));
		bundle.putString("INTENT_TOPIC_ITEM_NAME_KEY", "评论");
		notificationIntent.putExtras(bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 and fixed BOX_NOTIFICATION_ID, so a newer check-in replaces the previous
		// one and its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (needSound) {
			notification1.defaults = Notification.DEFAULT_SOUND;
			notification1.defaults |= Notification.DEFAULT_LIGHTS;
		}
		notification1.setLatestEventInfo(this, notification.getStatus(),
				contentText, contentIntent);

		if (notificationManager != null) {
			notificationManager.notify(BOX_NOTIFICATION_ID, notification1);
		}
	}

	// 显示收藏节目有更新的通知
	public void showCollectionUpdate(MessageBoxItemContent notification,
			boolean needSound) {
		// Does not fetch the manager again; it uses the one already stored by onCreate, onStart or
		// another show method.
		PageTracker.onEvent(IKanApplication.appContext, "ReceiveCollectionUpdatePush");
		Intent notificationIntent = new Intent(this, AlarmInitActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("id", notification.getExtra8());
		bundle.putString("playname", notification.getExtra9());
		bundle.putString("INTENT_NOTICE_ID_KEY",
				notification.getMessageId());

		notificationIntent.setAction("Collection");
		notificationIntent.putExtras(bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A random request code and id keep every update as its own notification with its own
		// extras.
		Random randomNotificationId = new Random();
		int ids = randomNotificationId.nextInt();

		PendingIntent contentIntent = PendingIntent.getActivity(this, ids,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		CharSequence tickerText = "慢慢看提示";
		Notification notification1 = new Notification(
				R.drawable.android_common_systembar_new, tickerText,
				System.currentTimeMillis());

		notification1.flags = Notification.FLAG_AUTO_CANCEL;
		if (needSound) {
			notification1.defaults = Notification.DEFAULT_SOUND;
			notification1.defaults |= Notification.DEFAULT_LIGHTS;
		}

		notification1.setLatestEventInfo(this, "慢慢看提示",
				notification.getExtra1(), contentIntent);

		if (notificationManager != null) {
			notificationManager.notify(ids, notification1);
		}
	}

	// 显示下载任务的进度
	public static void showDownloadProgress(int packetsCount, boolean alert) {
		// A count of 0 just removes the progress notification.
		if (packetsCount == 0) {
			notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
			return;
		}

		Intent intent = new Intent(IKanApplication.appContext,
				AlarmInitActivity.class);
		intent.setAction("CACHE");

		PendingIntent pIntent = PendingIntent.getActivity(
				IKanApplication.appContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		CharSequence tickText = "慢慢看提示";
		Notification notification = new Notification(
				R.drawable.android_common_systembar_downloading, tickText,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (alert) {
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
		}

		// For example, 3 gives "3个任务正在下载中...".
		String contentText = packetsCount + "个任务正在下载中...";

		notification.setLatestEventInfo(IKanApplication.appContext, "慢慢看提示",
				contentText, pIntent);

		// Cancelling and then re-posting under the same id refreshes the entry instead of leaving
		// the old text.
		cancelDownloadNotification();

		if (notificationManager != null) {
			notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
		}
	}

	public static void cancelDownloadNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
		}
	}

	// 显示下载完成的通知
	public static void showDownloadComplete(String itemId, boolean isShowSound) {
		// Reads the finished item from the offline cache; an unknown id shows nothing.
		OfflineCacheManager cacheManager = new OfflineCacheManager();
		ItemContent.ItemData item = cacheManager.getItem(itemId);

		if (item == null) {
			return;
		}

		String contentText = item.getProgram_name();

		// For example, program "X" with title "第2集" gives "X - 第2集 下载完成"; an empty title leaves
		// just "X 下载完成".
		if (!item.getTitle().equals("")) {
			contentText += " - " + item.getTitle();
		}

		Intent intent = new Intent(IKanApplication.appContext,
				AlarmInitActivity.class);
		intent.setAction("CACHE_SUCCESS");

		PendingIntent pIntent = PendingIntent.getActivity(
				IKanApplication.appContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		CharSequence tickText = "慢慢看提示";
		Notification notification = new Notification(
				R.drawable.android_common_systembar_downloaded, tickText,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (isShowSound) {
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
		}

		notification.setLatestEventInfo(IKanApplication.appContext, "慢慢看提示",
				contentText + " 下载完成", pIntent);

		// The completion notice takes the place of the progress notice.
		cancelDownloadNotification();

		// A random id keeps each completed download as a separate notification.
		Random randomNotificationId = new Random();

		if (notificationManager != null) {
			notificationManager.notify(randomNotificationId.nextInt(),
					notification);
		}
	}

	/**
	 * Shows one notification per live-room invite, carrying the room id from extra14, under a
	 * random request code and id so invites never replace each other.
	 */
	public void showLiveRoomInvite(MessageBoxItemContent notification,
			boolean needSound) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence tickText = "慢慢看提示";

		Intent notificationIntent = new Intent(this, AlarmInitActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("INTENT_ROOM_ID_KEY",
				notification.getExtra14());
		bundle.putString("INTENT_NOTICE_ID_KEY",
				notification.getMessageId());

		notificationIntent.setAction("LIVEROOM_INVITE");
		notificationIntent.putExtras(bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Random randomNotificationId = new Random();
		int ids = randomNotificationId.nextInt();

		PendingIntent contentIntent = PendingIntent.getActivity(this, ids,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification1 = new Notification(
				R.drawable.android_common_systembar_global, tickText,
				System.currentTimeMillis());
		notification1.flags = Notification.FLAG_AUTO_CANCEL;

		if (needSound) {
			notification1.defaults = Notification.DEFAULT_SOUND;
			notification1.defaults |= Notification.DEFAULT_LIGHTS;
		}

		String contentText = notification.getExtra1();

		notification1.setLatestEventInfo(this, "慢慢看提示", contentText,
				contentIntent);

		if (notificationManager != null) {
			notificationManager.notify(ids, notification1);
		}
	}

	// 提醒用户预约节目
	public void showOrderReminder() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence tickText = "慢慢看提示";

		Intent notificationIntent = new Intent(this, AlarmInitActivity.class);
		Bundle bundle = new Bundle();
		// "match" orders open by event id and name; any other type opens by channel id and name
		// under the "ORDER" action.
		if (currentAlarm.getType().equals("match"))
		{
			bundle.putString("id", currentAlarm.getEventId());
			bundle.putString("playname", currentAlarm.getEventName());
			bundle.putString("INTENT_NOTICE_ID_KEY",
					currentAlarm.getId());

			notificationIntent.setAction("ORDER_MATCH");
		} else {
			bundle.putString("id", currentAlarm.getChannelId());
			bundle.putString("playname", currentAlarm.getChannelName());
			bundle.putString("INTENT_NOTICE_ID_KEY",
					currentAlarm.getId());

			notificationIntent.setAction("ORDER");
		}
		notificationIntent.putExtras(bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Random randomNotificationId = new Random();

		int ids = randomNotificationId.nextInt();

		PendingIntent contentIntent = PendingIntent.getActivity(this, ids,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification1 = new Notification(
				R.drawable.android_common_systembar_book, tickText,
				System.currentTimeMillis());
		notification1.flags = Notification.FLAG_AUTO_CANCEL;

		// Reminders always sound, unlike notices, where only the first in a poll does.
		notification1.defaults = Notification.DEFAULT_SOUND;
		notification1.defaults |= Notification.DEFAULT_LIGHTS;

		// Produces, for example, "<event name> 15分钟后即将开始" from the minutes saved by findDueAlarm.
		String contentText = currentAlarm.getEventName() + " " + currentAlarmMinutesLeft
				+ "分钟后即将开始";

		notification1.setLatestEventInfo(this, "慢慢看提示", contentText,
				contentIntent);

		if (notificationManager != null) {
			notificationManager.notify(ids, notification1);
		}
	}

	public static void cancelNotification(int id) {
		if (notificationManager != null) {
			notificationManager.cancel(id);
		}
	}

	/**
	 * Stored message counts are cleared even when no manager exists yet.
	 */
	public static void cancelAllNotifications() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}

		SettingsStore.clearMessageCounts();
	}

	/**
	 * Fetches a download plan by id off the main thread, then caches its items on the main thread.
	 */
	public class CachePlanTask extends AsyncTask<Void, Void, Void> {
		private CachePlanContent cachePlan;
		private String planId = "";

		CachePlanTask(String raw) {
			planId = raw;
		}

		protected Void doInBackground(Void... params) {
			cachePlan = GardatraApi.getDownloadPlan(planId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a plan whose result string is exactly "TRUE" is cached.
			if (cachePlan != null && cachePlan.getResult().equals("TRUE")) {
				cacheItems(cachePlan);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Each plan item becomes one offline download. Item id, title and sub name come from the item,
	 * while program id, name and picture come from the plan and are the same for all items.
	 */
	public void cacheItems(CachePlanContent content) {
		if (content.getData() == null || content.getData().getItems() == null) {
			return;
		}

		OfflineCacheManager cacheManager = new OfflineCacheManager();

		for (int index = 0; index < content.getData().getItems().size(); index++) {
			CachePlanContent.CachePlanItem planItem = content.getData()
					.getItems().get(index);
			ItemContent.ItemData item = new ItemContent.ItemData();

			item.setId(planItem.getItem_id());
			item.setTitle(planItem.getItem_title());
			item.setProgram_id(content.getData().getProgram_id());
			item.setProgram_name(content.getData().getProgram_name());
			item.setPic_url(content.getData().getProgram_pic());
			item.setSub_enname(planItem.getSub_enname());

			cacheManager.startDownload(item, null, true, true);
		}
	}

	/**
	 * Accepts only whole numbers from 1 to 999. Null, empty and unparseable text give false,
	 * because the failed parse leaves 0; "1000" also gives false.
	 */
	private boolean isValidNumber(String raw) {
		if (raw == null) {
			return false;
		}
		if (raw.equals("")) {
			return false;
		}

		int actualNumber = 0;
		try {
			actualNumber = Integer.parseInt(raw);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (actualNumber <= 0 || actualNumber >= 1000) {
			return false;
		} else
			return true;
	}
}
