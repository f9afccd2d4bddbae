/*
 * Covers the review screen that is reached by a "review_id" extra: what it shows, posting and
 * refusing replies, liking, turning reply notices on and off, and playing a voice review. Each
 * test starts the stub server and clears the screen's static reply counter before it opens a
 * screen through open(), which waits until the review has loaded. The reply() and texts() helpers
 * drive the edit box and read the list, and the server's stored rows are checked after each
 * action. Every test stops the server afterwards.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stub.server.StubServer;

/** A review with its replies: reading, replying, liking, the reply notices, a voice review. */
@RunWith(RobolectricTestRunner.class)
public class ProgramCommentReplyActivityTest {

	@Before
	public void startServer() throws Exception {
		// The server must be running before the counter is cleared, and before any screen in the
		// test loads a review.
		AppHost.startServer();
		// the reply throttle is static: no reply of an earlier test counts
		Field count = ProgramCommentReplyActivity.class.getDeclaredField("replyBurstCount");
		// setAccessible lets the test write the field whatever its access modifier is, and setInt
		// takes a null target because the field is static.
		count.setAccessible(true);
		count.setInt(null, 0);
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the review as the screen's intent gives it, once the review has loaded. */
	private static ProgramCommentReplyActivity open(String reviewId) throws Exception {
		// Only the review id is passed, as the screen's intent extra.
		Intent intent = new Intent().putExtra("review_id", reviewId);
		final ProgramCommentReplyActivity screen = Robolectric
				.buildActivity(ProgramCommentReplyActivity.class, intent).setup().get();
		// The root view turns visible only once the review has arrived, so a test that asserts
		// before this could see an empty screen.
		AppHost.waitFor(() -> screen.findViewById(R.id.program_comment_reply_root).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static List<String> texts(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.program_comment_reply_list);
		// Laying the list out 480 by 4000 pixels makes it build rows for the review and its
		// replies, so visibleTexts can read them all.
		list.layout(0, 0, 480, 4000);
		return AppHost.visibleTexts(list);
	}

	private static void reply(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.program_comment_reply_edit)).setText(text);
		screen.findViewById(R.id.program_comment_reply_commit_btn).performClick();
	}

	@Test
	public void theReviewShowsWithItsProgramAndReplies() throws Exception {
		ProgramCommentReplyActivity screen = open("rv01");

		List<String> texts = texts(screen);
		// The review text, a reply count of one, the single reply and the empty-likes line must
		// all be listed.
		assertTrue(texts.toString(), texts.contains("第一集就哭了，演员太好了"));
		assertTrue(texts.toString(), texts.contains("回复(1)"));
		assertTrue(texts.toString(), texts.contains("同感，结尾那段太好了"));
		assertTrue(texts.toString(), texts.contains("还没有人赞过"));
		String program = ((TextView) screen.findViewById(R.id.program_comment_reply_program_name)).getText().toString();
		// The program name is wrapped in 《》, so a length above 2 proves there is a name between
		// the brackets.
		assertTrue(program, program.startsWith("《") && program.length() > 2);
	}

