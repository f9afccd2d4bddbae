/*
 * Opens the feedback screen the way a user reaches it, from the watch page of item i2012 after
 * signing in. One test ticks choices, writes a note and checks the row the stub server's feedback
 * table receives; the other checks that an empty form is turned back with a toast and nothing is
 * stored.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

/** Reporting a playback problem from the watch page's feedback link. */
@RunWith(RobolectricTestRunner.class)
public class PlayFeedBackActivityTest {
	private PlayFeedBackActivity feedback;

	@Before
	public void openFromTheWatchPage() throws Exception {
		AppHost.startServer();
		AppHost.mountStorage();
		AppHost.login("xiaohong@example.com", "pass123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchControlActivity.class);
		intent.putExtra("INTENT_VIDEO_ID_KEY", "i2012");
		intent.putExtra("INTENT_VIDEO_TITLE_KEY", "青石巷");
		intent.putExtra("INTENT_VEDIO_TYPE_KEY", "INTENT_TYPE_VIDEO");
		final Activity page = Robolectric.buildActivity(WatchControlActivity.class, intent).setup().get();
		// The feedback link is clicked only after the loading indicator is gone, so the click
		// happens on a loaded page.
		AppHost.waitFor(() -> page.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		page.findViewById(R.id.feed_back).performClick();
		feedback = (PlayFeedBackActivity) AppHost.follow(page);
	}

	@After
	public void stop() {
		AppHost.stopServer();
	}

	@Test
	public void theProblemsTickedAndTheNoteGoToTheServerForTheItem() throws Exception {
		// The header "青石巷-2" shows the feedback screen carries the episode as well as the title
		// the page was opened with.
		assertTrue(AppHost.visibleTexts(feedback.getWindow().getDecorView()).contains("青石巷-2"));
		feedback.findViewById(R.id.gardatra_cant_play_root).performClick();
		feedback.findViewById(R.id.gardatra_loading_error_root).performClick();
		// ticked twice: off again
		feedback.findViewById(R.id.gardatra_content_src_error_root).performClick();
		feedback.findViewById(R.id.gardatra_content_src_error_root).performClick();
		((EditText) feedback.findViewById(R.id.gardatra_play_feedback_edit)).setText("第二集一直卡在开头");
		feedback.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();

		AppHost.waitFor(() -> "提交反馈成功，感谢支持！".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> sent = StubServer.state().rows("feedback", "item_id", "i2012");
		assertEquals(1, sent.size());
		// User 1002 is the account signed in during setup.
		assertEquals("1002", sent.get(0).getString("user_id"));
		// Each ticked choice is followed by "||": cant_play and loading_error give "无法播放||加载缓慢||",
		// while content_src_error, ticked twice, adds nothing.
		assertEquals("无法播放||加载缓慢||", sent.get(0).getString("content"));
		// The free note is stored in the contact field, not in content.
		assertEquals("第二集一直卡在开头", sent.get(0).getString("contact"));
		AppHost.waitFor(() -> feedback.isFinishing());
	}

	@Test
	public void nothingTickedOrWrittenIsNotSent() throws Exception {
		feedback.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		// The toast is checked right after the click with no wait, so the empty form is refused
		// before any request.
		assertEquals("请选择反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.state().rows("feedback", "item_id", "i2012").isEmpty());
	}
}
