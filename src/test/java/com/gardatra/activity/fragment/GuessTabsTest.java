/*
 * Checks a program's two guess tabs inside TopicHost, which each test builds after starting the
 * stub server. A tab gets its program through setProgram and is shown through host.show. The test
 * then polls its list until the server's rows appear, lays the list out so those rows exist as
 * child views, and reads or clicks them. Votes added to StubServer.state() before the tab is shown
 * set user 1001's record. With no login, the history tab shows its sign-in panel instead.
 */
package com.gardatra.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.activity.LoginActivity;
import com.gardatra.activity.TopicProgramCommentReplyActivityNew;
import com.gardatra.content.ProgramBaseInfo;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stub.server.Call;
import stub.server.StubServer;

/** A program's guess tabs: today's guesses, and the past ones with the user's record. */
@RunWith(RobolectricTestRunner.class)
public class GuessTabsTest {

	/**
	 * Built fresh for every test, so no tab from one test stays in the fragment manager of the
	 * next.
	 */
	private TopicHost host;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		host = Robolectric.buildActivity(TopicHost.class).setup().get();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * A program holding only its id, which is all the guess tabs are given here.
	 */
	static ProgramBaseInfo program(String id) {
		ProgramBaseInfo program = new ProgramBaseInfo();
		program.setId(id);
		return program;
	}

	/** The tab's list, laid out tall enough to show every row. */
	static ListView list(BaseTopicFragment tab, int id) {
		// EXACTLY specs of 480 by 8000 make the ListView build a child for every row, since a list
		// only creates views for rows that fit. The layout is redone on every call, so rows that
		// arrived since the last call show up; the topic tab tests call this too.
		ListView list = (ListView) tab.getView().findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list;
	}

	@Test
	public void todaysGuessesAreListedAndOpenOnTheOneTapped() throws Exception {
		NowGuessFragment tab = new NowGuessFragment();
		tab.setProgram(0, program("p401"));
		host.show(tab);
		// The server answers asynchronously, so each poll lays the list out again until the
		// guess's title row appears.
		AppHost.waitFor(() -> AppHost.visibleTexts(list(tab, R.id.gardatra_topic_program_now_guess_list)).contains("今晚的比赛"));

		// under the header's placeholder row
		ListView list = list(tab, R.id.gardatra_topic_program_now_guess_list);
		// Position and id are both 1, the first guess row after the placeholder.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent guesses = shadowOf(host).getNextStartedActivity();
		assertEquals(TopicProgramCommentReplyActivityNew.class.getName(), guesses.getComponent().getClassName());
		// Type 1 comes from today's tab, against 2 from the history tab below.
		assertEquals(1, guesses.getIntExtra("INTENT_TOPIC_COMMENT_REPLY_TYPE", 0));
		// The list handed to the reply screen holds a single guess.
		assertEquals(1, guesses.getParcelableArrayListExtra("INTENT_TOPIC_COMMENT_REPLY_ITEM_ARRAY_KEY").size());
	}

	@Test
	public void pastGuessesShowTheUsersRecordAndResults() throws Exception {
		// Signed in so that the history tab loads a record instead of showing its sign-in panel.
		AppHost.login("xiaoming@example.com", "pass123");
		// yesterday's guess, answered right
		StubServer.state().add("guess_votes", Call.map("guess_id", "g02", "user_id", "1001", "choice", "1"));
		HistoryGuessFragment tab = new HistoryGuessFragment();
		tab.setProgram(0, program("p401"));
		host.show(tab);
		AppHost.waitFor(() -> AppHost.visibleTexts(list(tab, R.id.gardatra_topic_program_history_guess_list)).contains("上一轮"));

		ListView list = list(tab, R.id.gardatra_topic_program_history_guess_list);
		List<String> texts = AppHost.visibleTexts(list);
		// The record header shows name, level and rate: one right answer out of one vote gives
		// 100%. The message argument prints the texts that were found if the check fails.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小明", "Lv.1", "100%")));
		// the placeholder and the record, then g02 and g03
		ImageView result = (ImageView) list.getChildAt(2).findViewById(R.id.gardatra_topic_program_guess_answer_result_icon);
		// The shadow remembers which resource a drawable was made from, so the right-answer icon
		// is checked by its id.
		assertEquals(R.drawable.android_history_guess_right_icon, shadowOf(result.getDrawable()).getCreatedFromResId());

		// Child 3 is g03, the second past guess.
		list.performItemClick(list.getChildAt(3), 3, 3);
		Intent guesses = shadowOf(host).getNextStartedActivity();
		assertEquals(2, guesses.getIntExtra("INTENT_TOPIC_COMMENT_REPLY_TYPE", 0));
		// The reply screen is asked to open at page 1 for g03, the second of the past guesses
		// listed.
		assertEquals(1, guesses.getIntExtra("INTENT_TOPIC_COMMENT_REPLY_INIT_PAGE", 0));
	}

	@Test
	public void theRecordCountsEveryPastGuess() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		// yesterday's guess answered right, the one before it wrong
		StubServer.state().add("guess_votes", Call.map("guess_id", "g02", "user_id", "1001", "choice", "1"));
		// Both votes pick choice 1, yet only one counts as right, so g02 and g03 have different
		// right answers.
		StubServer.state().add("guess_votes", Call.map("guess_id", "g03", "user_id", "1001", "choice", "1"));
		HistoryGuessFragment tab = new HistoryGuessFragment();
		tab.setProgram(0, program("p401"));
		host.show(tab);
		// Waits on the level text, which arrives with the record header.
		AppHost.waitFor(() -> AppHost.visibleTexts(list(tab, R.id.gardatra_topic_program_history_guess_list)).contains("Lv.1"));

		ListView list = list(tab, R.id.gardatra_topic_program_history_guess_list);
		assertEquals("2", ((TextView) list.findViewById(R.id.gardatra_topic_program_history_guess_head_answer_total_count)).getText().toString());
		assertEquals("1", ((TextView) list.findViewById(R.id.gardatra_topic_program_history_guess_head_answer_right_count)).getText().toString());
		// 1 right out of 2 answered gives the 50% rate.
		assertEquals("50%", ((TextView) list.findViewById(R.id.gardatra_topic_program_history_guess_head_answer_right_rate)).getText().toString());
	}

	@Test
	public void signedOutThePastGuessesAskForTheLogin() throws Exception {
		HistoryGuessFragment tab = new HistoryGuessFragment();
		tab.setProgram(0, program("p401"));
		host.show(tab);

		// The sign-in panel is visible straight after show, with no wait on the server.
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.gardatra_topic_program_history_guess_nologin_root).getVisibility());
		tab.getView().findViewById(R.id.gardatra_topic_program_history_guess_login_btn).performClick();
		// Its button starts the login screen through the host activity.
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
