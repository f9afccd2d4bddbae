/*
 * Drives the add-friend screen under Robolectric against the stub server, with the user signed in
 * before each test. The tests cover following a recommended user from the list, searching by
 * nickname and then following and opening a result, the hint for a search that finds no one, and
 * the entries that open a profile or the contacts screen. Each test opens the screen through
 * openAddFriend and waits for list rows with row. Follows are checked in the stub server's follows
 * table through follows.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** Adding friends: the users recommended, and searching users by nickname. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

	/**
	 * Every test begins signed in as the same user, whose id the follow checks give as 1001.
	 */
	@Before
	public void signIn() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** The screen as the friends screen's add button opens it. */
	private AddFriendActivity openAddFriend() {
		// The friends-manage activity is only built, not set up, and serves as the context of the
		// intent that opens the screen. setup() then runs the screen's lifecycle so its views
		// exist before the tests look them up.
		Activity from = Robolectric.buildActivity(FriendsManageActivity.class).get();
		return Robolectric.buildActivity(AddFriendActivity.class, new Intent(from, AddFriendActivity.class)).setup().get();
	}

	/**
	 * Waits until both the adapter and the list hold exactly count rows before taking one, because
	 * the rows arrive after the server answers. With count 1 and position 0 it returns the only
	 * row.
	 */
	private static View row(ListView list, int count, int position) throws Exception {
		AppHost.waitFor(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
		return list.getChildAt(position);
	}

	/**
	 * True when the stub server holds at least one follows row from user to target.
	 */
	private static boolean follows(String user, String target) {
		return !StubServer.state().rows("follows", "user_id", user, "target_id", target).isEmpty();
	}

	@Test
	public void aRecommendedUserIsFollowed() throws Exception {
		AddFriendActivity screen = openAddFriend();
		// The recommended list must show exactly one row, the user with id 1003.
		View aqiang = row((ListView) screen.findViewById(R.id.gardatra_add_friend_recommend_list), 1, 0);
		assertTrue(AppHost.visibleTexts(aqiang).contains("阿强"));
		// Clicking the row's follow area should bring up its done area once the server answers.
		// The screen then holds result code 3, and the stub server records 1001 following 1003.
		aqiang.findViewById(R.id.gardatra_friend_one_root).performClick();
		AppHost.waitFor(() -> aqiang.findViewById(R.id.gardatra_friend_done_root).getVisibility() == View.VISIBLE);
		assertEquals(3, shadowOf(screen).getResultCode());
		assertTrue(follows("1001", "1003"));
	}

	@Test
	public void aUserFoundByNicknameIsFollowedAndOpened() throws Exception {
		AddFriendActivity screen = openAddFriend();
		// The title bar's right button starts the search screen, which AppHost.follow hands back.
		screen.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		SearchFriendActivity search = (SearchFriendActivity) AppHost.follow(screen);
		((TextView) search.findViewById(R.id.gardatra_search_edit)).setText("强");
		search.findViewById(R.id.gardatra_search_btn).performClick();
		ListView results = (ListView) search.findViewById(R.id.gardatra_search_result_list);
		View aqiang = row(results, 1, 0);
		// The hint above the results quotes the search text.
		assertEquals("包含\"强\"的慢慢看用户",
				((TextView) search.findViewById(R.id.gardatra_search_result_textview)).getText().toString());
		aqiang.findViewById(R.id.gardatra_friend_one_root).performClick();
		AppHost.waitFor(() -> shadowOf(search).getResultCode() == 3);
		assertTrue(follows("1001", "1003"));

		// Clicking the same row as a list item opens the user's profile, passing the id 1003 under
		// LOGIN_USERID_KEY.
		results.performItemClick(aqiang, 0, 0);
		Activity profile = AppHost.follow(search);
		assertEquals("1003", profile.getIntent().getStringExtra("LOGIN_USERID_KEY"));
	}

	@Test
	public void aSearchThatFindsNobodySaysSo() throws Exception {
		AddFriendActivity screen = openAddFriend();
		screen.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		SearchFriendActivity search = (SearchFriendActivity) AppHost.follow(screen);
		((TextView) search.findViewById(R.id.gardatra_search_edit)).setText("无此人");
		search.findViewById(R.id.gardatra_search_btn).performClick();
		TextView hint = (TextView) search.findViewById(R.id.gardatra_search_result_textview);
		// No row is awaited here; only the hint text tells that the search found nobody.
		AppHost.waitFor(() -> hint.getText().toString().equals("没有包含\"无此人\"的慢慢看用户"));
	}

	@Test
	public void aRecommendedUserOpensTheirProfileAndContactsOpenTheirScreen() throws Exception {
		AddFriendActivity screen = openAddFriend();
		ListView list = (ListView) screen.findViewById(R.id.gardatra_add_friend_recommend_list);
		// The recommended row opens OtherUserActivityNew. The contacts entry starts
		// AddFriendFromContactsActivity with the add-attention function type.
		list.performItemClick(row(list, 1, 0), 0, 0);
		assertTrue(AppHost.follow(screen) instanceof OtherUserActivityNew);
		screen.findViewById(R.id.gardatra_add_friend_from_contact).performClick();
		Intent contacts = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddFriendFromContactsActivity.class.getName(), contacts.getComponent().getClassName());
		assertEquals("CONTACT_FUNC_TYPE_ADD_ATTENTION", contacts.getStringExtra("INTENT_CONTACT_FUNC_TYPE_KEY"));
	}
}
