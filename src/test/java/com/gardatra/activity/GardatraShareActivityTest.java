/*
 * Tests the share screen, opened through AppHelper with a text, an image URL on the stub server
 * and a programme id. shared reads the stub's share row by its text. One test checks which sync
 * flags the server stored for the sites the user has bound. The other checks the screen's
 * refusals: text over the limit, empty text, no site chosen, and an unbound site that starts
 * authorisation instead.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.base.AppHelper;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;
import com.solmevia.ui.WeiboAuthorizeWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Sharing a program to the sites the user has bound. */
@RunWith(RobolectricTestRunner.class)
public class GardatraShareActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private GardatraShareActivity openShare() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openShare(from, "推荐《远山的回声》", StubServer.state().base + "files/list_p101.jpg", "p101", "", "");
		return (GardatraShareActivity) AppHost.follow(from);
	}

	private static JSONObject shared() {
		return StubServer.state().row("shares", "content", "推荐《远山的回声》");
	}

	@Test
	public void theTextIsSharedToTheBoundSites() throws Exception {
		// Gives that user renren credentials in the stub before sign-in, so the share screen sees
		// renren as bound besides Sina.
		StubServer.state().row("users", "id", "1004").fluentPut("renren_token", "rr").put("renren_secret", "rr-secret");
		AppHost.login("lily@example.com", "pass123");
		GardatraShareActivity share = openShare();
		share.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		AppHost.waitFor(share::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("p101", shared().getString("share_id"));
		// Bound sites are sent as true; the unbound ones are absent from the row, so get returns
		// null.
		assertEquals(true, shared().get("sync_sina"));
		assertEquals(true, shared().get("sync_renren"));
		assertNull(shared().get("sync_qzone"));
		assertNull(shared().get("sync_tencent"));
	}

	@Test
	public void nothingIsSharedWithoutASiteOrText() throws Exception {
		AppHost.login("lily@example.com", "pass123");
		GardatraShareActivity share = openShare();
		EditText text = (EditText) share.findViewById(R.id.gardatra_share_comment_edit);
		// 100 copies of one character fill the limit; the appended character is refused with a
		// toast and the length stays 100.
		text.setText(new String(new char[100]).replace('\0', '字'));
		text.append("多");
		assertEquals(100, text.length());
		assertEquals("分享内容不能超过100个字", ShadowToast.getTextOfLatestToast());
		text.setText("");
		share.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());

		// With Sina toggled off no site is chosen, so even with text the share is refused and
		// nothing is stored.
		share.findViewById(R.id.gardatra_share_sina_weibo_btn).performClick(); // Sina off
		text.setText("好看");
		share.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		assertEquals("请先绑定新浪或腾讯微博", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.state().table("shares").isEmpty());

		// a site not bound yet is bound first
		share.findViewById(R.id.gardatra_share_tencent_weibo_btn).performClick();
		Intent bind = shadowOf(share).getNextStartedActivity();
		assertEquals(WeiboAuthorizeWebViewActivity.class.getName(), bind.getComponent().getClassName());
		// The test expects TAG 1 in the authorize intent started by the Tencent button.
		assertEquals(1, bind.getIntExtra("TAG", 0));
	}
}
