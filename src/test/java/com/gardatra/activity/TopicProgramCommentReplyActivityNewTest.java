/*
 * Drives the paged guess screen. open fetches program p401's guesses through GardatraApi, passes
 * them to AppHelper.openTopicReplyNew and waits until the ViewPager has laid out a current page.
 * page, texts and choice all look inside that current page, so they are only useful after open
 * returns. texts also forces a tall layout so that rows far down the page's list are measured.
 * Tests then answer, comment, like or share, and check the title, the page's texts, started
 * intents and StubServer's rows.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.base.AppHelper;
import com.gardatra.content.GuessItemContent;
import com.gardatra.net.GardatraApi;
import com.solmevia.common.AppCache;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.server.Call;
import stub.server.State;
import stub.server.StubServer;

/** A program's guesses page by page: answering, the results, comments, likes and sharing. */
@RunWith(RobolectricTestRunner.class)
public class TopicProgramCommentReplyActivityNewTest {

	/**
	 * A plain activity, built fresh before each test, that launches the screen so its started
	 * intents can be followed.
	 */
	private Activity from;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		from = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the program's guesses on a page, with the list the guess tabs hand on. */
	private TopicProgramCommentReplyActivityNew open(int page) throws Exception {
		// When signed out, an empty user id is sent.
		String me = AppCache.getCurrentUser() == null ? "" : AppCache.getCurrentUser().getId();
		ArrayList<GuessItemContent> guesses = GardatraApi.getTopicGuessList("p401", me).getData();
		// page picks which guess the pager starts on, and 0 is the first of the three.
		AppHelper.openTopicReplyNew(from, "p401", guesses, 1, page, 16, false);
		final TopicProgramCommentReplyActivityNew screen = (TopicProgramCommentReplyActivityNew) AppHost.follow(from);
		// Until one of the pager's children sits at the current scroll position, page returns null
		// and the screen is not ready.
		AppHost.waitFor(() -> page(screen) != null);
		return screen;
	}

	/** The screen takes no second comment within ten seconds of one, in any of its instances: another test's is not this one's. */
	private static void forgetLastComment() throws Exception {
		// The field is set with a null target because it is static, and getDeclaredField throws
		// NoSuchFieldException if no field has this name.
		Field state = TopicProgramCommentReplyActivityNew.class.getDeclaredField("submitState");
		state.setAccessible(true);
		state.set(null, 0);
	}

