/*
 * Checks a program's topic tabs inside TopicHost against the stub server. The home and more tabs
 * take a topic built by topic(). It fetches the real air times from the server and wraps them with
 * a related program and two episodes, then round-trips them through fastjson into the type the
 * screen parses. The picture tab takes only an id and a title and loads its own rows. Rows are
 * found by their text with row() and clicked at their adapter position with click(). Flows that
 * leave the tab are read from the host's started intents or followed into the comment reply
 * screen.
 */
package com.gardatra.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.activity.ProgramDetailActivityNew;
import com.gardatra.activity.TopicProgramCommentReplyActivity;
import com.gardatra.activity.TopicProgramCommentReplyActivityTest;
import com.gardatra.activity.VideoPlayNewActivity;
import com.gardatra.content.ProgramPlayContent;
import com.gardatra.content.TopicProgramContent;
import com.gardatra.net.GardatraApi;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import stub.server.Call;
import stub.server.StubServer;

/** A program's topic tabs: its home (air times, episodes, related programs), more about it, its pictures. */
@RunWith(RobolectricTestRunner.class)
public class TopicProgramTabsTest {

	private TopicHost host;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		host = Robolectric.buildActivity(TopicHost.class).setup().get();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * The topic of 青石巷 as its screen would have it: its air times from the server, a related
	 * program and its episodes.
	 */
	private static TopicProgramContent.ProgramContentWrapper topic(String userId) {
		// Fetched through the app's own API so the play ids match rows the server keeps; tests
		// that need no login pass an empty user id.
		List<ProgramPlayContent> plays = GardatraApi.getProgramPlaylist("p201", userId, "").getData();
		// subList keeps just the last air time, so the home list has one reservable row.
		JSONObject topic = Call.map("baseinfo", Call.map("id", "p201", "program_name", "青石巷"), "modules", Arrays.asList(
				Call.map("playlist", Call.map("list_name", "播出时间", "content", plays.subList(plays.size() - 1, plays.size()))),
				Call.map("programlist", Call.map("list_name", "相关节目", "content", Arrays.asList(Call.map("item_program_id",
						"p101", "item_program_name", "远山的回声", "item_program_pic_list", "")))),
				Call.map("videos", Call.map("list_name", "剧集", "sub_enname", "juji", "content", Arrays.asList(
						Call.map("id", "i2011", "title", "1", "url", "x"), Call.map("id", "i2012", "title", "2", "url", "x"))))));
		// Serialising the map and parsing it back gives the same typed object the screen would
		// build from the server's JSON.
		return JSON.parseObject(JSON.toJSONString(topic), TopicProgramContent.ProgramContentWrapper.class);
	}

	private static View row(ListView list, String text) {
		// Looks only among children that exist, so the list must be laid out first; if nothing
		// matches, the error lists the texts that are shown.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " is not in " + AppHost.visibleTexts(list));
	}

	private static void click(ListView list, View row) {
		// A child's index counts from the first visible row, so getFirstVisiblePosition is added
		// to get the adapter position, header rows included.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, position);
	}

	@Test
	public void anAirTimeIsReservedWithItsReminderAndCancelled() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		TopicProgramHomeFragment tab = new TopicProgramHomeFragment();
		tab.setProgramContent(0, topic("1001"));
		host.show(tab);
		ListView list = GuessTabsTest.list(tab, R.id.gardatra_topic_program_home_list);
		// A second call to topic reads the same server data, so this id is the one air time on the
		// list.
		String playId = topic("1001").getModules().get(0).getPlaylist().getContent().get(0).getId();

		// Tapping an air time that has no order yet brings up the reminder dialog.
		click(list, row(list, "青石巷"));
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		// dialog_ordr_10 sends the order, stored with remind "10".
		reminder.findViewById(R.id.dialog_ordr_10).performClick();
		// The order is written asynchronously, so the test polls the orders table for this user
		// and play.
		AppHost.waitFor(() -> !StubServer.state().rows("orders", "user_id", "1001", "play_id", playId).isEmpty());
		assertEquals("10", StubServer.state().row("orders", "user_id", "1001", "play_id", playId).getString("remind"));

