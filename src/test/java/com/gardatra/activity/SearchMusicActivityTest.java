/*
 * Tests the music search screen, opened from a host activity with an empty second argument. On
 * opening, the screen lists recommended songs from the stub server, and a typed or spoken word
 * replaces them with the matching songs. Tapping a row ends the screen with the song's title,
 * author and URL as its result. The list view is kept in a field and read through song. Teardown
 * stops the server and also resets SearchMusicActivity's static last keyword.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Music for a room: the recommended songs, a search by word or voice, and the song chosen. */
@RunWith(RobolectricTestRunner.class)
public class SearchMusicActivityTest {
	private Activity search;
	private ListView songs;

	@Before
	public void open() throws Exception {
		AppHost.startServer();
		Activity room = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openMusicSearch(room, "");
		search = AppHost.follow(room);
		songs = (ListView) search.findViewById(R.id.search_music_list);
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
		// as the room does when it closes
		SearchMusicActivity.clearLastKeyword();
	}

	private String song(int position) throws Exception {
		// Waits until the list is shown and holds more than position + 1 rows, one beyond the song
		// itself because the adapter has a row past the songs, then builds that row's view
		// straight from the adapter so the row needs no layout.
		AppHost.waitFor(() -> songs.isShown() && songs.getAdapter().getCount() > position + 1);
		return ((TextView) songs.getAdapter().getView(position, null, songs).findViewById(R.id.music_name)).getText()
				.toString();
	}

	@Test
	public void aRecommendedSongIsChosenForTheRoom() throws Exception {
		assertEquals("晚风", song(0));
		assertEquals("海边的小镇", song(1));
		// Row 1 is the second song; picking it sets RESULT_OK, puts its title, author and URL in
		// extras under the keys exactly as written, and finishes the screen.
		songs.performItemClick(songs.getChildAt(1), 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		Intent chosen = shadowOf(search).getResultIntent();
		assertEquals("海边的小镇", chosen.getStringExtra("INTEMT_MUSIC_TITLE_KEY"));
		assertEquals("何夏", chosen.getStringExtra("INTEMT_MUSIC_AUTHOR_KEY"));
		// Only part of the URL is checked: it carries op=12, count=1 and a title parameter.
		assertTrue(chosen.getStringExtra("INTEMT_MUSIC_URL_KEY").contains("x?op=12&count=1&title="));
		assertTrue(search.isFinishing());
	}

	@Test
	public void aTypedWordFindsItsSongs() throws Exception {
		// Waits for the recommendations first, so the count waited for below comes from the search
		// and not from the first load.
		song(0);
		((EditText) search.findViewById(R.id.gardatra_search_input_edit)).setText("周末");
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		// A count of 2 is the one matching song plus the row the adapter keeps after the songs.
		AppHost.waitFor(() -> songs.getAdapter().getCount() == 2);
		assertEquals("周末快乐", song(0));
	}

	@Test
	public void aSpokenWordFindsItsSongs() throws Exception {
		song(0);
		// The voice icon starts recognition; the heard phrase is then chosen from the dialog's
		// list as in the voice search screen.
		search.findViewById(R.id.gardatra_search_titlebar_voice_icon).performClick();
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("周末")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		ListView phrases = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		shadowOf(phrases).populateItems();
		phrases.performItemClick(phrases.getChildAt(0), 0, 0);
		AppHost.waitFor(() -> songs.getAdapter().getCount() == 2);
		assertEquals("周末快乐", song(0));
	}

	@Test
	public void aSearchWithoutAWordOrWithoutSongsSaysSo() throws Exception {
		song(0);
		// The box is still empty, so the search is refused at once with a toast and no wait is
		// needed.
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		assertEquals("请输入搜索的内容", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.gardatra_search_input_edit)).setText("没有这首歌");
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		// A word with no songs is answered by the server first, so its toast comes later and is
		// waited for.
		AppHost.waitFor(() -> "无相关数据,请重新搜索".equals(ShadowToast.getTextOfLatestToast()));
	}
}
