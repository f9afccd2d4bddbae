/*
 * Drives the bound-accounts screen against StubServer. A test logs in and opens the screen through
 * AppHelper, as the app does. It then binds through the sign-in web page, or unbinds through the
 * row's menu. Results are checked in the cached current user, the users row on the server and the
 * bind button's visibility. openBindings returns the activity controller so a test can pause and
 * resume the screen and have it redraw from the new state.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The bound accounts in the settings: binding a weibo, and unbinding one. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAccountBindActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private ActivityController<ThirdAccountBindActivity> openBindings() throws Exception {
		// A plain empty activity launches the screen, so the screen receives the intent
		// AppHelper.openThirdAccountBind builds, extras included.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openThirdAccountBind(from);
		// The screen is built from the intent the helper started, which is popped from the
		// launcher's queue.
		return Robolectric.buildActivity(ThirdAccountBindActivity.class, shadowOf(from).getNextStartedActivity()).setup();
	}

	/** Taps the bound Sina row, then unbind in its menu, then OK. */
	private static void unbindSina(ThirdAccountBindActivity bindings) {
		bindings.findViewById(R.id.gardatra_third_account_sina_weibo_root).performClick();
		AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
		actions.findViewById(R.id.gardatra_third_account_unbind_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the OK button posted to the main thread before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSinaWeiboIsBoundThroughItsSignInPage() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		ActivityController<ThirdAccountBindActivity> screen = openBindings();
		ThirdAccountBindActivity bindings = screen.get();
		bindings.findViewById(R.id.gardatra_third_account_sina_bind_btn).performClick();
		Activity authorize = AppHost.follow(bindings);
		// followRedirect drives the sign-in page through its redirect, which hands the token to
		// the app and ends the page.
		AppHost.followRedirect((WebView) authorize.findViewById(R.id.weibo_wv));
		AppHost.waitFor(authorize::isFinishing);
		// The token the app cached must be the one saved for user 1001 on the server.
		String token = AppCache.getCurrentUser().getSina_weibo_token();
		assertEquals(token, StubServer.state().row("users", "id", "1001").getString("sina_weibo_token"));

		// The screen is paused and resumed so it refreshes from the now-bound account. Then the
		// bind button is hidden and the nickname is shown.
		screen.pause().resume();
		assertEquals(View.INVISIBLE, bindings.findViewById(R.id.gardatra_third_account_sina_bind_btn).getVisibility());
		assertEquals("小明", ((TextView) bindings.findViewById(R.id.gardatra_third_account_sina_nickname)).getText().toString());
	}

	@Test
	public void unbindingRemovesTheBindingOnTheServer() throws Exception {
		// Account 1004 starts with a Sina binding, so its row offers the unbind menu.
		AppHost.login("lily@example.com", "pass123");
		ThirdAccountBindActivity bindings = openBindings().get();
		unbindSina(bindings);
		AppHost.waitFor(() -> "解除新浪微博绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		// An unbind clears the stored token to an empty string and leaves the row in place.
		assertEquals("", StubServer.state().row("users", "id", "1004").getString("sina_weibo_token"));
		assertEquals(View.VISIBLE, bindings.findViewById(R.id.gardatra_third_account_sina_bind_btn).getVisibility());
	}

	@Test
	public void theLastBindingOfAWeiboOnlyAccountSignsOutInstead() throws Exception {
		// The flag is set in the server row before the login.
		StubServer.state().row("users", "id", "1004").put("third_only", "true");
		AppHost.login("lily@example.com", "pass123");
		ThirdAccountBindActivity bindings = openBindings().get();
		unbindSina(bindings);
		// Instead of unbinding, the app signs out: the cached user is gone at once and the login
		// screen is started.
		assertNull(AppCache.getCurrentUser());
		assertTrue(AppHost.follow(bindings) instanceof LoginActivity);
		// The server token is unchanged, so no unbind reached the server.
		assertEquals("sina-token-1004", StubServer.state().row("users", "id", "1004").getString("sina_weibo_token"));
	}
}
