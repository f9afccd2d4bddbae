/*
 * Robolectric tests of third-party sign-in and binding through the authorize web view, against the
 * stub server. signInWith opens the login screen from a bare activity, taps the chosen way in and
 * follows to the authorize screen. It then makes that screen's WebView take the page's redirect,
 * as a browser would, and waits for the screen to finish with result code 13. The sign-in tests
 * then read the stub server's users row for the current user and check the token or secret stored
 * there by its prefix. The binding test signs in first, binds Renren from the bindings screen, and
 * checks that the screen hides the bind button once it resumes.
 */
package com.solmevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.activity.ThirdAccountBindActivity;
import com.gardatra.base.AppHelper;
import com.solmevia.common.AppCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

/**
 * The sign-in and binding ways that go through a token exchange: QQ (its token, then its open id),
 * Google and Renren (an authorisation code, then the tokens).
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboAuthorizeWebViewActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Taps a way in on the login screen and lets its sign-in page answer. */
	private static Activity signInWith(int entry) throws Exception {
		// The bare activity only provides a context for openLogin; follow picks up the login
		// intent it starts.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openLogin(from);
		Activity login = AppHost.follow(from);
		login.findViewById(entry).performClick();
		Activity authorize = AppHost.follow(login);
		AppHost.followRedirect((WebView) authorize.findViewById(R.id.weibo_wv));
		AppHost.waitFor(authorize::isFinishing);
		// Each way in must end with result code 13; any other code fails here, before the server
		// is checked.
		assertEquals(13, shadowOf(authorize).getResultCode());
		return authorize;
	}

	@Test
	public void aQqSignInMakesAnAccountKeyedByTheOpenId() throws Exception {
		signInWith(R.id.login_with_qq_num_layout);
		JSONObject user = StubServer.state().row("users", "id", AppCache.getCurrentUser().getId());
		// The QQ token must be stored on the server's row and must match the one in the cached
		// profile.
		assertTrue(user.getString("qq_token"), user.getString("qq_token").startsWith("qq"));
		assertEquals(user.getString("qq_token"), AppCache.getCurrentUser().getQq_token());
	}

	@Test
	public void aGoogleSignInWithoutAnAccountOnThePhoneGoesThroughItsPage() throws Exception {
		signInWith(R.id.login_with_google_layout);
		JSONObject user = StubServer.state().row("users", "id", AppCache.getCurrentUser().getId());
		assertTrue(user.getString("google_secret"), user.getString("google_secret").startsWith("google-access-"));
	}

	@Test
	public void aRenrenAccountIsBoundFromTheBindings() throws Exception {
		// Binding needs a signed-in user, so the Renren secret is expected on that account's row,
		// 1001.
		AppHost.login("xiaoming@example.com", "pass123");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openThirdAccountBind(from);
		ActivityController<ThirdAccountBindActivity> screen = Robolectric.buildActivity(ThirdAccountBindActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		screen.get().findViewById(R.id.gardatra_third_account_renren_bind_btn).performClick();
		Activity authorize = AppHost.follow(screen.get());
		AppHost.followRedirect((WebView) authorize.findViewById(R.id.weibo_wv));
		AppHost.waitFor(authorize::isFinishing);
		assertTrue(StubServer.state().row("users", "id", "1001").getString("renren_secret").startsWith("renren-access-"));

		// Pausing and resuming makes the screen refresh its bindings, after which the Renren bind
		// button must be invisible.
		screen.pause().resume();
		assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.gardatra_third_account_renren_bind_btn).getVisibility());
	}
}
