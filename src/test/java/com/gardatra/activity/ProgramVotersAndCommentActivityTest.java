/*
 * Opens ProgramVotersAndCommentActivity for a result from a bare host activity, as the program's
 * comment count does. It then checks the likers' line, the comment list, posting, paging, and the
 * count sent back. Likes and extra reviews go straight into the StubServer tables before the
 * screen opens, because the screen reads them while loading. `list` gives the comment ListView an
 * exact 480 by 8000 layout so rows far down are laid out too. `openKeyboard` lays the root out at
 * 800 and then at 400 pixels high to stand for the keyboard opening. A new host is built for each
 * test.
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

import com.gardatra.base.AppHelper;
import com.gardatra.custom.KeyboardLayout;
import com.solmevia.ui.AppHost;
import com.gardatra.activity.LoginActivity;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.Call;
import stub.server.StubServer;

/** Who liked a program and its comments, reached from the program's comment count. */
@RunWith(RobolectricTestRunner.class)
public class ProgramVotersAndCommentActivityTest {

	/**
	 * The screen is started for a result from this host, which lets the tests read its result code
	 * and result intent afterwards.
	 */
	private Activity detail;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		detail = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the screen as the program's comment count does, once its data has loaded. */
	private ProgramVotersAndCommentActivity open(String programId) throws Exception {
		// Passes the program id, a title and request code 18, then waits until loading has
		// finished.
		AppHelper.openVotersAndCommentForResult(detail, programId, "远山的回声", 18);
		final ProgramVotersAndCommentActivity screen = (ProgramVotersAndCommentActivity) AppHost.follow(detail);
		AppHost.waitFor(() -> screen.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		return screen;
	}

	private static ListView list(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.gardatra_program_comment_list);
		// Each call measures and lays the list out again, so rows added after a post or a
		// load-more are laid out before the next text read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list;
	}

	/** The window shrinks the root when the soft keyboard opens. */
	private static void openKeyboard(Activity screen) {
		KeyboardLayout root = (KeyboardLayout) screen.findViewById(R.id.gardatra_program_voters_and_comments_root);
		// The layout only reacts to a change of height. The drop from 800 to 400 between the two
		// passes is that change; a single pass at 400 would give none.
		for (int height : new int[] { 800, 400 }) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, height);
		}
	}

	private static void vote(String userId, String programId) {
		// Each call adds one like row with "up" set to "1". Two calls for different users give two
		// likers.
		StubServer.state().add("program_votes", Call.map("user_id", userId, "program_id", programId, "up", "1"));
	}

	@Test
	public void theLikersAndTheCommentsShow() throws Exception {
		vote("1002", "p201");
		vote("1003", "p201");
		ProgramVotersAndCommentActivity screen = open("p201");

		List<String> texts = AppHost.visibleTexts(list(screen));
		// Two likes, from users 1002 and 1003, appear joined in one likers' line.
		assertTrue(texts.toString(), texts.contains("小红和阿强喜欢"));
		assertTrue(texts.toString(), texts.contains("第一集就哭了，演员太好了"));
		assertTrue(texts.toString(), texts.contains("节奏有点慢"));
	}

	@Test
	public void aCommentIsPostedShownFirstAndCountedBack() throws Exception {
		// Signs in as user 1001, which is the user whose stored review row is counted below.
		AppHost.login("xiaoming@example.com", "pass123");
		final ProgramVotersAndCommentActivity screen = open("p201");
		openKeyboard(screen);
		// The commit button only becomes shown once the keyboard-open layout has been applied.
		AppHost.waitFor(() -> screen.findViewById(R.id.gardatra_program_comment_reply_commit_btn).isShown());

		((EditText) screen.findViewById(R.id.gardatra_program_comment_reply_edit)).setText("配乐很棒");
		screen.findViewById(R.id.gardatra_program_comment_reply_commit_btn).performClick();
		AppHost.waitFor(() -> AppHost.visibleTexts(list(screen)).contains("配乐很棒"));
		List<String> texts = AppHost.visibleTexts(list(screen));
		// The new comment's time label "刚刚" must sit directly before its text, one index earlier.
		assertEquals(texts.indexOf("配乐很棒") - 1, texts.indexOf("刚刚"));
		// Exactly one review row must be stored for user 1001 on p201, so a single tap saves a
		// single comment.
		assertEquals(1, StubServer.state().rows("reviews", "user_id", "1001", "program_id", "p201").size());

		// Leaving through the title bar's left button sends result code 14, with the updated
		// comment count as a string that includes the new comment.
		screen.findViewById(R.id.gardatra_second_title_left_btn).performClick();
		assertEquals(14, shadowOf(screen).getResultCode());
		assertEquals("3", shadowOf(screen).getResultIntent().getStringExtra("INTENT_PROGRAM_COMMENT_COUNT_KEY"));
	}

	@Test
	public void postingSignedOutOpensTheLogin() throws Exception {
		ProgramVotersAndCommentActivity screen = open("p201");
		openKeyboard(screen);
		((EditText) screen.findViewById(R.id.gardatra_program_comment_reply_edit)).setText("配乐很棒");
		screen.findViewById(R.id.gardatra_program_comment_reply_commit_btn).performClick();

		// With nobody signed in, the commit tap starts LoginActivity, and no review with that text
		// reaches the server.
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StubServer.state().rows("reviews", "content", "配乐很棒").isEmpty());
	}

	@Test
	public void aCommentOpensItsThreadAndALikerTheirPage() throws Exception {
		vote("1002", "p201");
		ProgramVotersAndCommentActivity screen = open("p201");
		ListView list = list(screen);

		// the likers' header, then the comments, newest first
		list.performItemClick(list.getChildAt(1), 1, 0);
		// Position 1 is the newest comment, rv02, which opens its reply thread.
		Intent thread = shadowOf(screen).getNextStartedActivity();
		assertEquals(TopicProgramCommentReplyActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("rv02", thread.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));

		// The first touchable view in the likers' header belongs to user 1002, the only liker, and
		// it opens their page.
		screen.findViewById(R.id.gardatra_program_voters_root).getTouchables().get(0).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(OtherUserActivityNew.class.getName(), page.getComponent().getClassName());
		assertEquals("1002", page.getStringExtra("LOGIN_USERID_KEY"));
	}

	@Test
	public void aFullPageOffersTheNextOne() throws Exception {
		// Adds 21 reviews of p102 whose created_microtime rises by one per row, which makes "评论0"
		// the oldest. Newest-first ordering pushes it off the first page, and the others fill that
		// page.
		for (int i = 0; i < 21; i++) {
			StubServer.state().add("reviews", Call.map("id", "many" + i, "program_id", "p102", "user_id", "1002",
					"content", "评论" + i, "review_type", "text", "file_url", "", "pic_url", "", "star_level", "",
					"created", "2012-11-19 10:00", "created_microtime", String.valueOf(1000000000001000L + i)));
		}
		final ProgramVotersAndCommentActivity screen = open("p102");
		assertTrue(AppHost.visibleTexts(list(screen)).contains("点击加载更多"));
		assertTrue(!AppHost.visibleTexts(list(screen)).contains("评论0"));

		// Loading the next page brings in "评论0", and the load-more text then goes away because no
		// further page remains.
		screen.findViewById(R.id.gardatra_list_loadmore_root).performClick();
		AppHost.waitFor(() -> AppHost.visibleTexts(list(screen)).contains("评论0"));
		assertTrue(!AppHost.visibleTexts(list(screen)).contains("点击加载更多"));
	}
}
