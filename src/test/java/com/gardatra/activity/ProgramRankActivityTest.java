/*
 * Covers the ranking screen: it is started directly with a type and a name extra, then the overall
 * tab and the other tab are checked. The overall tab numbers its rows, the other tab does not, and
 * tapping a row opens that program.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rankings: the overall one numbered by likes, the other by score, and opening a program. */
@RunWith(RobolectricTestRunner.class)
public class ProgramRankActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void bothRankingsAreShownAndAProgramOpens() throws Exception {
		// nothing in the app starts it: the extras that openProgramRank gives its sibling screens
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramRankActivity.class);
		// The type key is the category id the test passes; the name is shown in the title bar.
		intent.putExtra("INTENT_PROGRAM_RANK_TYPE_KEY", "4f751caae58a3aee64000001");
		intent.putExtra("INTENT_PROGRAM_RANK_NAME_KEY", "综艺");
		final Activity rank = Robolectric.buildActivity(ProgramRankActivity.class, intent).setup().get();
		final ListView list = (ListView) rank.findViewById(R.id.gardatra_program_rank_list);
		// The test waits for more than one row, so that both ranked programs are present before
		// the exact texts are compared.
		AppHost.waitFor(() -> list.getAdapter().getCount() > 1);
		shadowOf(list).populateItems();
		// The exact order is the back button, the category name, the two tabs, then each row's
		// number and then its title.
		assertEquals(List.of("返回", "综艺", "总榜", "分榜", "01.", "欢乐周末夜", "02.", "厨房大挑战"), texts(rank));

		AppHost.clickText(rank.getWindow().getDecorView(), "分榜");
		// Switching tabs reloads the list, so the rows must be built again once loading ends.
		AppHost.waitFor(() -> rank.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		shadowOf(list).populateItems();
		assertTrue(texts(rank).containsAll(List.of("欢乐周末夜", "厨房大挑战")));
		// The other tab lists the same programs with no rank numbers.
		assertTrue(!texts(rank).contains("01."));

		list.performItemClick(list.getChildAt(1), 1, 0);
		// Its second row opens program p302.
		assertEquals("p302", shadowOf(rank).getNextStartedActivity().getStringExtra("id"));
	}
}
