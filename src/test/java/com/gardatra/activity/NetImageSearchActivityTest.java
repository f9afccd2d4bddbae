/*
 * Robolectric tests for the net picture search that a live room opens. The room's title is
 * searched first and a typed word replaces it; an empty title shows recommended pictures that page
 * on scroll; and picking a picture hands a file back to the room. Results sit on a waterfall of
 * columns: pictures gathers the FlowView of every cell, and keys reduces each one's object URL to
 * its file name, the value that all assertions compare. The static last keyword is cleared before
 * each test.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gardatra.base.AppHelper;
import com.gardatra.custom.waterfall.FlowView;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.server.Call;
import stub.server.StubServer;

/** Pictures from the net for a live room: searched, recommended, paged on scroll and picked. */
@RunWith(RobolectricTestRunner.class)
public class NetImageSearchActivityTest {

	/**
	 * A plain Activity that launches the search in place of a live room.
	 */
	private Activity room;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		// as the room does when it is left
		NetImageSearchActivity.clearLastKeyword();
		room = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the search as a live room does, with the room's title. */
	private NetImageSearchActivity open(String title) throws Exception {
		AppHelper.openNetImageSearch(room, title);
		return (NetImageSearchActivity) AppHost.follow(room);
	}

	/** The pictures on the wall, column by column. */
	private static List<FlowView> pictures(Activity screen) {
		List<FlowView> pictures = new ArrayList<FlowView>();
		ViewGroup columns = (ViewGroup) screen.findViewById(R.id.waterfall_container);
		for (int c = 0; c < columns.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				// Each cell holds its picture under news_pic, and the order is column by column
				// rather than by result rank.
				pictures.add((FlowView) column.getChildAt(i).findViewById(R.id.news_pic));
			}
		}
		return pictures;
	}

	private static List<String> keys(Activity screen) {
		List<String> keys = new ArrayList<String>();
		for (FlowView picture : pictures(screen)) {
			// Keeps only what follows the last slash; for example, a URL ending in
			// files/more19.jpg gives more19.jpg.
			String url = picture.getContent().getObjURL();
			keys.add(url.substring(url.lastIndexOf('/') + 1));
		}
		return keys;
	}

	@Test
	public void theRoomsTitleIsSearchedAndANewWordToo() throws Exception {
		final NetImageSearchActivity screen = open("萌宠");
		// The title 萌宠 matches two pictures, and the typed word then replaces them with a single
		// one.
		AppHost.waitFor(() -> keys(screen).size() == 2);
		assertTrue(keys(screen).containsAll(java.util.Arrays.asList("net_cat.jpg", "net_dog.jpg")));

		((EditText) screen.findViewById(R.id.gardatra_search_input_edit)).setText("足球");
		screen.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		AppHost.waitFor(() -> keys(screen).equals(java.util.Arrays.asList("net_ball.jpg")));
	}

	@Test
	public void anEmptyWordIsNotSearched() throws Exception {
		NetImageSearchActivity screen = open("萌宠");
		((EditText) screen.findViewById(R.id.gardatra_search_input_edit)).setText("");
		screen.findViewById(R.id.gardatra_search_titlebar_rightbutton).performClick();
		// An empty word only shows the toast asking for something to search.
		assertEquals("请输入搜索的内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAWordTheRecommendedPicturesShowAndPageAtTheBottom() throws Exception {
		// Adds 20 recommended pictures with recommend values 10 to 29, each with a full, a small
		// and a medium URL under the stub's files path.
		for (int i = 0; i < 20; i++) {
			StubServer.state().add("net_images", Call.map("keywords", "更多", "objURL", StubServer.state().base
					+ "files/more" + i + ".jpg", "hoverURL", StubServer.state().base + "files/more" + i + "_s.jpg",
					"largeTnImageUrl", StubServer.state().base + "files/more" + i + "_m.jpg", "width", 100, "height",
					100, "recommend", 10 + i));
		}
		final NetImageSearchActivity screen = open("");
		// The first page holds 20 pictures, and net_cat.jpg is among them.
		AppHost.waitFor(() -> keys(screen).size() == 20);
		assertTrue(keys(screen).toString(), keys(screen).contains("net_cat.jpg"));

		// a finger lifted at the bottom of the wall
		View wall = screen.findViewById(R.id.gardatra_water_fall);
		// The wall is measured and laid out 480 wide and 800000 high, and a lifted finger then
		// loads the next page, growing the wall from 20 to 23 pictures.
		wall.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800000, View.MeasureSpec.EXACTLY));
		wall.layout(0, 0, 480, 800000);
		wall.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.waitFor(() -> keys(screen).size() == 23);
		// The later page includes more19.jpg.
		assertTrue(keys(screen).contains("more19.jpg"));
	}

	@Test
	public void aPickedPictureIsHandedToTheRoom() throws Exception {
		final NetImageSearchActivity screen = open("雪");
		// The pick is made only after the single picture found for 雪 has its bitmap loaded.
		AppHost.waitFor(() -> keys(screen).size() == 1 && pictures(screen).get(0).getBitmap() != null);
		File picked = new File(AppHelper.toImageCachePath("temp_upload.jpg"));
		// Any earlier temp_upload.jpg is deleted, so a non-empty file shows that this pick wrote
		// it.
		picked.delete();

		pictures(screen).get(0).performClick();
		// Waits for the screen to finish, then expects RESULT_OK and a written file.
		AppHost.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(picked.length() > 0);
	}
}
