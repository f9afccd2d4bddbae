/*
 * Every test signs in as user 1001 before it runs, so invites and follows are sent from that user.
 * `open` joins room r01 through GardatraApi to obtain its RoomInfoContent. It then opens either
 * the friend-invite screen or the find-friends screen with that room. `row` waits until a list is
 * visible and its adapter holds enough rows, then builds the wanted row straight from the adapter.
 * `invited` looks in the server's notices table for a liveroom_invite to a user in r01. Invites
 * and follows are sent in the background, so tests wait on server state instead of checking at
 * once.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.base.AppHelper;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.net.GardatraApi;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.StubServer;

/** Inviting friends into a live room: from the people the user knows, and by a search. */
@RunWith(RobolectricTestRunner.class)
public class RoomInviteTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private static boolean invited(String userId) {
		// row() gives null when nothing matches, so a non-null result means the invite notice was
		// stored.
		return StubServer.state().row("notices", "type", "liveroom_invite", "to_user_id", userId, "liveroom_id", "r01") != null;
	}

	/** Opens a screen of the invitation with the room, as the room's online list does. */
	private static Activity open(boolean find) throws Exception {
		// Joining as user 1001 with their token returns the room data that the invite screens are
		// given.
		RoomInfoContent room = GardatraApi.joinLiveRoom("1001", "token-1001", "r01").getData();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		if (find) {
			AppHelper.openRoomInviteFriends(from, room);
		} else {
			AppHelper.openRoomInvite(from, room);
		}
		return AppHost.follow(from);
	}

	private static View row(Activity screen, int listId, int position) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// the list shows again once its tab's load is done
		AppHost.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
				&& list.getAdapter().getCount() > position);
		// getView with a null convertView builds a fresh row that is wired to the adapter's
		// handlers, so clicks on it act without the list being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void aFriendTheUserFollowsIsInvitedFromTheRoom() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The room screen loads r01 and shows its online button only when ready, which the next
		// line waits for.
		AppHelper.openLiveRoom(from, "r01", "", "");
		LiveRoomActivity room = (LiveRoomActivity) AppHost.follow(from);
		AppHost.waitFor(() -> room.findViewById(R.id.online_btn).getVisibility() == View.VISIBLE);
		room.findViewById(R.id.online_btn).performClick();
		// The online button opens a dialog, and that dialog's invite entry starts the invite
		// screen from the room.
		ShadowDialog.getLatestDialog().findViewById(R.id.live_online_invite).performClick();
		Activity invite = AppHost.follow(room);

		// the people the user follows: 小红 and Lily
		View lily = row(invite, R.id.gardatra_friend_list, 1);
		// Position 1 in the followed list is user 1004, the one whose invite is then checked.
		assertEquals("Lily", ((TextView) lily.findViewById(R.id.gardatra_friend_name)).getText().toString());
		lily.findViewById(R.id.gardatra_do_invite_root).performClick();
		// The done view shows at once on the click, before the server records the invite, which is
		// awaited next.
		assertEquals(View.VISIBLE, lily.findViewById(R.id.gardatra_invite_done_root).getVisibility());
		AppHost.waitFor(() -> invited("1004"));
	}

	@Test
	public void aTabLeftWhileItLoadsLeavesTheKnownTabShown() throws Exception {
		Activity invite = open(false);
		row(invite, R.id.gardatra_friend_list, 1);
		// Switching to the other tab and straight back means the other tab's load is still running
		// when the followed tab returns.
		invite.findViewById(R.id.gardatra_maybe_know_btn).performClick();
		invite.findViewById(R.id.gardatra_friend_me_attention_btn).performClick();
		View lily = row(invite, R.id.gardatra_friend_list, 1);
		assertEquals("Lily", ((TextView) lily.findViewById(R.id.gardatra_friend_name)).getText().toString());
		// The followed rows stay, and the loading view is INVISIBLE, so the late load of the left
		// tab does not replace them.
		assertEquals(View.INVISIBLE, invite.findViewById(R.id.wait_loading1).getVisibility());
	}

	@Test
	public void theLetterHintStaysHalfASecondAfterTheFingerLifts() throws Exception {
		Activity invite = open(false);
		row(invite, R.id.gardatra_friend_list, 1);
		View bar = invite.findViewById(R.id.gardatra_friend_fast_scroller);
		TextView hint = (TextView) invite.findViewById(R.id.gardatra_friend_atoz);
		// A press and release at (1, 1), the very top of the bar, selects the letter "A".
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// idle() runs posted work without moving the clock, so the hint is still visible. idleFor
		// then moves the clock 500 ms, and by then the hint has gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void aRecommendedUserIsFollowedAndInvited() throws Exception {
		Activity invite = open(false);
		// Shows the people-you-may-know tab, whose first row is user 1003, still not followed.
		invite.findViewById(R.id.gardatra_maybe_know_btn).performClick();
		View aqiang = row(invite, R.id.gardatra_friend_list, 0);
		assertEquals("阿强", ((TextView) aqiang.findViewById(R.id.gardatra_friend_name)).getText().toString());
		// An unfollowed user's button offers "关注并邀请", and one tap stores both the invite notice
		// and a follow from 1001 to 1003.
		assertEquals("关注并邀请", ((TextView) aqiang.findViewById(R.id.gardatra_do_invite_text)).getText().toString());
		aqiang.findViewById(R.id.gardatra_do_invite_root).performClick();
		AppHost.waitFor(() -> invited("1003"));
		AppHost.waitFor(() -> StubServer.state().row("follows", "user_id", "1001", "target_id", "1003") != null);
	}

	@Test
	public void aUserFoundByNameIsFollowedAndInvited() throws Exception {
		Activity invite = open(false);
		// The title bar's right button opens the find-friends screen from the invite screen.
		invite.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		Activity find = AppHost.follow(invite);
		((EditText) find.findViewById(R.id.gardatra_search_edit)).setText("阿强");
		// The search title bar's right button runs the search over what was typed.
		find.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		View aqiang = row(find, R.id.gardatra_search_result_list, 0);
		// The result heading repeats the query inside its text.
		assertEquals("包含\"阿强\"的慢慢看用户", ((TextView) find.findViewById(R.id.gardatra_search_result_textview)).getText().toString());
		assertEquals("关注并邀请", ((TextView) aqiang.findViewById(R.id.gardatra_do_invite_text)).getText().toString());
		aqiang.findViewById(R.id.gardatra_do_invite_root).performClick();
		AppHost.waitFor(() -> invited("1003"));
		AppHost.waitFor(() -> StubServer.state().row("follows", "user_id", "1001", "target_id", "1003") != null);
	}

	@Test
	public void aSearchThatFindsNobodySaysSo() throws Exception {
		Activity find = open(true);
		((EditText) find.findViewById(R.id.gardatra_search_edit)).setText("没有这个人");
		find.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		TextView hint = (TextView) find.findViewById(R.id.gardatra_search_result_textview);
		// The hint text changes only when the search returns, so the empty-adapter check waits for
		// it.
		AppHost.waitFor(() -> hint.getText().toString().startsWith("没有包含"));
		assertEquals(0, ((ListView) find.findViewById(R.id.gardatra_search_result_list)).getAdapter().getCount());
	}

	@Test
	public void friendsInThePhonesContactsAreInvitedWithTheRoom() throws Exception {
		Activity find = open(true);
		// The contacts entry starts AddFriendFromContactsActivity in its live-room-invite mode,
		// carrying the room as a parcelable whose id is r01.
		find.findViewById(R.id.gardatra_find_friend_from_contact).performClick();
		Intent contacts = shadowOf(find).getNextStartedActivity();
		assertEquals(AddFriendFromContactsActivity.class.getName(), contacts.getComponent().getClassName());
		assertEquals("CONTACT_FUNC_TYPE_INVITE_LIVE_ROOM", contacts.getStringExtra("INTENT_CONTACT_FUNC_TYPE_KEY"));
		assertEquals("r01", ((RoomInfoContent) contacts.getParcelableExtra("INTENT_ROOM_INFO_KEY")).getId());
	}
}
