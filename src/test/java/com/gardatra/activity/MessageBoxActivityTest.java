/*
 * Checks the notice box against the notices kept in the server state for the signed-in user.
 * Before each test the server starts, user 1001 signs in and one chat entry is added. The box is
 * then built and awaited until it shows three rows, and box and list hold that screen for the
 * tests. Tests click rows, drive the context and options menus directly with RoboMenuItem ids, and
 * read the stored notices to confirm that hiding is recorded per user in hidden_by.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.gardatra.net.GardatraApi;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import stub.server.Messages;
import stub.server.StubServer;

/** The notices: the list, opening one, removing one and clearing them all. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxActivityTest {
	private MessageBoxActivity box;
	private ListView list;

	@Before
	public void openTheBox() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
		// The entry is added before the box is built so that the first load already includes it,
		// as the newest of the three rows.
		GardatraApi.addDialog("1002", "token-1002", "", "今晚一起看吗", "1001", false, false, false, false);
		box = Robolectric.buildActivity(MessageBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageBoxActivity.class)).setup().get();
		list = (ListView) box.findViewById(R.id.messagebox_list);
		AppHost.waitFor(() -> list.getChildCount() == 3);
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void theNoticesShowNewestFirstAndAChatOpensItsConversation() throws Exception {
		List<String> texts = AppHost.visibleTexts(list);
		assertEquals("今晚一起看吗", texts.get(0));
		assertTrue(texts.toString(), texts.contains("阿强 关注了你") && texts.contains("新版节目单上线了"));
		// Showing the notices is expected to mark them read on the server, which may lag, so the
		// unread count is polled.
		AppHost.waitFor(() -> Messages.unread(StubServer.state(), "1001") == 0);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = shadowOf(box).getNextStartedActivity();
		assertEquals(P2PActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("小红", chat.getStringExtra("LOGIN_NICKNAME_KEY"));
	}

	@Test
	public void aNoticeIsRemovedFromItsMenu() throws Exception {
		// The long click on row 1 picks the notice that menu item 0 acts on, and row 1 is expected
		// to be notice 6001.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		box.onContextItemSelected(new RoboMenuItem(0));
		AppHost.waitFor(() -> list.getChildCount() == 2);
		assertTrue(StubServer.state().row("notices", "_id", "6001").getJSONArray("hidden_by").contains("1001"));
	}

	@Test
	public void clearingEmptiesTheBoxAfterTheUserConfirms() throws Exception {
		box.onOptionsItemSelected(new RoboMenuItem(1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the dialog's click handling finishes before
		// polling for the empty hint.
		shadowOf(Looper.getMainLooper()).idle();
		final View empty = box.findViewById(R.id.messagebox_empty_hint);
		AppHost.waitFor(() -> empty.isShown());
		for (JSONObject notice : StubServer.state().table("notices")) {
			// String.matches needs the whole string to match, so this pattern selects notices
			// whose to_user_id is empty or exactly 1001.
			if (notice.getString("to_user_id").matches("|1001")) {
				assertTrue(notice.getJSONArray("hidden_by").contains("1001"));
			}
		}
	}

	@Test
	public void anotherUserSignedInMeanwhileSeesOnlyTheirOwnNotices() throws Exception {
		// A second box over the same login; pausing it, switching user and resuming it expects the
		// list to reload for the new user.
		ActivityController<MessageBoxActivity> screen = Robolectric.buildActivity(MessageBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageBoxActivity.class)).setup();
		final ListView shown = (ListView) screen.get().findViewById(R.id.messagebox_list);
		AppHost.waitFor(() -> shown.getChildCount() == 3);
		screen.pause();
		AppHost.login("aqiang@example.com", "pass123");
		screen.resume();
		AppHost.waitFor(() -> AppHost.visibleTexts(shown).contains("新版节目单上线了"));
		List<String> texts = AppHost.visibleTexts(shown);
		assertTrue(texts.toString(), !texts.contains("阿强 关注了你") && !texts.contains("今晚一起看吗"));
		// Exactly one copy shows that the reload replaced the earlier rows rather than adding to
		// them.
		assertEquals(texts.toString(), 1, Collections.frequency(texts, "新版节目单上线了"));
	}
}
