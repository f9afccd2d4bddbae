/*
 * Checks StringListAdapter's filtering against a live list of hot words. The Filter works on a
 * background thread and posts its result, so filter() sleeps and drains the main looper until the
 * listener fires. shown() then reads the rows the adapter holds. The first test shows that words
 * added to the backing list later are still searched, that matching ignores case, and that an
 * empty query brings every word back.
 */
package com.gardatra.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search box's suggestions: the hot words that contain what was typed. */
@RunWith(RobolectricTestRunner.class)
public class StringListAdapterTest {

	private static void filter(StringListAdapter adapter, String typed) throws InterruptedException {
		// A one-element array, so the anonymous listener can set the flag.
		final boolean[] done = { false };
		adapter.getFilter().filter(typed, new Filter.FilterListener() {
			public void onFilterComplete(int count) {
				done[0] = true;
			}
		});
		// Up to about five seconds: each pass sleeps 10 ms for the background filter, then idles
		// the main looper so the publish step and the listener can run.
		for (int i = 0; i < 500 && !done[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("filtering finished", done[0]);
	}

	private static List<String> shown(StringListAdapter adapter) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			words.add((String) adapter.getItem(i));
		}
		return words;
	}

	@Test
	public void offersTheWordsThatContainTheTypedTextIncludingWordsAddedLater() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<String> hotWords = new ArrayList<String>();
		StringListAdapter adapter = new StringListAdapter(activity, android.R.layout.simple_list_item_1, hotWords);
		// the search screen refills its list when the hot words arrive
		hotWords.addAll(Arrays.asList("喜羊羊与灰太狼", "快乐大本营", "Friends", "羊城晚报"));

		filter(adapter, "羊");
		assertEquals(Arrays.asList("喜羊羊与灰太狼", "羊城晚报"), shown(adapter));

		// Added to the same list object the adapter was given, after a filter has already run.
		hotWords.add("小羊肖恩");
		filter(adapter, "羊");
		assertEquals(Arrays.asList("喜羊羊与灰太狼", "羊城晚报", "小羊肖恩"), shown(adapter));

		// "fRI" matches "Friends", so matching ignores case.
		filter(adapter, "fRI");
		assertEquals(Arrays.asList("Friends"), shown(adapter));

		filter(adapter, "新闻");
		assertEquals(0, adapter.getCount());

		// An empty query shows all five words, the later one included.
		filter(adapter, "");
		assertEquals(5, adapter.getCount());
	}

	@Test
	public void eachRowIsTheLayoutsTextViewShowingItsWord() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StringListAdapter adapter = new StringListAdapter(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("新闻联播", "天气预报")));
		filter(adapter, "天气");
		// With no view to reuse, getView inflates the row layout and sets the filtered word as its
		// text.
		TextView row = (TextView) adapter.getView(0, null, new FrameLayout(activity));
		assertEquals("天气预报", row.getText().toString());
	}
}
