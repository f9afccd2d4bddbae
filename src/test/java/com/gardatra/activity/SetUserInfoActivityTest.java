/*
 * Tests the account screen for a signed-in user. Changes to the avatar, the nickname and the
 * password each go through an AlertDialog confirmed by ok(). Each test then checks a toast or the
 * shown text, together with the stub server's row for user 1001. The avatar path replays the
 * system picker and cropper by feeding their results back to the screen. Signing out clears the
 * cached user and opens the login screen.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gardatra.base.AppConstants;
import com.solmevia.common.AppCache;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.StubServer;

/** Account management: avatar, nickname and password, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SetUserInfoActivityTest {
	private SetUserInfoActivity screen;

	@Before
	public void signIn() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
		// Built and set up only after sign-in, so the screen opens with the user already present.
		screen = Robolectric.buildActivity(SetUserInfoActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private static AlertDialog dialog() {
		// The dialog the screen opened last, which each test works on right after opening it.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that the work the positive button posted runs before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aChosenAndCroppedPictureBecomesTheAvatarOnTheServer() throws Exception {
		new File(AppConstants.imageDirPath).mkdirs(); // as the splash does at the start
		screen.findViewById(R.id.set_image_avatar).performClick();
		dialog().findViewById(R.id.dialog_choose_photo).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker's result is fed back as a content URI, and the screen then starts a crop
		// intent.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop returns an 80×80 bitmap in the extra data; a confirm dialog follows, which ok()
		// accepts.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ok();
		AppHost.waitFor(() -> "新头像保存成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = StubServer.state().row("users", "id", "1001").getString("avatar");
		// The user's avatar field names a file the stub server kept, which shows that the upload
		// reached it.
		assertNotNull(StubServer.state().kept(avatar));
	}

	@Test
	public void aNewNicknameIsSavedAndShown() throws Exception {
		screen.findViewById(R.id.btn_set_nickname).performClick();
		((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("明明");
		ok();
		AppHost.waitFor(() -> "明明".equals(((TextView) screen.findViewById(R.id.text_nickname)).getText().toString()));
		assertEquals("明明", StubServer.state().row("users", "id", "1001").getString("nickname"));
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
		changePassword("nopass1", "newpass1");
		// A wrong old password gets the error toast; the change with the right one is then stored
		// as newpass1.
		AppHost.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		changePassword("pass123", "newpass1");
		AppHost.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newpass1", StubServer.state().row("users", "id", "1001").getString("password"));
	}

	private void changePassword(String old, String fresh) {
		screen.findViewById(R.id.btn_set_password).performClick();
		((EditText) dialog().findViewById(R.id.dialog_change_password_old)).setText(old);
		((EditText) dialog().findViewById(R.id.dialog_change_password_new)).setText(fresh);
		ok();
	}

	@Test
	public void signingOutOpensTheLoginScreen() throws Exception {
		screen.findViewById(R.id.btn_logout).performClick();
		// Signing out clears AppCache's current user at once, without waiting.
		assertNull(AppCache.getCurrentUser());
		assertTrue(AppHost.follow(screen) instanceof LoginActivity);
		assertTrue(screen.isFinishing());
	}
}
