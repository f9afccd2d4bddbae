/*
 * Checks offline caching end to end with Robolectric, mounted storage and the stub server.
 * Episodes chosen on a series' cache list download and appear in the cache manager, a downloaded
 * episode plays through the local video server, and cached videos are deleted from the context
 * menu and in edit mode. The offline cache is cleared before and after each test, so finished
 * tasks from one test don't carry into the next. cache taps an episode and accepts the prompt that
 * follows, and done reports whether a task has finished.
 */
package com.gardatra.activity;

import static com.solmevia.ui.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.gardatra.base.AppHelper;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.download.OfflineDownloadManager.DOWNLOAD_STATE;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Offline caching: choosing a series' episodes, then playing and deleting them in the cache manager. */
@RunWith(RobolectricTestRunner.class)
public class CacheableVideoListActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		AppHost.mountStorage();
		OfflineCacheManager.clearAll();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
		OfflineCacheManager.clearAll();
	}

	/** Taps an episode of the series' cache list and goes on past the mobile-network prompt. */
	private static void cache(Activity list, String episode) throws Exception {
		// Finds the episode by its text in the activity's view tree. The latest alert dialog is
		// then taken as the prompt, and its positive button confirms the download.
		AppHost.clickText(list.getWindow().getDecorView(), episode);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static boolean done(String id) {
		// False while no task exists for the id or it has not reached DL_COMPLETE, so waitFor
		// keeps polling.
		return OfflineCacheManager.getTaskState(id) != null && OfflineCacheManager.getTaskState(id).state == DOWNLOAD_STATE.DL_COMPLETE;
	}

	@Test
	public void episodesChosenOnTheSeriesPageAreCachedAndShownInTheCacheManager() throws Exception {
		// Opens series p201 through the detail test's helper. Its download button leads to the
		// episode list, whose title names the series.
		ProgramDetailActivityNew detail = ProgramDetailActivityNewTest.open("p201", "青石巷");
		detail.findViewById(R.id.program_download_btn).performClick();
		final Activity list = AppHost.follow(detail);
		assertTrue(texts(list).contains("选择你要离线缓存的剧集 - 青石巷"));

		// Episode 2 of p201 is item i2012. Once its download completes, the cached item carries
		// the series name and the juji_icon_2 view becomes visible.
		cache(list, "2");
		AppHost.waitFor(() -> done("i2012"));
		assertEquals("青石巷", new OfflineCacheManager().getItem("i2012").getProgram_name());
		assertEquals(View.VISIBLE, list.findViewById(R.id.juji_icon_2).getVisibility());

		// In the manager, the downloaded tab needs populateItems before its rows exist for texts
		// to read; each row reads as series name, dash, episode number.
		AppHost.clickText(list.getWindow().getDecorView(), "缓存管理");
		Activity manager = AppHost.follow(list);
		AppHost.clickText(manager.getWindow().getDecorView(), "已缓存");
		shadowOf((ListView) manager.findViewById(R.id.gardatra_cache_manager_list)).populateItems();
		assertTrue(texts(manager).toString(), texts(manager).contains("青石巷 - 2"));
	}

	@Test
	public void aCachedVideoPlaysFromTheDownloadedTab() throws Exception {
		// Only this test signs in before caching.
		AppHost.login("xiaoming@example.com", "pass123");
		ProgramDetailActivityNew detail = ProgramDetailActivityNewTest.open("p201", "青石巷");
		detail.findViewById(R.id.program_download_btn).performClick();
		cache(AppHost.follow(detail), "3");
		AppHost.waitFor(() -> done("i2013"));

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens the cache manager straight at its finished downloads.
		AppHelper.openDownloadFinishCache(from);
		Activity manager = AppHost.follow(from);
		ListView rows = (ListView) manager.findViewById(R.id.gardatra_cache_manager_list);
		shadowOf(rows).populateItems();
		assertTrue(texts(manager).containsAll(List.of("青石巷 - 3", "下载完成")));
		// Clicking the row starts the player with item i2013, and the series' play history now
		// points to that item.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent play = shadowOf(manager).getNextStartedActivity();
		assertEquals(VideoPlayNewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("i2013", play.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
		assertEquals("i2013", ItemHistory.getIdByProgramId("p201"));

		// a playlist download: its parts play back through the app's local video server
		Activity player = Robolectric.buildActivity(VideoPlayNewActivity.class, play).setup().get();
		player.findViewById(R.id.play_guide).performClick();
		VideoPlayNewActivityTest.playsFrom(player, "http://127.0.0.1:18888/i2013/index.m3u8");
	}

	@Test
	public void cachedVideosAreDeletedByTheMenuAndInEditMode() throws Exception {
		ProgramDetailActivityNew detail = ProgramDetailActivityNewTest.open("p201", "青石巷");
		detail.findViewById(R.id.program_download_btn).performClick();
		Activity list = AppHost.follow(detail);
		cache(list, "1");
		cache(list, "2");
		AppHost.waitFor(() -> done("i2011") && done("i2012"));

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.openDownloadFinishCache(from);
		final Activity manager = AppHost.follow(from);
		ListView rows = (ListView) manager.findViewById(R.id.gardatra_cache_manager_list);
		shadowOf(rows).populateItems();
		// a long press on the first row, then its menu's 删除缓存
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		manager.onContextItemSelected(new RoboMenuItem(0));
		assertEquals(1, OfflineCacheManager.getFinishedItems().size());

		// Edit mode works in steps. After the delete button is tapped, the rows are repopulated
		// and a row click selects one. Idling the looper then lets the button read 删除(1) before it
		// is tapped.
		AppHost.clickText(manager.getWindow().getDecorView(), "删除");
		shadowOf(rows).populateItems();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.clickText(manager.getWindow().getDecorView(), "删除(1)");
		AppHost.waitFor(() -> "删除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing cached remains, and no text on the screen starts with the series name.
		assertTrue(OfflineCacheManager.getFinishedItems().isEmpty());
		assertTrue(texts(manager).stream().noneMatch(text -> text.startsWith("青石巷")));
	}
}
