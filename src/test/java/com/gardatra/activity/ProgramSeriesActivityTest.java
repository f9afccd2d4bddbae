/*
 * Covers a category page opened through AppHelper.openProgramRank with an empty last argument. The
 * page lists covers and program lists, a cover title opens its program, and a program-list row
 * opens the program list screen with that list's id.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardatra.base.AppHelper;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A category's page: its covers open programs, its program lists open the lists. */
@RunWith(RobolectricTestRunner.class)
public class ProgramSeriesActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void theCoversAndListsOfACategoryOpen() throws Exception {
		// the home screen's 电视剧 category
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// With an empty last argument, openProgramRank opens this category page; the sports test
		// passes "match" and gets the match schedule.
		AppHelper.openProgramRank(from, "4fb36911e419beed200001e0", "电视剧", "");
		final Activity series = AppHost.follow(from);
		AppHost.waitFor(() -> series.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		ListView list = (ListView) series.findViewById(R.id.series_list);
		shadowOf(list).populateItems();
		List<String> texts = AppHost.visibleTexts(series.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("电视剧", "青石巷", "海风吹过的夏天", "推荐片单", "热播剧集")));
		// 热播剧集 is hot and new
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.series_hot_icon).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.series_new_icon).getVisibility());

		AppHost.clickText(series.getWindow().getDecorView(), "海风吹过的夏天");
		// A cover title opens its program, p202.
		assertEquals("p202", shadowOf(series).getNextStartedActivity().getStringExtra("id"));
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent programs = shadowOf(series).getNextStartedActivity();
		assertEquals(ProgramListActivity.class.getName(), programs.getComponent().getClassName());
		// The row opens the program list screen for list pl02.
		assertEquals("pl02", programs.getStringExtra("INTENT_VIDEO_LIST_ID_KEY"));
	}
}
