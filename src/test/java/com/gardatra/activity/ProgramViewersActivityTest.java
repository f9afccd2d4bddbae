/*
 * Builds ProgramViewersActivity directly with the "id" and "isNotPlayProgram" extras, where the
 * boolean chooses between people watching program p201 and people who booked a showing of it. Each
 * test first writes server state through a GardatraApi call made as a given user and token, and
 * only then builds the screen, because the screen loads its data as soon as setup runs. `open`
 * waits for the wait_loading2 view to stop being VISIBLE and populates the GridView, so cells
 * exist before they are read or clicked.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.gardatra.net.GardatraApi;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Who watches a program, or who booked it, and opening one of them. */
@RunWith(RobolectricTestRunner.class)
public class ProgramViewersActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** The screen with the extras it reads (nothing in the app starts it). */
	private static Activity open(boolean booked) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramViewersActivity.class);
		intent.putExtra("id", "p201");
		intent.putExtra("isNotPlayProgram", booked);
		// setup() runs create, start and resume, so the viewer load starts here.
		final Activity viewers = Robolectric.buildActivity(ProgramViewersActivity.class, intent).setup().get();
		AppHost.waitFor(() -> viewers.findViewById(R.id.wait_loading2).getVisibility() != View.VISIBLE);
		shadowOf((GridView) viewers.findViewById(R.id.views_list)).populateItems();
		return viewers;
	}

	@Test
	public void theViewersAreShownAndOneOpens() throws Exception {
		// User 1002 reports watching item i2011 before the screen loads, which puts them among the
		// viewers of p201.
		GardatraApi.reportWatching("1002", "token-1002", "item", "i2011", "on_phone");
		Activity viewers = open(false);
		assertTrue(AppHost.visibleTexts(viewers.getWindow().getDecorView()).contains("小红"));
		GridView grid = (GridView) viewers.findViewById(R.id.views_list);
		// Clicking the first cell opens that viewer's page in OtherUserActivityNew.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent user = shadowOf(viewers).getNextStartedActivity();
		assertEquals(OtherUserActivityNew.class.getName(), user.getComponent().getClassName());
	}

	@Test
	public void forAProgramNotOnTheyAreThoseWhoBookedIt() throws Exception {
		// The showing id is channel ch01, tomorrow's date as eight digits in yyyyMMdd order, and
		// 0700. Using tomorrow keeps the showing in the future on any run day, so the program is
		// not on yet.
		String play = "ch01-" + LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "-0700";
		// User 1003 places the order, so they should be listed when the screen is opened with
		// isNotPlayProgram true.
		GardatraApi.placeOrder(play, "1003", "token-1003", "5", false);
		assertTrue(AppHost.visibleTexts(open(true).getWindow().getDecorView()).contains("阿强"));
	}
}
