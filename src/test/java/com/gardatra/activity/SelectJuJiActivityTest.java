/*
 * Tests the episode chooser, which a host activity opens for list l201j with its title and the
 * number 17. The stub server supplies the episodes, and tapping one ends the screen with that
 * episode's id and type as its result.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Choosing an episode of a list, handed back to the player that asked. */
@RunWith(RobolectricTestRunner.class)
public class SelectJuJiActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void theEpisodeChosenIsHandedBack() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openSelectEpisode(from, "l201j", "青石巷", 17);
		final Activity episodes = AppHost.follow(from);
		// Episodes load from the server; the loading view hiding marks their arrival.
		AppHost.waitFor(() -> episodes.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		ListView list = (ListView) episodes.findViewById(R.id.gardatra_select_juji_list);
		shadowOf(list).populateItems();
		// The list's title and the first episode numbers are among the window's visible texts.
		assertTrue(AppHost.visibleTexts(episodes.getWindow().getDecorView()).containsAll(List.of("青石巷", "1", "2", "3")));

		// Row 1, the second episode, is handed back with result code 18, its video id and the
		// video type, and the screen finishes.
		list.performItemClick(list.getChildAt(1), 1, 0);
		ShadowActivity shadow = shadowOf(episodes);
		assertEquals(18, shadow.getResultCode());
		assertEquals("i2012", shadow.getResultIntent().getStringExtra("INTENT_VIDEO_ID_KEY"));
		assertEquals("INTENT_TYPE_VIDEO", shadow.getResultIntent().getStringExtra("INTENT_VEDIO_TYPE_KEY"));
		assertTrue(episodes.isFinishing());
	}
}
