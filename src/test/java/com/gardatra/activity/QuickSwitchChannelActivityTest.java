/*
 * Opens the live-channel picker from a bare host activity in two ways: AppHelper.openQuickSwitch,
 * and openQuickSwitchForResult with request code 17. `open` waits for the wait_loading1 view to
 * stop being VISIBLE and populates channel_list, so rows can be read and clicked. A plain pick
 * starts live playback of the channel and finishes the picker. A pick made for a result instead
 * sets result code 18, with the channel's id and title as extras.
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
import com.gardatra.content.ProgramContent;
import com.gardatra.net.GardatraApi;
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

/** Picking a live channel: to watch it, or to hand it back to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class QuickSwitchChannelActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private static ListView open(final Activity channels) throws Exception {
		AppHost.waitFor(() -> channels.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		ListView list = (ListView) channels.findViewById(R.id.channel_list);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void theChannelsAreGroupedWithWhatIsOnAndOnePlays() throws Exception {
		// The expected program name is taken from the same now-playing data the picker loads, so
		// the check follows whatever the server returns rather than a fixed string.
		ProgramContent now = GardatraApi.getPlayingNow("", 1, "", "").getData().get(0);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openQuickSwitch(from);
		Activity channels = AppHost.follow(from);
		ListView list = open(channels);
		List<String> texts = AppHost.visibleTexts(channels.getWindow().getDecorView());
		// The list holds the heading, a group label, the channel name and its current program.
		assertTrue(texts.toString(), texts.containsAll(List.of("选择一个直播频道", "影视剧", "星河影视", now.getProgram_name())));

		// Position 1 holds channel ch01 in this data.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent live = shadowOf(channels).getNextStartedActivity();
		assertEquals("ch01", live.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
		// The started intent names the channel under INTENT_TOPIC_ITEM_ID_KEY and marks the
		// playback as INTENT_TYPE_LIVE.
		assertEquals("INTENT_TYPE_LIVE", live.getStringExtra("INTENT_VEDIO_TYPE_KEY"));
		// The picker finishes itself once it has started playback.
		assertTrue(channels.isFinishing());
	}

	@Test
	public void askedForAChannelItHandsItBack() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openQuickSwitchForResult(from, 17);
		Activity channels = AppHost.follow(from);
		ListView list = open(channels);
		list.performItemClick(list.getChildAt(1), 1, 0);
		ShadowActivity shadow = shadowOf(channels);
		// When asked for a result, the same click returns code 18 and passes the channel back
		// through INTENT_VIDEO_ID_KEY and INTENT_VIDEO_TITLE_KEY instead.
		assertEquals(18, shadow.getResultCode());
		assertEquals("ch01", shadow.getResultIntent().getStringExtra("INTENT_VIDEO_ID_KEY"));
		assertEquals("星河影视", shadow.getResultIntent().getStringExtra("INTENT_VIDEO_TITLE_KEY"));
	}
}
