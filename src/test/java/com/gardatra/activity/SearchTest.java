/*
 * Tests the search screen opened from a home activity, together with the results screen it starts.
 * Setup builds SearchActivity from the intent the home activity started and keeps its
 * ActivityController. The tests use that controller to stop and restart the screen, which brings
 * the history back, and to give its window focus for suggestions. Every way into a search is
 * checked: typing, a hot word, the history, a spoken phrase and a drop-down suggestion. Each one
 * ends with following into SearchResultActivity and waiting for its loading view to hide, after
 * which the result list is read or tapped to see which screen a row opens.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.AutoCompleteTextView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/**
 * Searching programs from the home screen's search: a typed, suggested, spoken, hot or past word
 * opens the results screen, which shows what the server finds.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Kept so tests can pause, stop, restart and focus this same activity instance.
	 */
	private ActivityController<SearchActivity> screen;
	private SearchActivity search;

	@Before
	public void openSearch() throws Exception {
		AppHost.startServer();
		AppHost.mountStorage();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openSearch(home);
		// the host marks the search screen's window shown, so that its suggestions can drop down
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		// Built from the started intent rather than through AppHost.follow, so that the controller
		// is kept.
		screen = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		// Cleared at once, so the property holds only while this screen is built and set up.
		System.clearProperty("robolectric.areWindowsMarkedVisible");
		search = screen.get();
	}

	@After
	public void stop() {
		AppHost.stopServer();
	}

	/**
	 * Lays the rows out first, since performItemClick is given the row view from getChildAt.
	 */
	private static void tapRow(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	private void type(String word) {
		((AutoCompleteTextView) search.findViewById(R.id.gardatra_search_input_edit)).setText(word);
	}

	/** The results screen the search opened, once its search has answered. */
	private Activity results() throws Exception {
		final Activity results = AppHost.follow(search);
		// Fails fast if the tap opened some screen other than the results.
		assertTrue(results instanceof SearchResultActivity);
		AppHost.waitFor(() -> results.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		return results;
	}

	@Test
	public void aTypedWordShowsTheProgramsFoundAndARowOpensItsProgram() throws Exception {
		type("青石");
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		Activity results = results();
		// The row shows the program's name, director line and cast line as the server holds them.
		assertTrue(texts(results).containsAll(Arrays.asList("共找到1个节目", "青石巷", "导演:林森", "主演:陈一,刘青")));

		tapRow((ListView) results.findViewById(R.id.gardatra_search_result_list), 0);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(ProgramDetailActivityNew.class.getName(), detail.getComponent().getClassName());
		// The program's id goes in the plain extra id.
		assertEquals("p201", detail.getStringExtra("id"));
	}

	@Test
	public void theServersHotWordsAreListedByRankAndATapSearchesOneWhoseShortVideosOpenTheirList() throws Exception {
		// Hot words arrive from the server after the screen opens, so the test waits for the first
		// and the fifth rank; position 4 is that fifth word.
		AppHost.waitFor(() -> texts(search).containsAll(Arrays.asList("01.", "青石巷", "05.", "萌宠")));
		tapRow((ListView) search.findViewById(R.id.gardatra_search_hot_list), 4);
		Activity results = results();
		assertTrue(texts(results).containsAll(Arrays.asList("萌宠", "共找到2个节目", "猫咪学钢琴", "小狗第一次见雪")));

		// Row 1 is a short-video entry; it opens MicroVideoThirdActivity, not a program's detail.
		tapRow((ListView) results.findViewById(R.id.gardatra_search_result_list), 1);
		Intent videos = shadowOf(results).getNextStartedActivity();
		assertEquals(MicroVideoThirdActivity.class.getName(), videos.getComponent().getClassName());
	}

	@Test
	public void aSearchedWordHeadsTheHistoryWhereATapSearchesItAgainAndClearEmptiesIt() throws Exception {
		type("足球");
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		Activity results = results();
		// Stops and restarts the search screen as when the user comes back from the results; the
		// history is read only after this.
		screen.pause().stop();
		screen.restart().start().resume();
		search.findViewById(R.id.gardatra_search_history_btn).performClick();
		// The history button fills the same list the hot words use, gardatra_search_hot_list.
		shadowOf((ListView) search.findViewById(R.id.gardatra_search_hot_list)).populateItems();
		List<String> shown = texts(search);
		// The word just searched is the entry right after the history heading.
		assertEquals("足球", shown.get(shown.indexOf("搜索历史") + 1));

		// Row 0 is that word; tapping it searches it again and opens a fresh results screen.
		tapRow((ListView) search.findViewById(R.id.gardatra_search_hot_list), 0);
		assertTrue(texts(results()).contains("城市足球联赛"));

		search.findViewById(R.id.gardatra_search_history_clear_btn).performClick();
		assertTrue(texts(search).contains("暂无搜索历史"));
	}

	@Test
	public void theHistoryLeftOpenShowsTheWordSearchedFromItAndATapOnItsFootOpensNothing() throws Exception {
		search.findViewById(R.id.gardatra_search_history_btn).performClick();
		// Clearing first leaves the history holding only the word searched next.
		search.findViewById(R.id.gardatra_search_history_clear_btn).performClick();
		assertTrue(texts(search).contains("暂无搜索历史"));
		type("足球");
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		results();
		screen.pause().stop();
		screen.restart().start().resume();
		// The history button is not tapped here: the restarted screen still shows the history that
		// was open before the search.
		ListView history = (ListView) search.findViewById(R.id.gardatra_search_hot_list);
		shadowOf(history).populateItems();
		List<String> shown = texts(search);
		assertTrue(shown.contains("足球"));
		assertFalse(shown.contains("暂无搜索历史"));

		// the foot, around its clear button, is the row after the words
		tapRow(history, 1);
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	/** Taps the voice icon and lets the recognition service hear the phrases. */
	private void say(String... phrases) {
		// Each call taps the icon again, and the results go to whichever recognizer is latest at
		// that moment.
		search.findViewById(R.id.gardatra_search_titlebar_voice_icon).performClick();
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(phrases)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
	}

	@Test
	public void aSpokenWordPickedFromWhatWasHeardIsSearchedAndMereStopsAreNotUnderstood() throws Exception {
		// A phrase that is a full stop alone is answered with a toast.
		say("。");
		assertEquals("暂时无法听懂你的意思", ShadowToast.getTextOfLatestToast());

		say("雨夜。", "雨夜列车。");
		ListView phrases = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		// Row 1 picks the second phrase heard; the searched word is shown without its trailing
		// stop.
		tapRow(phrases, 1);
		assertTrue(texts(results()).containsAll(Arrays.asList("雨夜列车", "共找到1个节目", "导演:赵川")));
	}

	@Test
	public void aSuggestionPickedWhileTypingIsSearched() throws Exception {
		AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.gardatra_search_input_edit);
		// the server's hot words are the suggestions
		AppHost.waitFor(() -> texts(search).contains("萌宠"));
		// The window must have focus and the box must be focused before the AutoCompleteTextView
		// shows its drop-down.
		screen.windowFocusChanged(true);
		input.requestFocus();
		// One character of a hot word is enough to bring up the suggestions.
		input.setText("宠");
		AppHost.waitFor(() -> input.isPopupShowing());
		// The drop-down is a popup window, and its content view is the suggestion list.
		ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		tapRow(suggestions, 0);
		assertTrue(texts(results()).contains("猫咪学钢琴"));
	}

	@Test
	public void aSecondPageOfProgramsIsLoadedFromTheFootOfTheList() throws Exception {
		// a program with 25 parts on the server
		JSONObject program = StubServer.state().row("programs", "id", "p301");
		// Adds 25 copies of p301 named 周末合集1 to 周末合集25, more than one page of results.
		for (int i = 1; i <= 25; i++) {
			JSONObject part = (JSONObject) program.clone();
			part.put("id", "p9" + i);
			part.put("program_name", "周末合集" + i);
			StubServer.state().add("programs", part);
		}
		type("周末合集");
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		Activity results = results();
		ListView rows = (ListView) results.findViewById(R.id.gardatra_search_result_list);
		// 20 programs plus the foot row make up the first page.
		assertEquals(20, rows.getAdapter().getCount() - 1);
		assertTrue(texts(results).contains("共找到25个节目"));
		results.findViewById(R.id.gardatra_list_loadmore_root).performClick();
		AppHost.waitFor(() -> rows.getAdapter().getCount() - 1 == 25);
	}

	@Test
	public void anEmptyBoxIsNotSearchedAndAWordThatFindsNothingSaysSo() throws Exception {
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		// An empty box starts no results screen.
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		type("火星");
		search.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		assertTrue(texts(results()).contains("没有找到相关节目"));
	}
}
