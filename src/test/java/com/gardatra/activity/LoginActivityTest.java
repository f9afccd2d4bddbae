/*
 * Exercises the login screen opened through AppHelper by typing into its account and password
 * fields and pressing its buttons. Each test starts the server first and stops it afterwards. A
 * successful sign-in is read back from AppCache's current user and from the finishing activity's
 * result code. The refusal test calls signIn twice on the same screen: once for a server refusal,
 * then for an empty-field check.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.gardatra.base.AppHelper;
import com.solmevia.common.AppCache;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;
import com.solmevia.ui.WeiboAuthorizeWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen: an account and its password sign in, a wrong one is refused, the other ways in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * The cast throws ClassCastException if follow does not yield a LoginActivity, which makes
	 * that check part of every test.
	 */
	private LoginActivity openLogin() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openLogin(from);
		return (LoginActivity) AppHost.follow(from);
	}

	/**
	 * Each call overwrites both fields, so a second call replaces the earlier account and
	 * password.
	 */
	private void signIn(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_mail)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login).performClick();
	}

	@Test
	public void theRightPasswordSignsInAndCloses() throws Exception {
		LoginActivity login = openLogin();
		signIn(login, "xiaoming@example.com", "pass123");
		AppHost.waitFor(login::isFinishing);
		// Id 1001 belongs to the account typed above, and 12 is the result code the screen is
		// expected to finish with.
		assertEquals("1001", AppCache.getCurrentUser().getId());
		assertEquals(12, shadowOf(login).getResultCode());
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		LoginActivity login = openLogin();
		signIn(login, "xiaoming@example.com", "wrong99");
		AppHost.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves no current user in AppCache.
		assertNull(AppCache.getCurrentUser());
		// an empty field is caught before anything is sent
		signIn(login, "", "pass123");
		assertEquals("邮箱或手机号码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOtherWaysInOpenTheirScreens() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_with_sina_layout).performClick();
		Intent sina = shadowOf(login).getNextStartedActivity();
		assertEquals(WeiboAuthorizeWebViewActivity.class.getName(), sina.getComponent().getClassName());
		// This entry is expected to carry 22 in its TAG extra.
		assertEquals(22, sina.getIntExtra("TAG", 0));
		login.findViewById(R.id.login_registe).performClick();
		assertTrue(AppHost.follow(login) instanceof RegisterActivity);
	}

	@Test
	public void aGoogleAccountOnThePhoneSignsIn() throws Exception {
		// The account must be registered before the screen opens so that the chooser lists it
		// beside the other-account entry.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("xiaohong@example.com", "com.google"));
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_with_google_layout).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, choose.getListView().getAdapter().getCount()); // the account, or another one
		shadowOf(choose).clickOnItem(0);
		AppHost.waitFor(login::isFinishing);
		// Picking the phone's account signs in as user 1002, not as the password user 1001.
		assertEquals("1002", AppCache.getCurrentUser().getId());
	}
}
