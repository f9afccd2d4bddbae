/*
 * Setup signs in and stores, through the API, one earlier share synced to Sina. It then opens the
 * user's profile, clicks the Sina button once it exists, and follows to the weibo screen. One test
 * waits for the post list to hold two rows and checks their texts. The other confirms unbinding
 * and checks that the server row's Sina token and the cached user's Sina secret are both empty.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.gardatra.base.AppHelper;
import com.gardatra.net.GardatraApi;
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

import java.util.Arrays;

import stub.server.StubServer;

/** My bound Sina weibo, opened from my page: what I shared there, and unbinding it. */
@RunWith(RobolectricTestRunner.class)
public class GardatraUserWeiboActivityTest {
	private GardatraUserWeiboActivity weibo;

	@Before
	public void open() throws Exception {
		AppHost.startServer();
		AppHost.login("lily@example.com", "pass123");
		// shared to Sina before, as the share screen does
		GardatraApi.addToShareList("1004", "token-1004", "周末一起看《远山的回声》", "", "p101", "", "", true, false, false, false);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openMyProfile(from);
		Activity page = AppHost.follow(from);
		// The button may not be in the view tree at once, so setup waits for it before clicking.
		AppHost.waitFor(() -> page.findViewById(R.id.gardatra_user_profile_bind_weibo_sina_btn) != null);
		page.findViewById(R.id.gardatra_user_profile_bind_weibo_sina_btn).performClick();
		weibo = (GardatraUserWeiboActivity) AppHost.follow(page);
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void myPostsOnTheSiteAreListed() throws Exception {
		ListView posts = (ListView) weibo.findViewById(R.id.user_weibo_list);
		// Two children are awaited; the visible texts must include both the account's title and
		// the shared text.
		AppHost.waitFor(() -> posts.getAdapter() != null && posts.getChildCount() == 2);
		assertTrue(AppHost.visibleTexts(posts).toString(), AppHost.visibleTexts(posts).containsAll(
				Arrays.asList("Lily的微博", "周末一起看《远山的回声》")));
	}

	@Test
	public void theWeiboIsUnbound() throws Exception {
		weibo.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm click posts work to the main looper; idling runs it before waiting for the
		// screen to finish.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.waitFor(weibo::isFinishing);
		assertEquals("", StubServer.state().row("users", "id", "1004").getString("sina_weibo_token"));
		assertEquals("", AppCache.getCurrentUser().getSina_weibo_secret());
	}
}
