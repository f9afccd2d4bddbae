/*
 * Opens RegisterActivity for a result with request code 10 from a bare host activity, fills in the
 * account, password and nickname fields, and taps confirm. On success the screen finishes with
 * result 10, a new row appears in the server's users table, and AppCache's current user becomes
 * that new id. Refusals are shown as toasts and are read through ShadowToast's latest toast. The
 * account tested as already taken belongs to a user present in the server data before the test.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.base.AppHelper;
import com.solmevia.common.AppCache;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Registering from the login screen: a new account signs in, a taken one is refused. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private RegisterActivity openRegister() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// 10 is the request code, and it comes back as the result code on success.
		AppHelper.openRegister(from, 10, false);
		return (RegisterActivity) AppHost.follow(from);
	}

	private void fill(RegisterActivity register, String account, String password, String nickname) {
		((EditText) register.findViewById(R.id.gardatra_register_account_edit)).setText(account);
		((EditText) register.findViewById(R.id.gardatra_register_password_edit)).setText(password);
		((EditText) register.findViewById(R.id.gardatra_register_nickname_edit)).setText(nickname);
		register.findViewById(R.id.gardatra_register_confirm_btn).performClick();
	}

	@Test
	public void aNewAccountIsMadeAndSignedIn() throws Exception {
		RegisterActivity register = openRegister();
		fill(register, "xiaoli@example.com", "secret1", "小李");
		// Registering goes through the server, so the test polls isFinishing rather than checking
		// once.
		AppHost.waitFor(register::isFinishing);
		assertEquals(10, shadowOf(register).getResultCode());
		JSONObject made = StubServer.state().row("users", "email", "xiaoli@example.com");
		assertEquals("小李", made.getString("nickname"));
		// The stored row's id matching the cached current user shows the new account is signed in
		// straight after registering.
		assertEquals(made.getString("id"), AppCache.getCurrentUser().getId());
	}

	@Test
	public void aTakenAccountAndBadInputAreRefused() throws Exception {
		RegisterActivity register = openRegister();
		fill(register, "xiaoming@example.com", "secret1", "又一个小明");
		// The refusal for a taken account only arrives with the server's reply, so the test waits
		// for that exact toast.
		AppHost.waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal nobody is signed in, the screen stays open, and no user with that
		// nickname was stored.
		assertNull(AppCache.getCurrentUser());
		assertFalse(register.isFinishing());
		assertTrue(StubServer.state().rows("users", "nickname", "又一个小明").isEmpty());

		// a mobile number signs in but does not register; a nickname weighs at most twelve
		fill(register, "13800138000", "secret1", "小李");
		// These two refusals are checked straight after the tap with no wait.
		assertEquals(register.getString(R.string.wrong_email_format), ShadowToast.getTextOfLatestToast());
		// This nickname is thirteen characters long, which is refused as too long.
		fill(register, "xiaoli@example.com", "secret1", "一二三四五六七八九十一二三");
		assertEquals("昵称过长", ShadowToast.getTextOfLatestToast());
	}
}
