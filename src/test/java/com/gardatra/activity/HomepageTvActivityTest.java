/*
 * Tests the TV channel screen against AppHost's server. openTv waits until the channel list is
 * shown and has more than two rows. The expected programme names come from Channels.current over
 * the server's state, so the test follows whatever the EPG holds for the current hour rather than
 * fixed titles.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Channels;
import stub.server.StubServer;

/** 电视: what each group of channels plays now. */
@RunWith(RobolectricTestRunner.class)
public class HomepageTvActivityTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the screen as the home screen's 电视直播 tag does, once the groups are in. */
	private static HomepageTvActivity openTv() throws Exception {
		// Opened with an explicit intent, as the home screen's tag sends it.
		final HomepageTvActivity tv = Robolectric.buildActivity(HomepageTvActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomepageTvActivity.class)).setup().get();
		final ListView list = (ListView) tv.findViewById(R.id.gardatra_homepage_tv_channel_list);
		// More than two rows means the group's channels have arrived, not only the first rows.
		AppHost.waitFor(() -> list.isShown() && list.getAdapter().getCount() > 2);
		return tv;
	}

	@Test
	public void eachGroupShowsWhatItsChannelsPlayAndARowOpensIt() throws Exception {
		HomepageTvActivity tv = openTv();
		ListView list = (ListView) tv.findViewById(R.id.gardatra_homepage_tv_channel_list);
		// what the first film channel and the sports channel play at this hour, by the server's EPG
		JSONObject film = Channels.current(StubServer.state(), "ch01");
		String sport = Channels.current(StubServer.state(), "ch02").getString("program_name");
		List<String> hot = AppHost.visibleTexts(list);
		// In the visible texts, the channel name comes right before what the channel plays now.
		assertEquals("星河影视", hot.get(hot.indexOf(film.getString("program_name")) - 1));
		// Tapping the programme text's row opens the programme detail with the EPG's program_id as
		// the id extra.
		View row = (View) AppHost.withText(list, film.getString("program_name")).getParent();
		row.performClick();
		Intent detail = shadowOf(tv).getNextStartedActivity();
		assertEquals(ProgramDetailActivityNew.class.getName(), detail.getComponent().getClassName());
		assertEquals(film.getString("program_id"), detail.getStringExtra("id"));
		// Clicking list item 1 through the ListView opens the channel detail, not the programme.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(ChannelDetailActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());

		AppHost.withText(tv.getWindow().getDecorView(), "体育").performClick();
		// Switching groups is confirmed once the film channel's name has left the list; only then
		// is the sports programme looked for.
		AppHost.waitFor(() -> !AppHost.visibleTexts(list).contains("星河影视"));
		assertTrue(AppHost.visibleTexts(list).toString(), AppHost.visibleTexts(list).contains(sport));
	}

	@Test
	public void aSignedInUsersScreenOpensWithItsGroups() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		// The groups of a signed-out user show first, so the test waits until all five of the
		// signed-in user's groups are in the window.
		HomepageTvActivity tv = openTv();
		// (the groups a signed-out user saw before are shown until the user's come)
		AppHost.waitFor(() -> AppHost.texts(tv).containsAll(List.of("热门", "本地", "收藏", "影视剧", "体育")));
	}

	@Test
	public void aTapOnTheNoFavouritesLineOpensNothing() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		HomepageTvActivity tv = openTv();
		ListView list = (ListView) tv.findViewById(R.id.gardatra_homepage_tv_channel_list);
		AppHost.waitFor(() -> AppHost.texts(tv).contains("收藏"));
		AppHost.withText(tv.getWindow().getDecorView(), "收藏").performClick();
		AppHost.waitFor(() -> AppHost.visibleTexts(list).contains("您还没有收藏的频道"));
		View none = AppHost.withText(list, "您还没有收藏的频道");
		// Clicks the placeholder row at its real position; that row starts no activity.
		list.performItemClick(none, list.getPositionForView(none), 0);
		assertNull(shadowOf(tv).getNextStartedActivity());
	}

	@Test
	public void theLocalGroupAsksASignedOutUserToLogIn() throws Exception {
		HomepageTvActivity tv = openTv();
		AppHost.withText(tv.getWindow().getDecorView(), "本地").performClick();
		// The toast and the login intent both come straight from the tap, with no wait.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
	}
}
