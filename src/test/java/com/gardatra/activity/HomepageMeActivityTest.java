/*
 * Tests the personal page against AppHost's server, which is started and stopped around each test.
 * Signed out, each personal row is expected to lead to the login screen. The signed-in tests log
 * in before the page opens, so the counts the page fetches belong to that account. opens clicks a
 * view and takes the activity it started off the shadow's queue, so each call sees only its own
 * click's intent.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 我的慢慢看: the user's counts from the server and the rows to the user's screens. */
@RunWith(RobolectricTestRunner.class)
public class HomepageMeActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the page as the home screen's user strip does. */
	private static ActivityController<HomepageMeActivity> openMe() {
		// An explicit intent for the page, which setup drives through create, start and resume.
		return Robolectric.buildActivity(HomepageMeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomepageMeActivity.class)).setup();
	}

	/**
	 * getNextStartedActivity takes the intent off the queue; if the click started nothing, the
	 * chained call throws and the test fails.
	 */
	private static String opens(Activity me, int row) {
		me.findViewById(row).performClick();
		return shadowOf(me).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity me, int id) {
		return ((TextView) me.findViewById(id)).getText().toString();
	}

	@Test
	public void signedOutThePersonalRowsAskForTheLogin() throws Exception {
		HomepageMeActivity me = openMe().get();
		assertEquals("点击登录", text(me, R.id.gardatra_setting_user_name));
		// All five personal rows must lead to the login screen while no user is cached.
		for (int row : new int[] { R.id.gardatra_me_avatar_root, R.id.gardatra_setting_order_root,
				R.id.gardatra_setting_collect_root, R.id.gardatra_setting_friend_root, R.id.gardatra_setting_award_root }) {
			assertEquals(LoginActivity.class.getName(), opens(me, row));
		}
	}

	@Test
	public void signedInTheCountsComeFromTheServerAndEachRowOpensItsScreen() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final HomepageMeActivity me = openMe().get();
		// Waits for the gold count as the sign that the server's reply has been shown, then reads
		// the name and the message count.
		AppHost.waitFor(() -> text(me, R.id.gardatra_me_gold_num).equals("120"));
		assertEquals("小明", text(me, R.id.gardatra_setting_user_name));
		assertEquals("2", text(me, R.id.gardatra_setting_message_hint));

		// Pairs of a clickable view id and the class of the activity it should open; the ids are
		// boxed, so they are cast back at the loop.
		Object[][] rows = { { R.id.gardatra_me_avatar_root, MyProfileActivityNew.class },
				{ R.id.gardatra_setting_message_root, MessageBoxActivity.class },
				{ R.id.gardatra_setting_play_record_root, PlayRecordActivity.class },
				{ R.id.gardatra_setting_cache_root, CacheManagerActivity.class },
				{ R.id.gardatra_setting_order_root, MyOrderActivity.class },
				{ R.id.gardatra_setting_collect_root, MyCollectionActivity.class },
				{ R.id.gardatra_setting_friend_root, FriendsManageActivity.class },
				{ R.id.gardatra_me_gold_hint, MyGoldWebViewActivity.class },
				{ R.id.gardatra_me_gift_btn, GoldExchangeWebViewActivity.class },
				{ R.id.gardatra_second_titlebar3_rightbutton, SettingActivity.class } };
		for (Object[] row : rows) {
			assertEquals(((Class<?>) row[1]).getName(), opens(me, (Integer) row[0]));
		}
	}

	@Test
	public void theItemsRowIsMarkedNewUntilItIsOpened() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		ActivityController<HomepageMeActivity> page = openMe();
		// The same label view is kept and checked again after the pause and resume.
		View label = page.get().findViewById(R.id.gardatra_setting_award_lebel_new);
		assertTrue(label.isShown());
		assertEquals(MyCardWebViewActivity.class.getName(), opens(page.get(), R.id.gardatra_setting_award_root));
		// Pausing and resuming makes the page refresh the label once the row has been opened.
		page.pause().resume();
		assertEquals(View.GONE, label.getVisibility());
	}
}
