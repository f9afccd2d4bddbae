/*
 * Robolectric tests for another user's page, opened from a plain Activity through
 * AppHelper.openOtherUser and read once its username view exists. Tests sign in as different
 * accounts, or not at all, and check what the page shows, the follows table on the stub server,
 * and the screens started by taps. Two helpers serve the feed tab: feed lays out its rows until a
 * given text appears, and clickTag finds a ClickableSpan whose covered text equals a name and
 * calls its onClick. Seeded data, such as a watching entry or a long signature, is written to the
 * server before the page opens.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gardatra.base.AppHelper;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Another user's page: who they are, following them, writing to them, their friends and feed. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserActivityNewTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * Passes an empty last argument and returns the page once its username view appears.
	 */
	private OtherUserActivityNew openOtherUser(String id, String nickname) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openOtherUser(from, id, nickname, "");
		OtherUserActivityNew page = (OtherUserActivityNew) AppHost.follow(from);
		AppHost.waitFor(() -> page.findViewById(R.id.gardatra_user_profile_username) != null);
		return page;
	}

	/**
	 * True when the server holds at least one follows row from user to target.
	 */
	private static boolean follows(String user, String target) {
		return !StubServer.state().rows("follows", "user_id", user, "target_id", target).isEmpty();
	}

	@Test
	public void aFollowerIsShownFollowedBackAndUnfollowed() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		// For the signed-in user 1001, the page of 1003 shows the signature, the place and a
		// visible follow-back control before any tap.
		OtherUserActivityNew page = openOtherUser("1003", "阿强");
		List<String> texts = AppHost.visibleTexts(page.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("只看体育") && texts.contains("浙江省杭州市"));

		View followBack = page.findViewById(R.id.gardatra_user_friend_one_attention_me_root);
		View mutual = page.findViewById(R.id.gardatra_user_friend_together_root);
		assertEquals(View.VISIBLE, followBack.getVisibility());
		// Following back swaps that control for the mutual one and adds the row; tapping mutual
		// removes the row and brings follow-back back.
		followBack.performClick();
		AppHost.waitFor(() -> mutual.getVisibility() == View.VISIBLE);
		assertTrue(follows("1001", "1003"));
		mutual.performClick();
		AppHost.waitFor(() -> followBack.getVisibility() == View.VISIBLE);
		assertTrue(!follows("1001", "1003"));
	}

	@Test
	public void theMessageButtonWritesToThemOnceSignedIn() throws Exception {
		OtherUserActivityNew page = openOtherUser("1003", "阿强");
		// Without sign-in the message button leads to login; the same tap after login opens the
		// chat, with 1003 under LOGIN_USERID_KEY.
		page.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		assertTrue(AppHost.follow(page) instanceof LoginActivity);

		AppHost.login("xiaoming@example.com", "pass123");
		page = openOtherUser("1003", "阿强");
		page.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		Activity chat = AppHost.follow(page);
		assertTrue(chat instanceof P2PActivity);
		assertEquals("1003", chat.getIntent().getStringExtra("LOGIN_USERID_KEY"));
	}

	@Test
	public void theUsersTheyFollowAndTheirFollowersAreListed() throws Exception {
		AppHost.login("lily@example.com", "pass123");
		OtherUserActivityNew page = openOtherUser("1002", "小红");
		// The list of users 1002 follows has one row; the follower tab also shows one row, whose
		// tap opens user 1001.
		page.findViewById(R.id.gardatra_user_profile_me_attention_layout).performClick();
		UserFriendsActivity friends = (UserFriendsActivity) AppHost.follow(page);
		ListView list = (ListView) friends.findViewById(R.id.gardatra_friend_list);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
		List<String> texts = AppHost.visibleTexts(friends.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小红的朋友", "她关注", "关注她", "小明")));

		friends.findViewById(R.id.gardatra_friend_attention_me_btn).performClick();
		// After the tab switch, the test waits for the list to hold one row naming the follower
		// before tapping it.
		AppHost.waitFor(() -> list.getChildCount() == 1 && AppHost.visibleTexts(list).contains("小明"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("1001", AppHost.follow(friends).getIntent().getStringExtra("LOGIN_USERID_KEY"));
	}

	@Test
	public void theirFeedOpensTheUserTheyFollowed() throws Exception {
		AppHost.login("xiaohong@example.com", "pass123");
		OtherUserActivityNew page = openOtherUser("1001", "小明");
		page.findViewById(R.id.gardatra_user_profile_middle_feed_root).performClick();
		ListView feed = (ListView) page.findViewById(R.id.gardatra_user_profile_feed_list);
		AppHost.waitFor(() -> feed != null && AppHost.visibleTexts(feed).toString().contains("小红"));
		View row = null;
		// Keeps the row whose texts mention the name; when several rows do, the last one is kept.
		for (int i = 0; i < feed.getChildCount(); i++) {
			if (AppHost.visibleTexts(feed.getChildAt(i)).toString().contains("小红")) {
				row = feed.getChildAt(i);
			}
		}
		row.findViewById(R.id.gardatra_user_profile_feed_item_root).performClick();
		assertEquals("1002", AppHost.follow(page).getIntent().getStringExtra("LOGIN_USERID_KEY"));
	}

	/** Opens the user's 动态 tab and lays out all its rows, once one of them shows the text. */
	private static ListView feed(OtherUserActivityNew page, String text) throws Exception {
		page.findViewById(R.id.gardatra_user_profile_middle_feed_root).performClick();
		ListView feed = (ListView) page.findViewById(R.id.gardatra_user_profile_feed_list);
		// populateItems runs on each poll, so rows that arrive after loading are laid out before
		// their texts are read.
		AppHost.waitFor(() -> {
			shadowOf(feed).populateItems();
			return AppHost.visibleTexts(feed).toString().contains(text);
		});
		return feed;
	}

	/** Taps the feed tag around a name in a line, as the user taps the link; false when there is none. */
	static boolean clickTag(View view, String name) {
		// Checks this view's clickable spans first, comparing the trimmed text each one covers
		// with the name, then searches the children depth-first; the first match is clicked.
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((TextView) view).getText();
			for (ClickableSpan tag : text.getSpans(0, text.length(), ClickableSpan.class)) {
				if (text.subSequence(text.getSpanStart(tag), text.getSpanEnd(tag)).toString().trim().equals(name)) {
					tag.onClick(view);
					return true;
				}
			}
		}
		// The loop condition also guards the cast, so for a view that is not a group the loop ends
		// at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickTag(((ViewGroup) view).getChildAt(i), name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theTagsInTheirFeedOpenTheChannelMatchAndProgram() throws Exception {
		OtherUserActivityNew page = openOtherUser("1004", "Lily");
		// The feed of 1004 is laid out until the channel name shows; the same feed then yields the
		// channel, match and program tags, and each started intent is read in turn.
		ListView feed = feed(page, "星河影视");
		assertTrue(clickTag(feed, "星河影视"));
		Intent channel = shadowOf(page).getNextStartedActivity();
		assertEquals(ChannelDetailActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("ch01", channel.getStringExtra("INTENT_CHANNEL_ID_KEY"));
		assertTrue(clickTag(feed, "篮球之夜 东湖vs西山"));
		Intent match = shadowOf(page).getNextStartedActivity();
		// A match tag uses the topic id key and the sport type, while the channel uses the channel
		// key and the program uses id.
		assertEquals("m02", match.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
		assertEquals("INTENT_TYPE_SPORT", match.getStringExtra("INTENT_VEDIO_TYPE_KEY"));
		assertTrue(clickTag(feed, "远山的回声"));
		Intent program = shadowOf(page).getNextStartedActivity();
		assertEquals(ProgramDetailActivityNew.class.getName(), program.getComponent().getClassName());
		assertEquals("p101", program.getStringExtra("id"));
	}

	@Test
	public void aGuessInTheirFeedOpensTheGuess() throws Exception {
		OtherUserActivityNew page = openOtherUser("1004", "Lily");
		ListView feed = feed(page, "今晚的比赛");
		View row = AppHost.withText(feed, "今晚的比赛");
		// Climbs from the text view up to the row root, which is the view that gets clicked.
		while (row.getId() != R.id.gardatra_user_profile_feed_item_root) {
			row = (View) row.getParent();
		}
		row.performClick();
		Activity guess = AppHost.follow(page);
		assertTrue(guess instanceof TopicProgramCommentReplyActivityNew);
		// The guess screen's title and options are awaited rather than read at once.
		AppHost.waitFor(() -> AppHost.texts(guess).containsAll(Arrays.asList("竞猜", "今晚的比赛", "能", "不能", "平局")));
	}

	@Test
	public void whatTheyWatchOpensTheProgram() throws Exception {
		// Seeds 1003 as watching item i1011; the page shows it by the program's title, and its top
		// area opens p101.
		StubServer.state().add("watching", JSON.parseObject("{\"user_id\":\"1003\",\"type\":\"item\",\"id\":\"i1011\"}"));
		OtherUserActivityNew page = openOtherUser("1003", "阿强");
		assertTrue(AppHost.visibleTexts(page.getWindow().getDecorView()).contains("正在看《远山的回声》"));
		page.findViewById(R.id.gardatra_user_profile_top).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(ProgramDetailActivityNew.class.getName(), detail.getComponent().getClassName());
		// The id is looked for anywhere in the extras, not under a named key.
		assertTrue(detail.getExtras().toString().contains("p101"));
	}

	@Test
	public void aLongSignatureOpensInFull() throws Exception {
		// written on four lines: the host's text layout breaks lines only there
		String signature = "只看体育，周末追剧，\n晚上十点以后才有空，\n欢迎一起看球聊天，\n足球篮球网球都看。";
		// The server row is changed in place before the page opens, so the page loads the long
		// signature.
		StubServer.state().row("users", "id", "1003").put("signature", signature);
		OtherUserActivityNew page = openOtherUser("1003", "阿强");
		TextView shown = (TextView) page.findViewById(R.id.gardatra_user_profile_middle_signature);
		// Waits for a non-zero line count as well as the text, so the signature is laid out before
		// the tap.
		AppHost.waitFor(() -> shown.getText().toString().equals(signature) && shown.getLineCount() > 0);
		// Tapping the row opens a dialog whose text view holds the whole signature.
		page.findViewById(R.id.gardatra_user_profile_middle_signature_root).performClick();
		TextView full = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gardatra_scan_textview);
		assertEquals(signature, full.getText().toString());
	}

	@Test
	public void theAvatarOpensFullSize() throws Exception {
		OtherUserActivityNew page = openOtherUser("1003", "阿强");
		// The avatar opens the image screen, with the user's avatar URL from the server as its
		// original URL.
		page.findViewById(R.id.gardatra_user_profile_middle_avatar_root).performClick();
		Intent image = shadowOf(page).getNextStartedActivity();
		assertEquals(ScanImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(StubServer.state().row("users", "id", "1003").getString("avatar"),
				image.getStringExtra("INTENT_SCAN_IMAGE_ORIGINAL_URL_KEY"));
	}
}
