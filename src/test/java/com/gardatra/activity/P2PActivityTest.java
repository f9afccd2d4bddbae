/*
 * Drives the private chat screen against the stub server. Setup starts the server and signs in,
 * and a test seeds extra messages through earlier() when it needs them. open() then starts the
 * chat with partner 1002 from a bare activity and waits for the conversation's newest line. rows()
 * reads only the list's laid-out children as text, so tests check what is on screen, while the
 * stub server's dialogs table shows what was actually sent.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.base.AppHelper;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import stub.server.StubServer;

/** A private chat: the conversation, a text sent, a voice message recorded, sent and played. */
@RunWith(RobolectricTestRunner.class)
public class P2PActivityTest {
	private P2PActivity chat;
	private ListView list;

	@Before
	public void signIn() throws Exception {
		AppHost.startServer();
		AppHost.login("xiaoming@example.com", "pass123");
	}

	private void open() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openP2P(from, "小红", "1002");
		chat = (P2PActivity) AppHost.follow(from);
		list = (ListView) chat.findViewById(R.id.p2p_chat_list);
		// Waiting for the newest line keeps a test from reading the list before the conversation
		// has loaded.
		AppHost.waitFor(() -> rows().contains("好啊，八点见"));
	}

	/** A message from 小红 to me, older than the others. */
	private static void earlier(int minute, String type, String content) {
		// The id is "e" plus the minute, and both times grow with it: minute 0 gives created
		// "08:10" and created_microtime "900000000000010", minute 9 gives "08:19" and "...19", so
		// for minutes 0 to 9 the suffix keeps two digits and the rows order the same as text and
		// as numbers.
		StubServer.state().add("dialogs", JSON.parseObject("{\"id\":\"e" + minute + "\",\"type\":\"" + type
				+ "\",\"content\":\"" + content + "\",\"from_user_id\":\"1002\",\"to_user_id\":\"1001\",\"send_extra\":\"\","
				+ "\"created\":\"08:" + (10 + minute) + "\",\"created_microtime\":\"9000000000000" + (10 + minute)
				+ "\",\"file_url\":\"" + StubServer.state().base + "files/voice.amr\",\"time_lenght\":\"5\"}"));
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** The texts of the chat's rows, header aside, in the order shown. */
	private String rows() {
		StringBuilder rows = new StringBuilder();
		// getChildCount covers only the rows currently laid out, so rows scrolled off screen are
		// missing from the result.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.append(AppHost.visibleTexts(list.getChildAt(i))).append('\n');
		}
		return rows.toString();
	}

	@Test
	public void theConversationIsShownAndATextIsSentToItsEnd() throws Exception {
		open();
		String before = rows();
		assertTrue(before, before.indexOf("今晚一起看球吗？") < before.indexOf("好啊，八点见"));

		((EditText) chat.findViewById(R.id.p2p_comment_edit)).setText("不见不散");
		chat.findViewById(R.id.p2p_chat_send_btn).performClick();
		// The time label "刚刚" appears once the new message is listed, and its row must then be the
		// last line.
		AppHost.waitFor(() -> rows().contains("刚刚"));
		String[] after = rows().split("\n");
		assertTrue(rows(), after[after.length - 1].contains("不见不散"));
		// The stored row shows the text was sent to the partner, not only added to the list.
		List<JSONObject> sent = StubServer.state().rows("dialogs", "content", "不见不散");
		assertEquals("1002", sent.get(0).getString("to_user_id"));

		// The title bar's right button opens a screen for the partner, whose id travels as
		// LOGIN_USERID_KEY.
		chat.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		assertEquals("1002", AppHost.follow(chat).getIntent().getStringExtra("LOGIN_USERID_KEY"));
	}

	@Test
	public void earlierMessagesAreLoadedAboveTheNewestTen() throws Exception {
		for (int minute = 0; minute < 10; minute++) {
			earlier(minute, "text", "旧消息" + minute);
		}
		open();
		TextView loadEarlier = (TextView) chat.findViewById(R.id.load_text);
		assertEquals(View.VISIBLE, loadEarlier.getVisibility());
		// Ten seeded messages plus the conversation's own two make twelve, but only the newest ten
		// come on opening; the list's extra item is the header.
		assertEquals(10, list.getAdapter().getCount() - 1); // the header aside
		chat.findViewById(R.id.load_root).performClick();
		// Loading earlier brings the remaining two, and with nothing older left the load link is
		// hidden.
		AppHost.waitFor(() -> list.getAdapter().getCount() - 1 == 12);
		assertEquals(View.GONE, loadEarlier.getVisibility());
		// Scrolling to the top lays out the oldest row, which rows() cannot see otherwise.
		list.setSelection(0);
		AppHost.waitFor(() -> rows().contains("旧消息0"));
	}

	@Test
	public void aVoiceMessageShowsItsLength() throws Exception {
		earlier(0, "voice", "");
		open();
		// The seeded time_lenght "5" is shown as 5 followed by a double quote.
		assertTrue(rows(), rows().contains("5\""));
	}

	@Test
	public void aMessageOfAnotherTypeLeavesTheConversationShown() throws Exception {
		// An image message, a type no other test seeds, must leave the text rows of the
		// conversation shown.
		earlier(0, "image", "");
		open();
		assertTrue(rows(), rows().contains("今晚一起看球吗？"));
	}

	@Test
	public void aVoiceMessageHeldDownReachesThePartner() throws Exception {
		open();
		// Switching to voice input exposes the hold-to-talk area that the touch events are
		// dispatched to.
		chat.findViewById(R.id.p2p_chat_voice_type_btn).performClick();
		View hold = chat.findViewById(R.id.p2p_chat_voice_root);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the microphone is open once the recording shows its seconds
		AppHost.waitFor(() -> "0\"".equals(((TextView) chat.findViewById(R.id.record_dialog_msg)).getText().toString()));
		// Lifting the finger ends the recording, which must then arrive on the server as a voice
		// message to the partner.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppHost.waitFor(() -> !StubServer.state().rows("dialogs", "type", "voice").isEmpty());
		assertEquals("1002", StubServer.state().rows("dialogs", "type", "voice").get(0).getString("to_user_id"));
	}

	@Test
	public void aTextThatFailedToGoIsSentAgainWithRetry() throws Exception {
		open();
		// The real address is kept so it can be restored before the retry.
		String server = System.getProperty("app.server");
		// Binding port 0 and closing the socket yields a loopback port with no listener, so
		// requests to it fail.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("app.server", "http://127.0.0.1:" + closed.getLocalPort() + "/"); // the network is down
		((EditText) chat.findViewById(R.id.p2p_comment_edit)).setText("在吗");
		chat.findViewById(R.id.p2p_chat_send_btn).performClick();
		AppHost.waitFor(() -> rows().contains("在吗 失败"));

		System.setProperty("app.server", server);
		// The failed message is the last row, and its own retry button resends it.
		View failed = list.getChildAt(list.getChildCount() - 1);
		failed.findViewById(R.id.channelhall_text_send_retry_btn).performClick();
		AppHost.waitFor(() -> rows().contains("在吗 刚刚"));
		// A single stored copy shows the failed attempt stored nothing and the retry posted once.
		assertEquals(1, StubServer.state().rows("dialogs", "content", "在吗").size());
	}
}
