/*
 * Tests the friends screen, which open starts in setup through AppHelper. It is built by a
 * controller kept in page so the last test can pause and resume it. Tabs are switched by clicking
 * their buttons. row waits until the list's adapter, item count and child count all match the
 * expected count, then returns one row's visible texts. Tests click rows or row buttons and then
 * check the started screen, a toast, the following count or the server's follows table.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.base.AppHelper;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Friends: recent chats, the users I follow and my followers, following back, adding friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsManageActivityTest {
	/**
	 * Kept so a test can pause and resume the screen around another activity.
	 */
	private ActivityController<FriendsManageActivity> page;
	private FriendsManageActivity screen;
	private ListView list;

	@Before
	public void open() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openFriendsManage(from);
		page = Robolectric.buildActivity(FriendsManageActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		screen = page.get();
		list = (ListView) screen.findViewById(R.id.gardatra_friend_list);
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Waits for the tab's rows and gives the texts of one. */
	private String row(int count, int position) throws Exception {
		// Both counts must match: the adapter can hold the rows before the list lays them out as
		// children, and getChildAt needs children.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
		return AppHost.visibleTexts(list.getChildAt(position)).toString();
	}

	@Test
	public void aRecentChatOpensTheConversation() throws Exception {
		String chat = row(1, 0);
		assertTrue(chat, chat.contains("小红") && chat.contains("好啊，八点见"));
		// The click goes by position; position 0 is the only recent chat.
		list.performItemClick(null, 0, 0);
		Activity p2p = AppHost.follow(screen);
		assertTrue(p2p instanceof P2PActivity);
		assertEquals("1002", p2p.getIntent().getStringExtra("LOGIN_USERID_KEY"));
	}

	@Test
	public void aTabLeftWhileItLoadsLeavesTheTabReturnedToShown() throws Exception {
		// Waiting for the recent tab's rows first means the next switch interrupts only the
		// following tab's load; on return the list must show and the first loading view must be
		// hidden.
		row(1, 0);
		screen.findViewById(R.id.gardatra_friend_me_attention_btn).performClick();
		screen.findViewById(R.id.gardatra_friend_recent_btn).performClick();
		AppHost.waitFor(() -> list.isShown());
		assertTrue(row(1, 0).contains("小红"));
		assertFalse(screen.findViewById(R.id.wait_loading1).isShown());
	}

	@Test
	public void aUserIFollowOpensTheirProfile() throws Exception {
		screen.findViewById(R.id.gardatra_friend_me_attention_btn).performClick();
		// Position 1 is the second user followed; calling row twice only waits again.
		assertTrue(row(2, 1), row(2, 1).contains("Lily"));
		list.performItemClick(null, 1, 1);
		Activity profile = AppHost.follow(screen);
		assertTrue(profile instanceof OtherUserActivityNew);
		assertEquals("1004", profile.getIntent().getStringExtra("LOGIN_USERID_KEY"));
	}

	@Test
	public void aFollowerIsFollowedBack() throws Exception {
		screen.findViewById(R.id.gardatra_friend_attention_me_btn).performClick();
		TextView following = (TextView) screen.findViewById(R.id.gardatra_friend_me_attention_num);
		// The two followers come in no fixed order, so the one to follow back is found by its
		// text.
		int aqiang = row(2, 0).contains("阿强") ? 0 : 1;
		assertEquals("2", following.getText().toString());
		list.getChildAt(aqiang).findViewById(R.id.gardatra_friend_one_root).performClick();
		AppHost.waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The following count goes from 2 to 3 once the follow succeeds, and exactly one follows
		// row is stored.
		assertEquals("3", following.getText().toString());
		assertEquals(1, StubServer.state().rows("follows", "user_id", "1001", "target_id", "1003").size());
	}

	@Test
	public void usersFollowedInAddFriendsShowOnReturn() throws Exception {
		screen.findViewById(R.id.gardatra_friend_me_attention_btn).performClick();
		row(2, 0);
		screen.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		// Peeked, not taken, so AppHost.follow can still take the intent and it can be passed back
		// to receiveResult.
		Intent request = shadowOf(screen).peekNextStartedActivity();
		AddFriendActivity add = (AddFriendActivity) AppHost.follow(screen);
		// The friends screen is paused while the add screen is in front.
		page.pause();
		ListView recommended = (ListView) add.findViewById(R.id.gardatra_add_friend_recommend_list);
		AppHost.waitFor(() -> recommended.getChildCount() == 1);
		recommended.getChildAt(0).findViewById(R.id.gardatra_friend_one_root).performClick(); // 阿强
		// The add screen sets result 3 after a follow; that result is handed back to the friends
		// screen by hand before it resumes.
		AppHost.waitFor(() -> shadowOf(add).getResultCode() == 3);
		add.finish();
		shadowOf(screen).receiveResult(request, shadowOf(add).getResultCode(), null);
		page.resume();
		// On resume the following tab reloads with three rows.
		row(3, 0); // 阿强 with the two before
		assertEquals("3", ((TextView) screen.findViewById(R.id.gardatra_friend_me_attention_num)).getText().toString());
	}
}
