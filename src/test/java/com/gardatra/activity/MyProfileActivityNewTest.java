/*
 * Robolectric tests for the signed-in user's own profile page, opened through
 * AppHelper.openMyProfile and held in the page field for the whole test. Each edit follows one
 * route: click a row, fill the latest dialog, press its positive button through ok, wait for the
 * page to show the new value, then read the same column from user 1001's row on the server through
 * mine. The avatar and place tests also walk through the picker, crop and location screens,
 * passing each result back by hand with receiveResult.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardatra.base.AppConstants;
import com.gardatra.base.AppHelper;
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
import java.io.FileOutputStream;
import java.util.Arrays;

import stub.server.StubServer;

/** My page: nickname, gender, signature, password, avatar and place, each kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityNewTest {
	/**
	 * Set by open before each test and read by shown.
	 */
	private MyProfileActivityNew page;

	@Before
	public void open() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openMyProfile(from);
		page = (MyProfileActivityNew) AppHost.follow(from);
		// The tests read the page only after the username view can be found.
		AppHost.waitFor(() -> page.findViewById(R.id.gardatra_user_profile_username) != null);
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * Every dialog used here is an AlertDialog, so the latest dialog is cast to that type.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper, so work queued by the button runs before the caller waits or
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads one column of user 1001's row on the server, such as nickname or avatar.
	 */
	private static String mine(String key) {
		return StubServer.state().row("users", "id", "1001").getString(key);
	}

	private String shown(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void theNicknameAndGenderAreChanged() throws Exception {
		assertEquals("小明", shown(R.id.gardatra_user_profile_username));
		// The nickname dialog holds its EditText as the first child of its custom view.
		page.findViewById(R.id.gardatra_user_profile_username).performClick();
		((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("大明");
		ok();
		AppHost.waitFor(() -> "大明".equals(shown(R.id.gardatra_user_profile_username)));
		assertEquals("大明", mine("nickname"));

		// Gender is set by checking the female radio button in its dialog, and the same label is
		// then expected on the page and on the server.
		page.findViewById(R.id.gardatra_user_profile_sex_root).performClick();
		((RadioButton) dialog().findViewById(R.id.gardatra_set_gender_female_radio)).setChecked(true);
		ok();
		AppHost.waitFor(() -> "女".equals(shown(R.id.gardatra_user_profile_sex_text)));
		assertEquals("女", mine("gender"));
	}

	@Test
	public void thePasswordAndThenTheSignatureAreChanged() throws Exception {
		// Menu item 1 opens the password dialog, which has separate fields for the old and new
		// password.
		shadowOf(page).clickMenuItem(1);
		((EditText) dialog().findViewById(R.id.dialog_change_password_old)).setText("pass123");
		((EditText) dialog().findViewById(R.id.dialog_change_password_new)).setText("newpass1");
		ok();
		AppHost.waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newpass1", mine("password"));

		// the next edit goes through with the session the user has
		page.findViewById(R.id.gardatra_user_profile_middle_signature_root).performClick();
		((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("只追好剧");
		ok();
		AppHost.waitFor(() -> "只追好剧".equals(shown(R.id.gardatra_user_profile_middle_signature)));
		assertEquals("只追好剧", mine("signature"));
	}

	@Test
	public void aChosenPictureIsCroppedAndBecomesMyAvatar() throws Exception {
		new File(AppConstants.imageDirPath).mkdirs(); // as the splash does at the start
		File picture = new File(AppConstants.imageDirPath, "picked.png");
		// A 300x200 green PNG is written into the image directory to serve as the picked file.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(picture);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The old avatar value is kept only to show that the server's value changed.
		String before = mine("avatar");

		page.findViewById(R.id.gardatra_user_profile_middle_avatar_root).performClick();
		dialog().findViewById(R.id.dialog_choose_photo).performClick();
		// The chooser intent is answered with RESULT_OK and the file's Uri, which leads the page
		// to start cropping.
		Intent pick = shadowOf(page).getNextStartedActivity();
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Peeking leaves the crop intent in place for follow, while keeping a reference to it for
		// matching the result.
		Intent cropping = shadowOf(page).peekNextStartedActivity();
		Activity crop = AppHost.follow(page);
		shadowOf(Looper.getMainLooper()).idle();
		// The crop screen's save button is found by its text.
		clickButton((ViewGroup) crop.getWindow().getDecorView(), "保存");
		shadowOf(page).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// A confirm dialog follows the crop, and success is shown by the toast that comes after
		// it.
		ok();
		AppHost.waitFor(() -> "新头像保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(before, mine("avatar"));
	}

	/**
	 * Depth-first search for the first TextView whose text is exactly this one; it clicks that
	 * view and returns performClick's result, or false when nothing matches. Buttons are
	 * TextViews, so they are found too.
	 */
	private static boolean clickButton(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView && ((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
				return group.getChildAt(i).performClick();
			}
			if (group.getChildAt(i) instanceof ViewGroup && clickButton((ViewGroup) group.getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aNewPlaceIsShownWhenItIsSet() throws Exception {
		page.findViewById(R.id.gardatra_user_profile_location_root).performClick();
		// Peeked rather than taken, so follow can still open the location screen and the request
		// can be answered later.
		Intent request = shadowOf(page).peekNextStartedActivity();
		Activity location = AppHost.follow(page);
		assertTrue(location instanceof SetLocationActivity);
		location.findViewById(R.id.hot_city_hangzhou).performClick();
		AppHost.waitFor(location::isFinishing);
		// Only the result code is passed back, with null data; the page must then show the
		// province and city, and the server must hold the matching city code.
		shadowOf(page).receiveResult(request, shadowOf(location).getResultCode(), null);
		assertEquals("浙江省杭州市", shown(R.id.gardatra_user_profile_location_text));
		assertEquals("330100", mine("city_code"));
	}

	@Test
	public void myFriendsAreListed() throws Exception {
		page.findViewById(R.id.gardatra_user_profile_attention_me_layout).performClick();
		UserFriendsActivity friends = (UserFriendsActivity) AppHost.follow(page);
		ListView list = (ListView) friends.findViewById(R.id.gardatra_friend_list);
		// Waits for both the adapter and exactly two rows before the texts are read.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertTrue(AppHost.visibleTexts(friends.getWindow().getDecorView()).containsAll(
				Arrays.asList("我的朋友", "关注我", "小红", "阿强")));
	}
}
