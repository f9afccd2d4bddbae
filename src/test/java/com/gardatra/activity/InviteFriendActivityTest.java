/*
 * Tests inviting friends to a channel; every test signs in first against AppHost's server. A
 * watching row for user 1002 on ch01 is added before the screen opens, the screen is opened from a
 * blank activity through AppHelper, and AppHost.follow turns the started intent into the next
 * activity. The check covers the split between the avatar strip and the list, the invite notice on
 * the server, and the contacts row's intent.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.gardatra.base.AppHelper;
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

/** Inviting friends to watch a channel: those already watching it are shown apart. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

	@Before
	public void signIn() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void aFriendIsInvitedAndOneWatchingAlreadyIsShownApart() throws Exception {
		// User 1002 watching ch01 is expected in the avatar strip rather than among the rows to
		// invite.
		StubServer.state().add("watching", JSON.parseObject("{\"user_id\":\"1002\",\"type\":\"channel\",\"id\":\"ch01\"}"));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openInviteFriend(from, "ch01");
		InviteFriendActivity screen = (InviteFriendActivity) AppHost.follow(from);
		ListView list = (ListView) screen.findViewById(R.id.gardatra_invite_friend_to_channelhall_list);
		// Lily and 阿强, then the row that invites from the contacts
		AppHost.waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		ViewGroup watching = (ViewGroup) screen.findViewById(R.id.gardatra_invite_friend_to_channelhall_avatar_scrolllayout);
		// Exactly one avatar: the friend already watching.
		assertEquals(1, watching.getChildCount());

		assertTrue(AppHost.visibleTexts(list.getChildAt(0)).contains("Lily"));
		// The first row's invite button posts a friend_invite_watch notice for user 1004, which
		// carries the channel id.
		list.getChildAt(0).findViewById(R.id.gardatra_invite_friend_btn).performClick();
		AppHost.waitFor(() -> "发送邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ch01", StubServer.state()
				.row("notices", "type", "friend_invite_watch", "to_user_id", "1004").getString("channel_id"));

		// Position 2, after the two friends, is the contacts row; its intent names the
		// invite-watch function and the channel.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent contacts = shadowOf(screen).getNextStartedActivity();
		assertEquals("CONTACT_FUNC_TYPE_INVITE_WATCH", contacts.getStringExtra("INTENT_CONTACT_FUNC_TYPE_KEY"));
		assertEquals("ch01", contacts.getStringExtra("INTENT_CHANNEL_ID_KEY"));
	}
}
