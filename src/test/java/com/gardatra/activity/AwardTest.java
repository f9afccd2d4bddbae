/*
 * Plays an item with gift cards under Robolectric and checks the award features around playback.
 * These are the gift notice shown to a signed-out viewer with its don't-remind button, coins
 * offered and collected after a minute of watching, and a gift card caught when it appears. play
 * opens the player through AppHelper and taps the guide away. playSignedIn signs in from the
 * notice and starts the video by firing the prepared listener by hand. Time moves on by idling the
 * main looper rather than by real waiting.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.gardatra.base.AppHelper;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.StubServer;

/**
 * Coins and gift cards while a video plays: the notice of an item's gifts to a signed-out viewer,
 * the coins that drop in as the viewer watches, and the gift card caught on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** A signed-out viewer plays episode 1 of 星河 (an item with gift cards) past the play guide. */
	private static ActivityController<VideoPlayNewActivity> play() throws Exception {
		// The player is built from the intent AppHelper started on a plain activity, so the
		// helper's extras reach it.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.playItem(from, "i2011", "", "INTENT_TYPE_VIDEO");
		ActivityController<VideoPlayNewActivity> player = Robolectric.buildActivity(VideoPlayNewActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		// The play guide covers the player until it is tapped away.
		player.get().findViewById(R.id.play_guide).performClick();
		return player;
	}

	private static VideoView video(Activity player) {
		// The VideoView is taken as the first child of the surface container.
		return (VideoView) ((ViewGroup) player.findViewById(R.id.surface_view)).getChildAt(0);
	}

	/** Is told of the gifts, signs in from the notice, and the video plays. */
	private static Activity playSignedIn() throws Exception {
		ActivityController<VideoPlayNewActivity> screen = play();
		Activity player = screen.get();
		// Waits for the gift notice, whose sign-in button must start LoginActivity.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.award_login_btn).performClick();
		Intent login = shadowOf(player).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The player is paused while the user signs in, then handed RESULT_OK for the login intent
		// and resumed.
		screen.pause();
		AppHost.login("xiaoming@example.com", "pass123");
		shadowOf(player).receiveResult(login, Activity.RESULT_OK, null);
		screen.resume();
		// Once a video address is set, the test fires onPrepared itself so the player treats
		// playback as started.
		AppHost.waitFor(() -> shadowOf(video(player)).getVideoURIString() != null);
		shadowOf(video(player)).getOnPreparedListener().onPrepared(null);
		return player;
	}

	@Test
	public void aSignedOutViewerIsToldOfTheGiftsAndMayNotBeToldAgain() throws Exception {
		play();
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("在观看过程中见到有礼物图标出现，猛点下去就会有意外惊喜！",
				((TextView) notice.findViewById(R.id.award_describe_text)).getText().toString());
		// The don't-remind button must close the notice.
		notice.findViewById(R.id.award_not_remind_btn).performClick();
		assertFalse(notice.isShowing());

		// the next time the video plays at once
		Activity again = play().get();
		AppHost.waitFor(() -> shadowOf(video(again)).getVideoURIString() != null);
		// The latest dialog is still the one dismissed earlier, so the second play showed no new
		// notice.
		assertTrue(ShadowDialog.getLatestDialog() == notice);
	}

	@Test
	public void coinsDropInWhileTheSignedInViewerWatches() throws Exception {
		Activity player = playSignedIn();
		AppHost.waitFor(() -> "1分钟后,您将得到2个金币".equals(ShadowToast.getTextOfLatestToast()));
		// Idling the main looper for one minute runs the coin timer the toast announced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		View coin = player.findViewById(R.id.gold_coin_num);
		assertEquals("+2", ((TextView) coin).getText().toString());
		((View) coin.getParent()).performClick();
		AppHost.waitFor(() -> StubServer.state().row("coin_log", "user_id", "1001", "task", "watch_1m") != null);
		assertEquals(122, StubServer.state().row("users", "id", "1001").getIntValue("coin_count"));
	}

	@Test
	public void aGiftCardThatShowsUpIsCaught() throws Exception {
		Activity player = playSignedIn();
		View present = player.findViewById(R.id.award_present_root);
		// once the server has dealt a card, it shows up between 5 and 20 minutes on, for 30 seconds
		for (int i = 0; i < 150 && present.getVisibility() != View.VISIBLE; i++) {
			// Each pass moves the clock on 10 seconds and sleeps 20 ms so background work can
			// finish. 150 passes cover 25 minutes, past the latest 20-minute showing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			Thread.sleep(20);
		}
		assertEquals(View.VISIBLE, present.getVisibility());
		// Opening the present and then tapping its image should store card e1 for user 1001 and
		// show the success toast.
		player.findViewById(R.id.award_present_btn).performClick();
		player.findViewById(R.id.award_img).performClick();
		AppHost.waitFor(() -> StubServer.state().row("cards", "user_id", "1001", "event_id", "e1") != null);
		AppHost.waitFor(() -> ShadowToast.showedToast("收集成功!"));
	}
}
