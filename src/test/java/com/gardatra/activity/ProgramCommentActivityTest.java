/*
 * Drives the review screen against the stub server's reviews table. Setup starts the server and
 * zeroes the static submit counter, then each test signs in, opens the screen for a program from a
 * bare activity, submits through submit() and looks up the user's reviews to see what arrived.
 * Screens started from the review screen hand their results back only through returnResult(), and
 * shownMessage() reads the alert raised for a refused text.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stub.server.StubServer;

/**
 * Writing a review of a program: its text, a screen capture picked on SelectPictureActivity and
 * PreviewScreenCaptureActivity, the weibo sync, and the texts the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramCommentActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		// the submit throttle is static: no submit of an earlier test counts
		Field count = ProgramCommentActivity.class.getDeclaredField("submitCount");
		count.setAccessible(true);
		// setInt takes null as its target because the field is static, and setAccessible lets the
		// test write it whatever its declared access.
		count.setInt(null, 0);
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private ProgramCommentActivity open(String programId) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openProgramComment(from, programId, false);
		return (ProgramCommentActivity) AppHost.follow(from);
	}

	private static void submit(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.comment_edit)).setText(text);
		screen.findViewById(R.id.comment_sumbit_btn).performClick();
	}

	private static List<JSONObject> reviewsOf(String userId) {
		return StubServer.state().rows("reviews", "user_id", userId);
	}

	/** Hands the result the screen finished with back to the screen that started it. */
	private static void returnResult(Activity screen, Activity caller) {
		assertTrue(screen.isFinishing());
		// Robolectric does not deliver activity results by itself; receiveResult matches the
		// screen's starting intent to the caller's request and passes on the result code and
		// intent.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert exists or it was dismissed, so a waitFor comparing against a message
		// stays false until one is showing.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void aReviewIsPostedAndTheScreenCloses() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final ProgramCommentActivity screen = open("p101");

		submit(screen, "好看");
		// The stored review, the success toast and the closing screen are awaited one by one, as
		// they need not happen at once.
		AppHost.waitFor(() -> reviewsOf("1001").stream().anyMatch(r -> "好看".equals(r.getString("content"))));
		AppHost.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.waitFor(screen::isFinishing);
	}

	@Test
	public void aScreenCapturePickedOnThePreviewIsPostedWithTheReview() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final ProgramCommentActivity screen = open("p201");
		final View insert = screen.findViewById(R.id.gardatra_comment_insert_pic_btn);
		// The insert-picture button is awaited because it is not visible at once when the screen
		// opens.
		AppHost.waitFor(() -> insert.getVisibility() == View.VISIBLE);

		insert.performClick();
		final Activity select = AppHost.follow(screen);
		final GridView grid = (GridView) select.findViewById(R.id.gardatra_select_picture_gridview);
		// Three captures are expected, so index 1 is sc02.
		AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// newest first: sc03, sc02, sc01; the preview opens on the one clicked
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity preview = AppHost.follow(select);
		preview.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		// Results go back innermost first: the picker finishes only after it gets the preview's
		// result, and only then can its own result reach the review screen.
		returnResult(preview, select);
		returnResult(select, screen);
		// A visible delete-picture button shows the capture is attached to the review.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.gardatra_comment_delete_pic_btn).getVisibility());

		submit(screen, "截图");
		AppHost.waitFor(() -> reviewsOf("1001").stream().anyMatch(r -> "截图".equals(r.getString("content"))));
		JSONObject review = reviewsOf("1001").stream().filter(r -> "截图".equals(r.getString("content"))).findFirst().get();
		assertEquals("pic", review.getString("review_type"));
		// A review posted with a picture is typed "pic", and its pic_url ends with the chosen
		// capture's file name.
		assertTrue(review.getString("pic_url"), review.getString("pic_url").endsWith("capture_sc02.jpg"));
	}

	@Test
	public void theReviewIsSyncedToTheWeiboTheUserHasBound() throws Exception {
		// Lily has bound her Sina weibo, not her Tencent one
		AppHost.login("lily@example.com", "pass123");
		submit(open("p101"), "同步");
		AppHost.waitFor(() -> reviewsOf("1004").stream().anyMatch(r -> "同步".equals(r.getString("content"))));
		// The newest review of user 1004 is the last row.
		JSONObject review = reviewsOf("1004").get(reviewsOf("1004").size() - 1);
		// The sync flags are stored as the strings "true" and "false".
		assertEquals("true", review.getString("sync_sina"));
		assertEquals("false", review.getString("sync_tencent"));
	}

	@Test
	public void refusedTextsShowTheirReasonAndKeepTheScreen() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final ProgramCommentActivity screen = open("p101");
		submit(screen, "这里有脏话");
		// The refusal shows as an alert with part_word_exsit_hint, and the screen stays open for
		// editing.
		AppHost.waitFor(() -> screen.getString(R.string.part_word_exsit_hint).equals(shownMessage()));
		assertTrue(reviewsOf("1001").stream().noneMatch(r -> r.getString("content").contains("脏话")));
		assertTrue(!screen.isFinishing());

		// a third review within ten seconds of the first is refused before it is sent
		for (String text : new String[] { "一", "二" }) {
			// Each post goes through a fresh screen that closes on success; the counter is static,
			// so these posts also count against the first screen.
			final ProgramCommentActivity posting = open("p101");
			submit(posting, text);
			AppHost.waitFor(posting::isFinishing);
		}
		int posted = reviewsOf("1001").size();
		submit(screen, "三");
		// No wait is used here: the too-fast alert is raised on the click itself, and the server's
		// count stays as it was.
		assertEquals(screen.getString(R.string.send_too_fast_hint), shownMessage());
		assertEquals(posted, reviewsOf("1001").size());
	}
}
