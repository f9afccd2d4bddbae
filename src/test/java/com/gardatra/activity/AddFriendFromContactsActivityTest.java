/*
 * Tests the contacts screen against the stub server and a Robolectric address-book provider. A
 * contact matching a user is followed, a contact who is no user is invited to sign up, and with
 * the invite-watch type a user contact is invited to a channel. Each test opens the screen through
 * the helper the calling screens use and waits for its three rows. Results are checked in the stub
 * server's tables and through the toasts.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.gardatra.base.AppHelper;
import com.gardatra.contact.ContactReaderTest;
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

/**
 * Friends from the phone's contacts: a contact who is a user is followed, one who is not is
 * invited to sign up. The phone holds Anna, 李娜 and 张伟; Anna's number is 阿强's, who follows me.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendFromContactsActivityTest {
	private ListView list;

	@Before
	public void open() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
		// The address-book provider is registered under the contacts authority so the screen reads
		// the fake contacts. User 1003 is then given the phone number of one of those contacts,
		// which links that contact to an account.
		Robolectric.setupContentProvider(ContactReaderTest.AddressBook.class, ContactsContract.AUTHORITY);
		StubServer.state().row("users", "id", "1003").put("phone", "13900139000");
		// the address book as the phone uploaded it before
		StubServer.state().add("contacts", JSON.parseObject("{\"user_id\":\"1001\",\"name\":\"Anna\",\"phones\":[\"13900139000\"]}"));
	}

	/** Opens the screen as the add-friend (or invite) screen does, and waits for the contacts. */
	private void open(String type, String channelId) throws Exception {
		// A plain set-up activity is the starting point: AppHelper builds and starts the intent,
		// and AppHost.follow returns the screen it opened.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openAddFriendFromContacts(from, type, channelId, null);
		AddFriendFromContactsActivity screen = (AddFriendFromContactsActivity) AppHost.follow(from);
		list = (ListView) screen.findViewById(R.id.add_friend_from_contacts_list);
		// Waits for an adapter and three rows, one per contact in the address book.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void aContactWhoIsAUserIsFollowed() throws Exception {
		open("CONTACT_FUNC_TYPE_ADD_ATTENTION", "");
		View aqiang = list.getChildAt(0);
		// Row 0 is the contact matched to user 1003, showing the user's nickname before the
		// contact's name.
		assertEquals("[阿强, Anna]", AppHost.visibleTexts(aqiang).subList(0, 2).toString());
		aqiang.findViewById(R.id.contacts_item_attention_root).performClick();
		AppHost.waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one follows row is expected, so the click adds no duplicate.
		assertEquals(1, StubServer.state().rows("follows", "user_id", "1001", "target_id", "1003").size());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.contacts_item_done_root).getVisibility());
	}

	@Test
	public void aContactWhoIsNoUserIsInvitedToSignUp() throws Exception {
		open("CONTACT_FUNC_TYPE_ADD_ATTENTION", "");
		// Row 2 is a contact with no account, and the invitation is stored under that contact's
		// phone number.
		View zhangwei = list.getChildAt(2);
		assertTrue(AppHost.visibleTexts(zhangwei).contains("张伟"));
		zhangwei.findViewById(R.id.contacts_item_invite_join_gardatra_root).performClick();
		AppHost.waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("张伟", StubServer.state().row("invitations", "contact", "13800138000").getString("name"));
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.contacts_item_done_root).getVisibility());
	}

	@Test
	public void aContactWhoIsAUserIsInvitedToWatchTheChannel() throws Exception {
		// The channel id passed on opening should end up on the invite-watch notice sent to user
		// 1003.
		open("CONTACT_FUNC_TYPE_INVITE_WATCH", "ch01");
		list.getChildAt(0).findViewById(R.id.contacts_item_invite_root).performClick();
		AppHost.waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ch01", StubServer.state()
				.row("notices", "type", "friend_invite_watch", "to_user_id", "1003").getString("channel_id"));
	}
}
