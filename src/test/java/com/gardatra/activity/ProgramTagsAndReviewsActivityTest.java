/*
 * Drives the program page into its tags-and-reviews screen and checks the text shown, a review
 * click and two tag follows, against the server that AppHost starts before each test and stops
 * after it. `open` reaches the screen by clicking the "标签&影评" text on the page that
 * ProgramDetailActivityNewTest.open returns. `list` then follows a tag from that screen. Both
 * helpers wait until the wait_loading1 view is no longer VISIBLE and then populate the ListView
 * through its Robolectric shadow, so rows exist before any click or text read. Every test starts
 * from program p201.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A program's tags and reviews, and the program lists that its tags open. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTagsAndReviewsActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the tags from the program's page, as its "标签&影评" row does. */
	private static Activity open(String programId) throws Exception {
		ProgramDetailActivityNew detail = ProgramDetailActivityNewTest.open(programId, "");
		AppHost.clickText(detail.getWindow().getDecorView(), "标签&影评");
		final Activity tags = AppHost.follow(detail);
		// The list is empty while the loading view shows, so reading it any earlier would find no
		// rows.
		AppHost.waitFor(() -> tags.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		// populateItems makes the ListView build its child views without a real layout pass, so
		// getChildAt and the text reads below can see the rows.
		shadowOf((ListView) tags.findViewById(R.id.gardatra_program_review_list)).populateItems();
		return tags;
	}

	/** Follows a tag to its program list and waits for the list. */
	private static Activity list(Activity tags, String tag) throws Exception {
		AppHost.clickText(tags.getWindow().getDecorView(), tag);
		final Activity list = AppHost.follow(tags);
		AppHost.waitFor(() -> list.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		shadowOf((ListView) list.findViewById(R.id.program_list)).populateItems();
		return list;
	}

	@Test
	public void theTagsAndReviewsShowAndAReviewOpens() throws Exception {
		Activity tags = open("p201");
		List<String> texts = texts(tags);
		// Passing the collected list as the message means a failed check prints every text that
		// was found.
		assertTrue(texts.toString(), texts.containsAll(List.of("导演: 林森", "编剧: 周夜", "陈一", "刘青", "家庭", "年代",
				"林森作品", "影评(1)", "一条巷子里的时代", "来源:豆瓣")));

		ListView reviews = (ListView) tags.findViewById(R.id.gardatra_program_review_list);
		// Position 1 is the row whose review carries id a02, and that id is passed on under
		// INTENT_TOPIC_ITEM_ID_KEY.
		reviews.performItemClick(reviews.getChildAt(1), 1, 0);
		// getNextStartedActivity returns the intent the click asked to start, without running that
		// activity.
		Intent review = shadowOf(tags).getNextStartedActivity();
		assertEquals(TopicProgramCommentReplyActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("a02", review.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
	}

	@Test
	public void aPersonsTagListsTheirProgramsWhichOpen() throws Exception {
		Activity list = list(open("p201"), "导演: 林森");
		List<String> texts = texts(list);
		assertTrue(texts.toString(), texts.containsAll(List.of("林森", "远山的回声", "青石巷")));
		// A program with no link to the tagged person must be left out of that person's list.
		assertFalse(texts.contains("雨夜列车"));

		ListView programs = (ListView) list.findViewById(R.id.program_list);
		// The first row opens the detail screen for p101, whose id travels under the "id" extra.
		programs.performItemClick(programs.getChildAt(0), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ProgramDetailActivityNew.class.getName(), detail.getComponent().getClassName());
		assertEquals("p101", detail.getStringExtra("id"));
	}

	@Test
	public void aProgramListTagListsTheList() throws Exception {
		List<String> texts = texts(list(open("p201"), "林森作品"));
		assertTrue(texts.toString(), texts.containsAll(List.of("林森作品", "远山的回声", "青石巷")));
		// The "点击加载更多" text appears only when more pages exist, as the paging test in
		// ProgramVotersAndCommentActivityTest shows, so it must be absent for this short list.
		assertFalse(texts.contains("点击加载更多"));
	}
}
