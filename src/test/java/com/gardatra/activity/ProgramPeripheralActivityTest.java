/*
 * Opens a program's extras and trailers from the detail page's "花絮/预告片" row, checks the listed
 * titles, and checks that tapping a row starts the video player with that item.
 */
package com.gardatra.activity;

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
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A program's extras and trailers, by list, and playing one. */
@RunWith(RobolectricTestRunner.class)
public class ProgramPeripheralActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void theExtrasAreListedAndOnePlays() throws Exception {
		ProgramDetailActivityNew detail = ProgramDetailActivityNewTest.open("p101", "远山的回声");
		AppHost.clickText(detail.getWindow().getDecorView(), "花絮/预告片");
		final Activity extras = AppHost.follow(detail);
		// The extras list has loaded once the wait_loading1 indicator stops being visible.
		AppHost.waitFor(() -> extras.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		ListView list = (ListView) extras.findViewById(R.id.gardatra_program_peripheral_list);
		// Row views are built so that their texts can be read and a row clicked.
		shadowOf(list).populateItems();
		List<String> texts = AppHost.visibleTexts(extras.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("花絮/预告片", "远山的回声 拍摄花絮", "远山的回声 预告片")));

		// The third row, at position 2, plays item i1013.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent play = shadowOf(extras).getNextStartedActivity();
		assertEquals(VideoPlayNewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("i1013", play.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
	}
}
