/*
 * Tests WatchControlActivity under Robolectric with the local server up, storage mounted and user
 * xiaoming signed in before each test, and the paired screen name cleared before and after. open()
 * starts the page for an item, a channel or a match and waits until its loading indicator is no
 * longer visible. pairAndPlay() taps the connect button, sets the screen name as the scanner would
 * and hands back the scan result. told() reads from StubServer the messages the named screen's
 * session received, in order, and tests assert on those, on server rows and on the page's visible
 * texts.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solmevia.common.IkanUtils;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

/**
 * The page that watches an item, a channel or a match on the TV: it is pushed to the screen
 * paired by its code, whose session the stand-in keeps (what it was told, in order), and the page
 * carries the comments, the episodes and the booking of a match.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchControlActivityTest {
	@Before
	public void start() throws Exception {
		AppHost.startServer();
		AppHost.mountStorage();
		// Cleared so a name left by another test cannot make the page start out paired.
		IkanUtils.setScreenName("");
		AppHost.login("xiaoming@example.com", "pass123");
	}

	@After
	public void stop() {
		IkanUtils.setScreenName("");
		AppHost.stopServer();
	}

	/** The page as a caller opens it, once its item has loaded. */
	private static WatchControlActivity open(String id, String title, String type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchControlActivity.class);
		intent.putExtra("INTENT_VIDEO_ID_KEY", id);
		intent.putExtra("INTENT_VIDEO_TITLE_KEY", title);
		intent.putExtra("INTENT_VEDIO_TYPE_KEY", type);
		final WatchControlActivity page = Robolectric.buildActivity(WatchControlActivity.class, intent).setup().get();
		// The spinner going away (hidden or gone) marks the item as loaded; every test relies on
		// this before tapping anything.
		AppHost.waitFor(() -> page.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		return page;
	}

	private static List<String> texts(Activity page) {
		// populateItems puts the comment rows into the view tree that visibleTexts walks; without
		// it posted comments would not be found.
		shadowOf((ListView) page.findViewById(R.id.comment_list)).populateItems();
		return AppHost.visibleTexts(page.getWindow().getDecorView());
	}

	/** Taps 大屏播放 and scans the screen's code. */
	private static void pairAndPlay(Activity page, String screen) {
		page.findViewById(R.id.connect_btn).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// what the scanner keeps of the code
		IkanUtils.setScreenName(screen);
		// The page treats result code 16 from the scan as a paired screen and starts pushing to
		// it.
		shadowOf(page).receiveResult(scan.intent, 16, null);
	}

	/** What the screen session was told, in order. */
	private static JSONArray told(String screen) {
		List<JSONObject> sessions = StubServer.state().rows("screens", "screen", screen);
		// Returns an empty array when no session row exists yet, so size checks can poll from zero
		// before the first push lands.
		return sessions.isEmpty() ? new JSONArray() : sessions.get(0).getJSONArray("told");
	}

	@Test
	public void aCommentIsPostedUnderTheItemAndAnEmptyOneIsRefused() throws Exception {
		WatchControlActivity page = open("i2011", "青石巷", "INTENT_TYPE_VIDEO");
		// With the field empty the page only shows 回复不能为空 and sends nothing.
		page.findViewById(R.id.send_comment_btn).performClick();
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.send_comment_edittext)).setText("第一集就很好看");
		page.findViewById(R.id.send_comment_btn).performClick();
		AppHost.waitFor(() -> "提交评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(page).contains("第一集就很好看"));
		// Exactly one stored comment shows the post was sent once, under target i2011.
		assertEquals(1, StubServer.state().rows("comments", "target_id", "i2011", "content", "第一集就很好看").size());
	}

	@Test
	public void theItemGoesToThePairedScreenWhichIsToldOfItsOverlaysAndTheEnd() throws Exception {
		WatchControlActivity page = open("i2011", "青石巷", "INTENT_TYPE_VIDEO");
		pairAndPlay(page, "screen-4711");
		// Pairing sends two messages in order: pushItem titled 青石巷 - 1, then a message whose
		// content reads 小明 在看 青石巷 - 1.
		AppHost.waitFor(() -> told("screen-4711").size() == 2);
		assertEquals("pushItem", told("screen-4711").getJSONObject(0).getString("action"));
		assertEquals("青石巷 - 1", told("screen-4711").getJSONObject(0).getString("title"));
		assertEquals("小明 在看 青石巷 - 1", told("screen-4711").getJSONObject(1).getString("content"));
		// friends see what the user watches, and where
		AppHost.waitFor(() -> StubServer.state().rows("watching", "user_id", "1001", "id", "i2011", "where", "on_tv").size() == 1);
		assertTrue(texts(page).contains("播放中..."));

		// the comments overlay off
		page.findViewById(R.id.comment_control_btn).performClick();
		AppHost.waitFor(() -> told("screen-4711").size() == 3);
		assertEquals(false, StubServer.state().rows("screens", "screen", "screen-4711").get(0).getBooleanValue("comment"));

		// Disconnecting asks for confirmation first; confirming sends pushDisconnect as the fourth
		// message, clears the screen name and restores the 大屏播放 label.
		page.findViewById(R.id.disconnetc_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> told("screen-4711").size() == 4);
		assertEquals("pushDisconnect", told("screen-4711").getJSONObject(3).getString("action"));
		assertEquals("", IkanUtils.getScreenName());
		assertTrue(texts(page).contains("大屏播放"));
	}

	@Test
	public void aChannelPickedWhileOnTheScreenReplacesTheOneThere() throws Exception {
		WatchControlActivity page = open("ch01", "星河影视", "INTENT_TYPE_LIVE");
		pairAndPlay(page, "screen-4712");
		AppHost.waitFor(() -> told("screen-4712").size() == 2);
		// For a live channel the first push carries channel_id instead of an item title.
		assertEquals("ch01", told("screen-4712").getJSONObject(0).getString("channel_id"));
		AppHost.waitFor(() -> StubServer.state().rows("watching", "user_id", "1001", "id", "ch01").size() == 1);

		page.findViewById(R.id.switch_channel_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(QuickSwitchChannelActivity.class.getName(), pick.intent.getComponent().getClassName());
		// the channel list answers with the channel picked
		Intent picked = new Intent();
		picked.putExtra("INTENT_VIDEO_ID_KEY", "ch03");
		picked.putExtra("INTENT_VIDEO_TITLE_KEY", "欢乐综艺台");
		picked.putExtra("INTENT_VEDIO_TYPE_KEY", "INTENT_TYPE_LIVE");
		// Result code 18 is what the page takes as a channel picked.
		shadowOf(page).receiveResult(pick.intent, 18, picked);
		// A new channel adds two more messages, the first of them, at index 2, pushChannel for
		// ch03; the page then shows the new channel's name.
		AppHost.waitFor(() -> told("screen-4712").size() == 4);
		assertEquals("pushChannel", told("screen-4712").getJSONObject(2).getString("action"));
		assertEquals("ch03", told("screen-4712").getJSONObject(2).getString("channel_id"));
		assertTrue(texts(page).contains("欢乐综艺台"));
		AppHost.waitFor(() -> StubServer.state().rows("watching", "user_id", "1001", "id", "ch03").size() == 1);
	}

	@Test
	public void theNextEpisodeLoadsInPlace() throws Exception {
		WatchControlActivity page = open("i2011", "青石巷", "INTENT_TYPE_VIDEO");
		// The next episode replaces the current one on the same page, with no new activity, and
		// its title becomes 青石巷 - 2.
		page.findViewById(R.id.next_episode_btn).performClick();
		AppHost.waitFor(() -> texts(page).contains("青石巷 - 2"));
	}

	@Test
	public void aMatchNotYetOnIsBookedAndTheCallerIsTold() throws Exception {
		WatchControlActivity page = open("m03", "城市足球联赛 第9轮 西山vs北城", "INTENT_TYPE_SPORT");
		assertTrue(texts(page).contains("预约"));
		// Booking a match not yet on changes 预约 to 已预约, stores one order for user 1001 and m03,
		// and sets result code 19 for the caller.
		page.findViewById(R.id.order_state_root).performClick();
		AppHost.waitFor(() -> texts(page).contains("已预约"));
		assertEquals(1, StubServer.state().rows("orders", "user_id", "1001", "play_id", "m03").size());
		assertEquals(19, shadowOf(page).getResultCode());
	}

	@Test
	public void theSourceChooserMarksTheSourceInUse() throws Exception {
		WatchControlActivity page = open("i1011", "远山的回声", "INTENT_TYPE_VIDEO");
		page.findViewById(R.id.choose_source).performClick();
		ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		// getView with a null convertView builds each row directly, so no population of the list
		// is needed.
		View standard = sources.getAdapter().getView(0, null, sources);
		View high = sources.getAdapter().getView(1, null, sources);
		assertEquals("gardatra 标清", ((TextView) standard.findViewById(R.id.source_name)).getText().toString());
		// Only the source in use, row 0, shows its select icon; row 1's icon is INVISIBLE rather
		// than GONE.
		assertEquals(View.VISIBLE, standard.findViewById(R.id.source_select_icon).getVisibility());
		assertEquals("gardatra 高清", ((TextView) high.findViewById(R.id.source_name)).getText().toString());
		assertEquals(View.INVISIBLE, high.findViewById(R.id.source_select_icon).getVisibility());
	}
}