		// the row shows the reminder's mark once the order is taken
		AppHost.waitFor(() -> GuessTabsTest.list(tab, R.id.gardatra_topic_program_home_list)
				.findViewById(R.id.gardatra_topic_program_home_order_state).isShown());
		// Laid out again so the row reflects the order just taken.
		list = GuessTabsTest.list(tab, R.id.gardatra_topic_program_home_list);
		click(list, row(list, "青石巷"));
		// With an order in place the same tap asks to cancel, and the positive button removes the
		// order's row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> StubServer.state().rows("orders", "user_id", "1001", "play_id", playId).isEmpty());
	}

	@Test
	public void anEpisodePlaysAndARelatedProgramOpens() throws Exception {
		TopicProgramHomeFragment tab = new TopicProgramHomeFragment();
		tab.setProgramContent(0, topic(""));
		host.show(tab);
		ListView list = GuessTabsTest.list(tab, R.id.gardatra_topic_program_home_list);

		// vedio_series_btn2 is expected to play the second episode, i2012.
		tab.getView().findViewById(R.id.vedio_series_btn2).performClick();
		Intent play = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoPlayNewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("i2012", play.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));

		// The related program's row opens the detail screen with its id under the plain extra
		// "id".
		click(list, row(list, "远山的回声"));
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(ProgramDetailActivityNew.class.getName(), detail.getComponent().getClassName());
		assertEquals("p101", detail.getStringExtra("id"));
	}

	@Test
	public void moreAboutTheProgramShowsItsIntroductionAndNews() throws Exception {
		TopicProgramFragment tab = new TopicProgramFragment();
		tab.setProgramContent(0, topic(""));
		host.show(tab);
		// This tab loads its introduction and news itself, so the test waits for the news heading
		// to show.
		AppHost.waitFor(() -> AppHost.visibleTexts(GuessTabsTest.list(tab, R.id.gardatra_topic_program_video_list)).contains("新闻"));

		ListView list = GuessTabsTest.list(tab, R.id.gardatra_topic_program_video_list);
		assertTrue(AppHost.visibleTexts(list).contains("简介"));
		click(list, row(list, "《青石巷》收视率登顶"));
		// The news row leads to the comment reply screen, whose intent carries the article's id.
		TopicProgramCommentReplyActivity news = TopicProgramCommentReplyActivityTest.follow(host);
		assertEquals("a01", news.getIntent().getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
	}

	@Test
	public void thePicturesShowWithTheirCountsAndOpenTheirPage() throws Exception {
		TopicProgramPictureFragment tab = new TopicProgramPictureFragment();
		tab.setTopic(0, "p201", "青石巷");
		host.show(tab);
		// Waits for the text 8 from the server's first picture to show.
		AppHost.waitFor(() -> AppHost.visibleTexts(GuessTabsTest.list(tab, R.id.gardatra_topic_program_picture_list)).contains("8"));

		ListView list = GuessTabsTest.list(tab, R.id.gardatra_topic_program_picture_list);
		// the header's placeholder, then a row of three cells
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		// The first row of cells carries the counts 8, 2 and 3 from the server's pictures.
		assertTrue(AppHost.visibleTexts(row).toString(), AppHost.visibleTexts(row).containsAll(Arrays.asList("8", "2", "3")));
		// The click goes to the first cell's root, since one list row holds three pictures and a
		// row click could not tell them apart.
		row.getChildAt(0).findViewById(R.id.gardatra_topic_program_picture_item_root).performClick();
		TopicProgramCommentReplyActivity page = TopicProgramCommentReplyActivityTest.follow(host);
		assertEquals("pic01", page.getIntent().getStringExtra("INTENT_TOPIC_ITEM_ID_KEY"));
	}

	@Test
	public void aFullWallOffersEarlierPictures() throws Exception {
		// Eight added to the pictures the server already holds for p201 make more than a page, so
		// the load-more footer shows.
		for (int i = 0; i < 8; i++) {
			StubServer.state().add("pictures", Call.map("id", "more" + i, "program_id", "p201", "title", "剧照", "pic_url",
					"", "url", "u", "vote_up", 0, "comment_count", 0));
		}
		TopicProgramPictureFragment tab = new TopicProgramPictureFragment();
		tab.setTopic(0, "p201", "青石巷");
		host.show(tab);
		AppHost.waitFor(() -> AppHost.visibleTexts(GuessTabsTest.list(tab, R.id.gardatra_topic_program_picture_list)).contains("点击加载更早的图片"));
		// nine a page: three rows, then the tenth in a fourth
		tab.getView().findViewById(R.id.gardatra_topic_program_picture_more_root).performClick();
		// The wrapped adapter's count leaves out the header, so 4 means four rows of cells.
		AppHost.waitFor(() -> ((HeaderViewListAdapter) GuessTabsTest.list(tab, R.id.gardatra_topic_program_picture_list)
				.getAdapter()).getWrappedAdapter().getCount() == 4);
		// With every picture loaded, the footer's prompt is gone.
		assertTrue(!AppHost.visibleTexts(GuessTabsTest.list(tab, R.id.gardatra_topic_program_picture_list)).contains("点击加载更早的图片"));
	}
}
