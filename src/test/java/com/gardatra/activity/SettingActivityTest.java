/*
 * Drives the settings screen in Robolectric against a StubServer started for each test, tapping
 * rows and dialog buttons, then checking toasts, started intents, server rows and local stores.
 * Every test opens the screen with openSettings. Some reach a sub-screen through follow, which
 * clicks a row and returns whatever activity that click started, and dialogs are answered through
 * press. Tests that need an account log in before opening the screen, so the screen is created
 * with that user already current.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gardatra.base.SettingsStore;
import com.gardatra.net.GardatraApi;
import com.solmevia.common.AppCache;
import com.gardatra.base.AppConstants;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.AboutActivity;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.FeedBackActivity;
import com.solmevia.ui.R;
import com.solmevia.ui.UserProtocolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.StubServer;

/** The settings and the screens they open: about, feedback and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Starts the server before any screen is built; stopServer below ends it after each test.
	 */
	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the settings as the "me" page does. */
	private static SettingActivity openSettings() {
		// setup() takes the screen through create and resume and makes it visible, so its rows can
		// be clicked at once. The intent carries no extras, so the screen must work from a bare
		// launch.
		return Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
	}

	/**
	 * The row id must belong to the source screen's layout, or findViewById returns null and the
	 * click throws a NullPointerException.
	 */
	private static Activity follow(Activity from, int row) throws Exception {
		from.findViewById(row).performClick();
		return AppHost.follow(from);
	}

	/**
	 * Idling the main looper runs whatever the button's handler posted to the main thread before
	 * the caller checks the outcome.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheProductSite() throws Exception {
		Activity about = follow(openSettings(), R.id.gardatra_setting_about_root);
		// The version, 3.75 here, must be among the texts the about page shows.
		assertTrue(AppHost.visibleTexts(about.getWindow().getDecorView()).contains("版本：3.75"));
		about.findViewById(R.id.about_ikan_btn).performClick();
		// getNextStartedActivity pops the intent the button sent, a VIEW of the product site.
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.product-site.example/", site.getDataString());
	}

	@Test
	public void feedbackIsSentWithTheTextAndTheScreenCloses() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final Activity feedback = follow(openSettings(), R.id.gardatra_setting_feedback_root);
		assertTrue(feedback instanceof FeedBackActivity);
		feedback.findViewById(R.id.feedback_sumbit_btn).performClick();
		// A submit with no text is refused with a toast, and the screen stays open for the second
		// submit below.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("节目单 很好用");
		feedback.findViewById(R.id.feedback_sumbit_btn).performClick();
		// The send is asynchronous. The screen starting to finish marks its end, so the row is
		// read only after that.
		AppHost.waitFor(() -> feedback.isFinishing());
		// The row is looked up by user_id 1001, the id of the account logged in above.
		assertEquals("节目单 很好用", StubServer.state().row("feedback", "user_id", "1001").getString("content"));
	}

	@Test
	public void theUserAgreementShowsTheBundledPage() throws Exception {
		Activity protocol = follow(openSettings(), R.id.gardatra_setting_protocol_root);
		assertTrue(protocol instanceof UserProtocolActivity);
		assertEquals(UserProtocolActivity.POLICY_URL,
				shadowOf((android.webkit.WebView) protocol.findViewById(R.id.webview_userprotocol)).getLastLoadedUrl());
	}

	@Test
	public void theSwitchTurnsAllNoticesOff() throws Exception {
		// There is no login here. The switch alone must leave AlarmService with no notice types
		// for user 1001, which it returns as an empty string.
		openSettings().findViewById(R.id.gardatra_setting_message_switch_btn).performClick();
		assertEquals("", AlarmService.buildNotifyTypes("1001"));
	}

	@Test
	public void clearingTheCacheEmptiesTheImageAndDataFolders() throws Exception {
		// as the splash leaves them
		new File(AppConstants.xmlDirPath).mkdirs();
		new File(AppConstants.imageDirPath).mkdirs();
		// One file in the image folder gives the clear something to delete.
		new File(AppConstants.imageDirPath, "poster.png").createNewFile();
		openSettings().findViewById(R.id.gardatra_setting_clear_root).performClick();
		// Clearing is asynchronous, and the success toast marks its end.
		AppHost.waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		// list() returns null if the folder itself is gone, so this expects the folder to be kept
		// and only its contents removed.
		assertEquals(0, new File(AppConstants.imageDirPath).list().length);
	}

	@Test
	public void checkingForANewVersionOffersIt() throws Exception {
		openSettings().findViewById(R.id.gardatra_setting_update_root).performClick();
		// The wait is on a non-empty dialog title, since the update check answers asynchronously.
		AppHost.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
		// 3.8 is newer than the 3.75 shown on the about page, so an offer is expected.
		assertEquals("发现新版本 3.8", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		SettingActivity settings = openSettings();
		// Each pair holds the old password typed and the password the server must hold afterwards.
		// The wrong old one leaves pass123, then the right one sets newpass1. The order matters:
		// after the second try, pass123 is no longer right.
		String[][] tries = { { "wrong99", "pass123" }, { "pass123", "newpass1" } };
		for (String[] attempt : tries) {
			// The dialog is reopened from the row on each try, so every try fills a fresh dialog.
			settings.findViewById(R.id.gardatra_setting_password_root).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.dialog_change_password_old)).setText(attempt[0]);
			((EditText) dialog.findViewById(R.id.dialog_change_password_new)).setText("newpass1");
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			// A try is over once the latest dialog is no longer showing, and only then is the
			// server row read.
			AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(attempt[1], StubServer.state().row("users", "id", "1001").getString("password"));
		}
		// The last toast comes from the second, successful try.
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggingOutAsksThenOpensTheLogin() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.gardatra_setting_log_out_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The question names the current user's nickname, so the login above must come first.
		assertEquals("确定注销当前用户：小明", shadowOf(ask).getTitle().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		// Confirming clears the cached user at once, with no wait, and starts the login screen.
		assertNull(AppCache.getCurrentUser());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noticeSettingsAreSavedOnTheServerThenKept() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final Activity notices = follow(openSettings(), R.id.gardatra_setting_message_setting_root);
		// Turns the new-message notice off, then saves with the title bar's right button.
		notices.findViewById(R.id.new_message_btn).performClick();
		notices.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		// The server and the local store are checked only after the screen starts finishing.
		AppHost.waitFor(() -> notices.isFinishing());
		// The settings are read back through the API with this account's token, and chat_dialog
		// "0" shows the notice is off.
		assertEquals("0", GardatraApi.getNotifySettings("1001", "token-1001").getData().getChat_dialog());
		// The same choice is also kept locally.
		assertFalse(SettingsStore.getNewMessage());
	}

	@Test
	public void aNoticeWindowThatEndsWhereItStartsIsRefused() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		Activity notices = follow(openSettings(), R.id.gardatra_setting_message_setting_root);
		notices.findViewById(R.id.time_start_layout).performClick();
		// Tapping the start row opens a time picker, and it is the latest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 23:00 equals the end time the screen starts with for this account, so the window would
		// be empty.
		picker.updateTime(23, 0);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		notices.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		// Saving is refused with a toast and the screen stays open.
		assertEquals("开始时间和结束时间不能相同", ShadowToast.getTextOfLatestToast());
		assertFalse(notices.isFinishing());
	}
}
