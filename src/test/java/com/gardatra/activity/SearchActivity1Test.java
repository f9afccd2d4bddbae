/*
 * Drives the voice search screen against a stub server, opening it from a plain host activity
 * through AppHelper and feeding it either a spoken phrase or a typed word. Each test then reads
 * back the visible texts of the window and of the program and channel lists. A test knows the
 * search has answered once the loading view is hidden. Setup starts the server and mounts storage
 * before the screen opens, and teardown stops the server after every test.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.base.AppHelper;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/**
 * The voice search screen: what is said, or typed, is searched among programs and channels at
 * once, each on its page with its count.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivity1Test {
	/**
	 * Set anew before each test from the activity the host started, and read by every test.
	 */
	private SearchActivity1 search;

	@Before
	public void openVoiceSearch() throws Exception {
		AppHost.startServer();
		AppHost.mountStorage();
		// This activity is only the context the search is started from; AppHost.follow then
		// returns the SearchActivity1 it launched.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openVoiceSearch(home);
		search = (SearchActivity1) AppHost.follow(home);
	}

	@After
	public void stop() {
		AppHost.stopServer();
	}

	private static List<String> texts(View view) {
		return AppHost.visibleTexts(view);
	}

	/**
	 * Blocks until the wait_loading1 view is no longer visible, which these tests take as the
	 * search having answered, so assertions read its results and not the screen as it was before
	 * they came.
	 */
	private void answered() throws Exception {
		AppHost.waitFor(() -> search.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
	}

	@Test
	public void whatIsSaidIsSearchedAmongProgramsAndChannelsEachOnItsPage() throws Exception {
		// the screen listens as it opens; the phrase picked is searched
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("欢乐。")));
		// Results go to the latest recognizer as if the phrase were heard; the screen lists what
		// it heard in a dialog, and row 0 picks the only phrase, whose trailing full stop is not
		// part of the searched word shown next.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		ListView phrases = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		// populateItems lays out the dialog list's rows so getChildAt(0) returns a view to click.
		shadowOf(phrases).populateItems();
		phrases.performItemClick(phrases.getChildAt(0), 0, 0);
		answered();
		assertTrue(texts(search.getWindow().getDecorView()).containsAll(Arrays.asList("欢乐", "节目(1)", "频道(1)")));
		ListView programs = (ListView) search.findViewById(R.id.gardatra_search_program_list);
		shadowOf(programs).populateItems();
		// One program on the stub server matches, so the list's texts are exactly that name.
		assertEquals(Arrays.asList("欢乐周末夜"), texts(programs));

		search.findViewById(R.id.gardatra_search_channel_type_btn).performClick();
		// The channel type button moves the pager to its second page, index 1, where the channel
		// list is.
		assertEquals(1, ((ViewPager) search.findViewById(R.id.gardatra_search_page)).getCurrentItem());
		ListView channels = (ListView) search.findViewById(R.id.gardatra_search_channel_list);
		shadowOf(channels).populateItems();
		assertEquals(Arrays.asList("欢乐综艺台"), texts(channels));
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		Intent channel = shadowOf(search).getNextStartedActivity();
		assertEquals(ChannelDetailActivity.class.getName(), channel.getComponent().getClassName());
		// A channel row opens the channel detail screen and passes the channel's id as the extra
		// INTENT_CHANNEL_ID_KEY.
		assertEquals("ch03", channel.getStringExtra("INTENT_CHANNEL_ID_KEY"));
	}

	@Test
	public void aTypedWordThatFindsNothingCountsNoneAndBothPagesSaySo() throws Exception {
		((EditText) search.findViewById(R.id.gardatra_search_input_edit)).setText("火星");
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		// One search fills both pages: each count reads zero and each page shows its own empty
		// message.
		answered();
		assertTrue(texts(search.getWindow().getDecorView())
				.containsAll(Arrays.asList("节目(0)", "频道(0)", "没有找到相关节目", "没有找到相关频道")));
	}

	@Test
	public void theProgramsPageLoadsItsNextPageFromItsFoot() throws Exception {
		// a program with 25 parts on the server
		JSONObject program = StubServer.state().row("programs", "id", "p301");
		// Adds 25 copies of p301, with ids p91 to p925 and names ending in 1 to 25, so the typed
		// word matches more programs than one page holds.
		for (int i = 1; i <= 25; i++) {
			JSONObject part = (JSONObject) program.clone();
			part.put("id", "p9" + i);
			part.put("program_name", "周末合集" + i);
			StubServer.state().add("programs", part);
		}
		((EditText) search.findViewById(R.id.gardatra_search_input_edit)).setText("周末合集");
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		answered();
		assertTrue(texts(search.getWindow().getDecorView()).contains("节目(25)"));
		ListView programs = (ListView) search.findViewById(R.id.gardatra_search_program_list);
		// The adapter counts one row past the programs, the load-more foot, so subtracting 1
		// leaves the 20 programs on the first page.
		assertEquals(20, programs.getAdapter().getCount() - 1);
		programs.findViewById(R.id.gardatra_list_loadmore_root).performClick();
		// The foot's click fetches the other 5 asynchronously, so the test waits for the count to
		// reach 25.
		AppHost.waitFor(() -> programs.getAdapter().getCount() - 1 == 25);
	}
}
