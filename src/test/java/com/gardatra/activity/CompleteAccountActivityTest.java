/*
 * Covers completing an account made by a first Sina sign-in. firstSinaSignIn goes from the login
 * screen to its Sina button and then to the authorize screen. It lets AppHost follow the WebView's
 * redirect and returns the completion screen this leads to. One test fills the completion form and
 * checks the stub server's user row and AppCache's current user. The other moves on to the
 * existing-account screen and checks that the weibo token is written onto that account.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.base.AppHelper;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * A first sign-in with a weibo account: the new account is completed with an email and password,
 * or the weibo is bound to an account the user already has.
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteAccountActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Signs in with Sina from the login screen for the first time: the completion screen opens. */
	private CompleteAccountActivity firstSinaSignIn() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openLogin(from);
		Activity login = AppHost.follow(from);
		login.findViewById(R.id.login_with_sina_layout).performClick();
		Activity authorize = AppHost.follow(login);
		// Following the authorize page's redirect ends the OAuth step; without it no completion
		// screen is started.
		AppHost.followRedirect((WebView) authorize.findViewById(R.id.weibo_wv));
		return (CompleteAccountActivity) AppHost.follow(authorize);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void theNewAccountGetsAnEmailAndPassword() throws Exception {
		CompleteAccountActivity complete = firstSinaSignIn();
		// The weibo token from the sign-in sits in the channel cache, and the new user's row in
		// the stub is later found by it.
		String uid = IkanUtils.channelCache.get("oauth_token");
		type(complete, R.id.gardatra_complete_account_name_edit, "weibo.fan@example.com");
		type(complete, R.id.gardatra_complete_account_password_edit, "secret1");
		type(complete, R.id.gardatra_complete_account_nickname_edit, "微博迷");
		complete.findViewById(R.id.gardatra_complete_account_confirm_btn).performClick();
		AppHost.waitFor(complete::isFinishing);
		// 13 is the result code the completion screen must finish with.
		assertEquals(13, shadowOf(complete).getResultCode());
		JSONObject user = StubServer.state().row("users", "sina_weibo_token", uid);
		assertEquals("weibo.fan@example.com", user.getString("email"));
		// After completion the row's third_only reads false, and the app's current user is that
		// row's user.
		assertEquals("false", user.getString("third_only"));
		assertEquals(user.getString("id"), AppCache.getCurrentUser().getId());
		// the app now has the completed account, not the weibo's placeholder
		assertEquals("weibo.fan@example.com", AppCache.getCurrentUser().getEmail());
		assertEquals("微博迷", AppCache.getCurrentUser().getNickname());
	}

	@Test
	public void theWeiboIsBoundToAnAccountTheUserHas() throws Exception {
		CompleteAccountActivity complete = firstSinaSignIn();
		complete.findViewById(R.id.gardatra_complete_account_exist_btn).performClick();
		ExsitAccountActivity exist = (ExsitAccountActivity) AppHost.follow(complete);
		type(exist, R.id.gardatra_exist_account_edit, "xiaoming@example.com");
		type(exist, R.id.gardatra_exist_password_edit, "pass123");
		exist.findViewById(R.id.gardatra_exist_account_confirm_btn).performClick();
		AppHost.waitFor(exist::isFinishing);
		// Binding finishes with result 17 and signs in as the existing account.
		assertEquals(17, shadowOf(exist).getResultCode());
		assertEquals("1001", AppCache.getCurrentUser().getId());
		// The token from the sign-in must now be on the existing user's row.
		assertEquals(IkanUtils.channelCache.get("oauth_token"),
				StubServer.state().row("users", "id", "1001").getString("sina_weibo_token"));
	}
}