	/** The page now shown. */
	private static View page(Activity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.gardatra_topic_program_comment_reply_new_page);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A child is the shown page when its left edge equals the pager's scroll offset. The
			// width check skips children not laid out yet, whose left is also 0.
			if (page.getLeft() - pager.getScrollX() == 0 && page.getWidth() > 0) {
				return page;
			}
		}
		return null;
	}

	private static List<String> texts(Activity screen) {
		View page = page(screen);
		// Measuring at 480 by 4000 pixels lets the page's list lay out rows far down, so their
		// texts count as visible.
		page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		// The page keeps its left edge, so page still recognises it afterwards.
		page.layout(page.getLeft(), 0, page.getLeft() + 480, 4000);
		return AppHost.visibleTexts(page);
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.gardatra_second_titlebar_two_image_title)).getText().toString();
	}

	private static View choice(Activity screen, int index) {
		// index counts the answer rows from 0, in the order shown.
		return ((ViewGroup) page(screen).findViewById(R.id.gardatra_topic_program_comment_reply_guess_choose_root))
				.getChildAt(index);
	}

	@Test
	public void theGuessesAreTurnedPageByPage() throws Exception {
		final TopicProgramCommentReplyActivityNew screen = open(0);
		// The title counts guesses from 1, so page 0 of three shows 1/3.
		assertEquals("竞猜(1/3)", title(screen));
		// The texts serve as the assertion message, so a failure prints what the page did show.
		assertTrue(texts(screen).toString(), texts(screen).containsAll(java.util.Arrays.asList("今晚的比赛", "能", "不能", "平局")));

		((ViewPager) screen.findViewById(R.id.gardatra_topic_program_comment_reply_new_page)).setCurrentItem(1, false);
		// Both conditions must hold before the texts are read, since each updates on its own.
		AppHost.waitFor(() -> "竞猜(2/3)".equals(title(screen)) && page(screen) != null);
		assertTrue(texts(screen).toString(), texts(screen).containsAll(java.util.Arrays.asList("上一轮", "北城", "东湖")));
	}

	@Test
	public void anOpenGuessIsAnsweredAndItsResultsShow() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final TopicProgramCommentReplyActivityNew screen = open(0);

		// Index 1 is the second answer, which the server stores as choice 2.
		choice(screen, 1).performClick();
		// The answered state shows once the vote comes back with the user's name.
		AppHost.waitFor(() -> texts(screen).contains("小明参与了竞猜"));
		// 12, 8 + 1 and 5 votes
		assertTrue(texts(screen).toString(), texts(screen).containsAll(java.util.Arrays.asList("46%", "34%", "19%")));
		assertEquals(1, StubServer.state().rows("guess_votes", "guess_id", "g01", "user_id", "1001", "choice", "2").size());
	}

	@Test
	public void aClosedGuessShowsItsAnswerAndTakesNoVote() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final TopicProgramCommentReplyActivityNew screen = open(1);
		// 20 and 11 votes; the first was right
		assertTrue(texts(screen).toString(), texts(screen).containsAll(java.util.Arrays.asList("64%", "35%")));
		// The right answer, the first row, carries the tick icon.
		assertEquals(View.VISIBLE, choice(screen, 0).findViewById(R.id.gardatra_topic_program_comment_reply_right_icon).getVisibility());

		choice(screen, 1).performClick();
		// A vote on a closed guess is refused with a toast, and no vote row for g02 appears.
		assertEquals("题目已过期", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.state().rows("guess_votes", "guess_id", "g02").isEmpty());
	}

	@Test
	public void aCommentIsPostedOnTheGuessShown() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final TopicProgramCommentReplyActivityNew screen = open(0);

		((EditText) screen.findViewById(R.id.gardatra_topic_program_comment_reply_new_edit)).setText("肯定能赢");
		screen.findViewById(R.id.gardatra_topic_program_comment_reply_new_commit_btn).performClick();
		// The posted comment is added to the current page's list, stamped with a relative time
		// rather than a date.
		AppHost.waitFor(() -> texts(screen).contains("肯定能赢"));
		assertTrue(texts(screen).contains("刚刚"));
		// It is stored against g01, the guess on page 0.
		assertEquals(1, StubServer.state().rows("comments", "target_id", "g01", "user_id", "1001").size());
	}

	@Test
	public void moreCommentsStillLoadAfterOneIsPosted() throws Exception {
		// two full pages of comments on the guess, and five more
		for (int i = 1; i <= 45; i++) {
			// Each seeded comment takes the server's current microtime, and its date is that time
			// in seconds.
			long time = StubServer.state().microtime();
			StubServer.state().add("comments", Call.map("id", StubServer.state().newId(), "user_id", "1002", "content", "评论" + i,
					"created", State.date(time / 1000, "yyyy-MM-dd HH:mm"), "created_microtime", String.valueOf(time), "target_id", "g01"));
		}
		AppHost.login("xiaoming@example.com", "pass123");
		final TopicProgramCommentReplyActivityNew screen = open(0);
		// 45 comments do not fit one page, so the load-more row shows.
		AppHost.waitFor(() -> texts(screen).contains("点击加载更多"));
		View more = page(screen).findViewById(R.id.gardatra_list_loadmore_root);
		TextView moreText = (TextView) more.findViewById(R.id.gardatra_list_load_text);

		// This must come before the commit below, or the post could be refused.
		forgetLastComment();
		((EditText) screen.findViewById(R.id.gardatra_topic_program_comment_reply_new_edit)).setText("肯定能赢");
		screen.findViewById(R.id.gardatra_topic_program_comment_reply_new_commit_btn).performClick();
		AppHost.waitFor(() -> texts(screen).contains("肯定能赢"));
		// Loading more after a post must still fetch the next page in full.
		more.performClick();
		ListView list = (ListView) page(screen).findViewById(R.id.gardatra_topic_program_comment_reply_page_list);
		// 41 is the first 20 comments, plus the one just posted, plus the next 20. The wrapped
		// adapter is counted so that header and footer views are left out.
		AppHost.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 41);
		// Five seeded comments are still unloaded, so the row still offers more.
		assertEquals("点击加载更多", moreText.getText().toString());
	}

	@Test
	public void aGuessIsLikedOnceAndShared() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		final TopicProgramCommentReplyActivityNew screen = open(0);

		// The first title-bar button likes the shown guess.
		screen.findViewById(R.id.gardatra_second_titlebar_two_image_right_btn1).performClick();
		AppHost.waitFor(() -> texts(screen).contains("小明觉得这很赞"));
		assertEquals(1, StubServer.state().rows("guess_likes", "guess_id", "g01", "user_id", "1001").size());
		screen.findViewById(R.id.gardatra_second_titlebar_two_image_right_btn1).performClick();
		// A second tap is refused with a toast, so exactly one like row exists.
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.gardatra_second_titlebar_two_image_right_btn2).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(GardatraShareActivity.class.getName(), share.getComponent().getClassName());
		// The share text is built from the shown guess's question.
		assertEquals("竞猜：北城能赢下南港吗？", share.getStringExtra("INTENT_SHARE_CONTENT_KEY"));
	}

	@Test
	public void signedOutAnAnswerOpensTheLogin() throws Exception {
		TopicProgramCommentReplyActivityNew screen = open(0);
		choice(screen, 0).performClick();
		// When signed out, tapping an answer starts the login instead of voting.
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backHandsTheGuessesToTheList() throws Exception {
		TopicProgramCommentReplyActivityNew screen = open(0);
		screen.findViewById(R.id.gardatra_second_titlebar_two_image_leftbtn).performClick();
		// The back button finishes with result code 17 and hands back all three guesses.
		assertEquals(17, shadowOf(screen).getResultCode());
		assertEquals(3, shadowOf(screen).getResultIntent()
				.getParcelableArrayListExtra("INTENT_TOPIC_COMMENT_REPLY_ITEM_ARRAY_KEY").size());
	}
}
