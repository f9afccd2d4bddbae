/*
 * Tests the home screen against AppHost's server. openHome opens it as the splash does and waits
 * for the program-type grid's labels, so each test starts after the first data has arrived. Tests
 * set up rows in StubServer.state() before opening the screen and check the server's rows
 * afterwards. Some rely on shared process state, such as MainPageController.isFirstRun and
 * IkanUtils's screen name and player type. The box test uses SetTopBox over local sockets and
 * stops it, together with TcpManager, in a finally block.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.base.AppHelper;
import com.gardatra.base.MainPageController;
import com.gardatra.net.GardatraApi;
import com.gardatra.tcp.TcpManager;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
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
import org.robolectric.shadows.ShadowAlertDialog;

import box.SetTopBox;
import stub.server.Call;
import stub.server.StubServer;

/**
 * The home screen: the program-type grid, the title bar's entries and the start's duties. (Its box
 * button's BoxDialog links to the box stand-in; the dialog's receiver is process-wide.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageMovieActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the home screen as the splash does, once its first data from the server is in. */
	private static HomepageMovieActivity openHome() throws Exception {
		// The intent carries the NOT_LOGIN extra set to false, as the splash sends it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepageMovieActivity.class);
		intent.putExtra("NOT_LOGIN", false);
		final HomepageMovieActivity home = Robolectric.buildActivity(HomepageMovieActivity.class, intent).setup().get();
		// The 电影 label appearing in the window marks the grid as loaded.
		AppHost.waitFor(() -> AppHost.visibleTexts(home.getWindow().getDecorView()).contains("电影"));
		return home;
	}

	private static String clickOpens(Activity home, View view) {
		view.performClick();
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachProgramTypeOpensItsList() throws Exception {
		HomepageMovieActivity home = openHome();
		// Each grid label paired with the activity it must open.
		String[][] routes = { { "电影", ProgramSeriesActivity.class.getName() },
				{ "体育", ProgramSportActivity.class.getName() }, { "微视频", MicroVideoThirdActivity.class.getName() },
				{ "在看", LiveRoomListActivity.class.getName() }, { "电视直播", HomepageTvActivity.class.getName() },
				{ "更多", MicroVideoFirstActivity.class.getName() } };
		for (String[] route : routes) {
			// The clickable cell is the label's parent, not the label itself.
			View cell = (View) AppHost.withText(home.getWindow().getDecorView(), route[0]).getParent();
			// The label is the assertion message, so a failure names the route.
			assertEquals(route[0], route[1], clickOpens(home, cell));
		}
	}

	@Test
	public void aFollowedUserWatchingMarksTheWatchingCell() throws Exception {
		// 小红, whom 小明 follows, watches the first channel
		StubServer.state().add("watching", Call.map("user_id", "1002", "type", "channel", "id", "ch01"));
		AppHost.login("xiaoming@example.com", "pass123");
		HomepageMovieActivity home = openHome();
		AppHost.waitFor(() -> {
			View cell = (View) AppHost.withText(home.getWindow().getDecorView(), "在看").getParent();
			// The first of the three mark ids found in the cell decides; if none is there yet, the
			// wait goes on.
			for (int mark : new int[] { R.id.tagtype_point_1, R.id.tagtype_point_2, R.id.tagtype_point_3 }) {
				if (cell.findViewById(mark) != null) {
					return cell.findViewById(mark).getVisibility() == View.VISIBLE;
				}
			}
			return false;
		});
	}

	@Test
	public void theTitleBarOpensMeAndSearch() throws Exception {
		HomepageMovieActivity home = openHome();
		assertEquals(HomepageMeActivity.class.getName(), clickOpens(home, home.findViewById(R.id.gardatra_home_user_layout)));
		assertEquals(SearchActivity.class.getName(),
				clickOpens(home, home.findViewById(R.id.gardatra_search_titlebar_rightbutton2)));
	}

	@Test
	public void aSignedInUserGetsTheDailyLoginCoinsAndIsToldSo() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final HomepageMovieActivity home = openHome();
		AppHost.waitFor(() -> AppHost.visibleTexts(home.getWindow().getDecorView()).contains("恭喜获得金币"));
		// The server row holds the new total of 130 coins after the daily reward.
		assertEquals(130, StubServer.state().row("users", "id", "1001").getIntValue("coin_count"));
	}

	@Test
	public void theFirstStartOffersTheShortcutAndTheNewVersion() throws Exception {
		// A static flag, set before the activity is built, so that creating the screen takes the
		// first-run path.
		MainPageController.isFirstRun = true;
		HomepageMovieActivity home = openHome();
		// The login hint is checked at once, with no wait.
		assertTrue(AppHost.visibleTexts(home.getWindow().getDecorView()).contains("登录领取金币"));
		// The update dialog comes later than the shortcut dialog, so the test waits for an alert
		// whose title starts with its prefix.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("发现新版本"));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 3.8", shadowOf(update).getTitle().toString());

		// The shortcut dialog is the first one shown, ahead of the update dialog.
		AlertDialog shortcut = (AlertDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().get(0);
		assertEquals("是否将慢慢看添加到你的桌面?", shadowOf(shortcut).getTitle().toString());
		shortcut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the click, so the broadcast is sent before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());

		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install intent arrives asynchronously, so the test peeks without taking it off the
		// queue until it is there.
		AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		// The APK MIME type marks the intent as a package install.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void theMagicZoneShowsTheUsersProgramsAndPlaysTheirLatestEpisode() throws Exception {
		UserProfile me = AppHost.login("xiaoming@example.com", "pass123");
		// The favourite is added with the signed-in user's own id and token before the screen
		// opens, so the magic zone lists the programme.
		GardatraApi.addFavorite(me.getId(), me.getToken(), "p201");
		final HomepageMovieActivity home = openHome();
		View magic = home.findViewById(R.id.magic_scroll);
		AppHost.waitFor(() -> AppHost.visibleTexts(magic).contains("更新到 3集"));
		// Three parents up from the episode text is the card that holds the programme name, the
		// play button and the left root.
		View card = (View) AppHost.withText(magic, "更新到 3集").getParent().getParent().getParent();
		assertEquals("青石巷", ((TextView) card.findViewById(R.id.banner_right_program_name)).getText().toString());

		card.findViewById(R.id.banner_right_play_btn).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(LiveRoomActivity.class.getName(), play.getComponent().getClassName());
		// Play starts the live room with the episode id.
		assertEquals("i2013", play.getStringExtra("INTENT_VIDEO_ID_KEY"));
		assertEquals(ProgramDetailActivityNew.class.getName(), clickOpens(home, card.findViewById(R.id.banner_left_root)));
	}

	@Test
	public void backAsksBeforeTheAppQuits() throws Exception {
		HomepageMovieActivity home = openHome();
		// Calls onKeyDown directly with a back key press.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出慢慢看?", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// Confirming sets the QUIT flag in the current preferences file.
		assertTrue(home.getSharedPreferences("current", 0).getBoolean("QUIT", false));
	}

	@Test
	public void aScreenPairedByItsCodeIsSyncedAndCanBeLeft() throws Exception {
		// Built with no intent extras and without waiting for the grid, unlike openHome.
		ActivityController<HomepageMovieActivity> controller = Robolectric.buildActivity(HomepageMovieActivity.class).setup();
		HomepageMovieActivity home = controller.get();
		// Capture is opened with request code 15; the result below comes back with code 16 and no
		// data, and the screen name set just before it is the one that is checked on the server.
		AppHelper.openCapture(home, 15);
		Intent capture = shadowOf(home).getNextStartedActivity();
		// what CaptureActivity leaves when it has read the screen's code
		IkanUtils.setScreenName("screen-4711");
		shadowOf(home).receiveResult(capture, 16, null);
		// The row may not exist yet, so it is checked for null before its synced flag.
		AppHost.waitFor(() -> StubServer.state().row("screens", "screen", "screen-4711") != null
				&& StubServer.state().row("screens", "screen", "screen-4711").getIntValue("synced") == 1);

		// After a pause and a resume, the TV button offers the connected dialog for the paired
		// screen.
		controller.pause().resume();
		home.findViewById(R.id.gardatra_search_titlebar_rightbutton1).performClick();
		AlertDialog connected = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已连接tv.example", shadowOf(connected).getTitle().toString());
		connected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Disconnecting clears the player type to an empty string.
		assertEquals("", IkanUtils.getPlayerType());
		// The server's row records a disconnect among the messages sent to the screen.
		AppHost.waitFor(() -> StubServer.state().row("screens", "screen", "screen-4711").getJSONArray("told").toString()
				.contains("disconnect"));
	}

	@Test
	public void aBoxPickedWithTheTvButtonOpensItsRemoteButOneThatRefusesTheLinkDoesNot() throws Exception {
		// The box ports are set before the SetTopBox is created, so the box announces itself on
		// the ports the app uses.
		AppHost.useBoxPorts();
		SetTopBox box = new SetTopBox("书房的盒子");
		HomepageMovieActivity home = openHome();
		View tv = home.findViewById(R.id.gardatra_search_titlebar_rightbutton1);
		try {
			// switched off after it announced itself: the link fails, and home rebinds its not-linked button
			ListView boxes = AppHost.boxList(tv);
			box.stop();
			// The current listener is kept so the wait below can tell when the home screen binds a
			// new one.
			View.OnClickListener notLinked = shadowOf(tv).getOnClickListener();
			// Picks the row at position 1 of the box list.
			boxes.performItemClick(boxes.getChildAt(1), 1, 0);
			AppHost.waitFor(() -> shadowOf(tv).getOnClickListener() != notLinked);
			// A failed link starts no activity.
			assertNull(shadowOf(home).getNextStartedActivity());

			// A new box with the same name; box is reassigned, so the finally block stops the one
			// that is running.
			box = new SetTopBox("书房的盒子");
			boxes = AppHost.boxList(tv);
			boxes.performItemClick(boxes.getChildAt(1), 1, 0);
			AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent remote = shadowOf(home).getNextStartedActivity();
			assertEquals(PhoneActivity.class.getName(), remote.getComponent().getClassName());
			assertEquals("BOX", remote.getStringExtra("INTENT_VIDEO_FROMMODE_KEY"));
			// A successful link also sets the process-wide player type to BOX.
			assertEquals("BOX", IkanUtils.getPlayerType());
		} finally {
			// Runs even when an assertion fails, so no socket or box thread is left for later
			// tests.
			TcpManager.getInstance().stop();
			box.stop();
		}
	}
}