	@Test
	public void aReviewThatIsGoneSaysSoAndCloses() throws Exception {
		final ProgramCommentReplyActivity screen = Robolectric.buildActivity(ProgramCommentReplyActivity.class,
				new Intent().putExtra("review_id", "rv99")).setup().get();
		// For a review the server does not have, the screen ends itself and the last toast holds
		// the server error string.
		AppHost.waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.obtain_data_from_server_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyIsPostedAndListed() throws Exception {
		AppHost.login("aqiang@example.com", "pass123");
		final ProgramCommentReplyActivity screen = open("rv01");

		reply(screen, "我也哭了");
		// Waiting on the list lets the post round-trip finish, after which the count label rises
		// from 回复(1) to 回复(2).
		AppHost.waitFor(() -> texts(screen).contains("我也哭了"));
		assertTrue(texts(screen).contains("回复(2)"));
		// Exactly one reply row for this review and user 1003 must exist on the server.
		assertEquals(1, StubServer.state().rows("review_comments", "review_id", "rv01", "user_id", "1003").size());
	}

	@Test
	public void aReplyWithABannedWordIsRefusedWithItsReason() throws Exception {
		AppHost.login("aqiang@example.com", "pass123");
		final ProgramCommentReplyActivity screen = open("rv01");

		reply(screen, "广告链接");
		// The refusal reason is read through the comment screen test's message helper and must
		// equal the banned-word hint string.
		AppHost.waitFor(() -> ProgramCommentActivityTest.shownMessage() != null
				&& ProgramCommentActivityTest.shownMessage().equals(screen.getString(R.string.part_word_exsit_hint)));
		// No reply row for user 1003 may be stored once the text is refused.
		assertTrue(StubServer.state().rows("review_comments", "user_id", "1003").isEmpty());
	}

	@Test
	public void aLikeIsCountedAndTheButtonGoes() throws Exception {
		AppHost.login("aqiang@example.com", "pass123");
		final ProgramCommentReplyActivity screen = open("rv01");

		screen.findViewById(R.id.comment_reply_zan_btn).performClick();
		AppHost.waitFor(() -> "顶评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		// After a like, the like button is hidden and the list says the viewer likes the review.
		assertEquals(View.GONE, screen.findViewById(R.id.comment_reply_zan_btn).getVisibility());
		assertTrue(texts(screen).contains("你觉得这很赞"));
		// One vote row for this review and user 1003 must exist on the server.
		assertEquals(1, StubServer.state().rows("review_votes", "review_id", "rv01", "user_id", "1003").size());
		// on the next visit the like is remembered
		assertTrue(texts(open("rv01")).toString(), texts(open("rv01")).contains("你觉得这很赞"));
	}

	@Test
	public void aReplierTurnsTheReplyNoticesOffAndOn() throws Exception {
		AppHost.login("aqiang@example.com", "pass123");
		final ProgramCommentReplyActivity screen = open("rv01");
		final View note = screen.findViewById(R.id.program_comment_reply_note_btn);
		// The notice button is hidden until this user has replied, and it becomes visible only
		// after the reply below is posted.
		assertEquals(View.INVISIBLE, note.getVisibility());
		reply(screen, "第二集呢");
		AppHost.waitFor(() -> note.getVisibility() == View.VISIBLE);

		note.performClick();
		// The first tap makes the server store a notice row, and the button's label then offers to
		// stop the notices.
		AppHost.waitFor(() -> !StubServer.state().rows("reply_notices", "review_id", "rv01", "user_id", "1003").isEmpty());
		final TextView noteText = (TextView) screen.findViewById(R.id.program_comment_reply_note_text);
		AppHost.waitFor(() -> "不再通知该主题回复".equals(noteText.getText().toString()));
		note.performClick();
		// A second tap turns the notices back off: the label returns and the server row is
		// removed.
		AppHost.waitFor(() -> "当有新回复通知我".equals(noteText.getText().toString()));
		assertTrue(StubServer.state().rows("reply_notices", "review_id", "rv01", "user_id", "1003").isEmpty());
	}

	@Test
	public void aVoiceReviewIsPlayed() throws Exception {
		// the host decodes no media: its player takes any file as six seconds long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		ProgramCommentReplyActivity screen = open("rv04");
		// With the player reporting 6000 ms, the voice review's length shows as 6", the
		// milliseconds counted in whole seconds.
		assertTrue(texts(screen).toString(), texts(screen).contains("6\""));

		screen.findViewById(R.id.comment_reply_voice_play_btn).performClick();
		final android.widget.ImageView state = (android.widget.ImageView) screen.findViewById(R.id.comment_reply_voice_play_state);
		// Playback has started once the state icon is created from the stop drawable.
		AppHost.waitFor(() -> state.getDrawable() != null && shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.comment_voice_stop_icon);
	}
}
