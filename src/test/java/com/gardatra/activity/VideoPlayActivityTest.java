/*
 * Exercises VideoPlayActivity and the Vitamio decoder screen under Robolectric, with the local
 * server and storage prepared before each test. The first test hands the player an outside/
 * address whose playlist it resolves to a media/ stream, runs the prepared and error callbacks by
 * hand, and confirms the error dialog ends the activity. The second checks that
 * UnzipDecoderActivity, once its decoders are ready, restarts the class named in its extras.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import io.vov.vitamio.widget.LibsChecker;
import io.vov.vitamio.widget.UnzipDecoderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * The older player, which plays the address it is handed (no screen of the app opens it): the
 * site's playlist is resolved to its stream, and a stream that fails ends the play.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

	@Before
	public void start() throws Exception {
		AppHost.startServer();
		AppHost.mountStorage();
	}

	@After
	public void stop() {
		AppHost.stopServer();
	}

	@Test
	public void theSitesPlaylistIsResolvedToItsStreamWhichPlaysUntilItFails() throws Exception {
		String server = StubServer.state().base;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
		intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", "i1021");
		// The player is given the site's open API path under the server's outside/ prefix and is
		// expected to swap it for server + "media/i1021.m3u8".
		intent.putExtra("INTENT_VEDIO_URL_KEY", server + "outside/openapi.youku.com/v2/videos/getRealM3U8/vid/i1021");
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		// Playback waits behind the guide overlay, so it is tapped before waiting for the video
		// address.
		player.findViewById(R.id.play_guide).performClick();
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.surface_view)).getChildAt(0);
		AppHost.waitFor(() -> (server + "media/i1021.m3u8").equals(shadowOf(video).getVideoURIString()));
		// Nothing decodes under Robolectric, so the prepared listener is called directly to make
		// the VideoView play.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());

		// The error callback opens an alert; its positive button finishes the activity once the
		// main looper has run the queued work.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}

	@Test
	public void theDecoderScreenReopensThePlayerOnceTheDecodersAreReady() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnzipDecoderActivity.class);
		intent.putExtra("package", "com.solmevia.ui");
		intent.putExtra("className", VideoPlayActivity.class.getName());
		UnzipDecoderActivity decoder = Robolectric.buildActivity(UnzipDecoderActivity.class, intent).setup().get();
		Intent[] next = new Intent[1];
		// The decoder screen starts the player asynchronously, so the started intent is polled;
		// next[0] keeps the first one seen because getNextStartedActivity removes it from the
		// queue.
		AppHost.waitFor(() -> next[0] != null || (next[0] = shadowOf(decoder).getNextStartedActivity()) != null);
		assertEquals(VideoPlayActivity.class.getName(), next[0].getComponent().getClassName());
		// The FROM_ME extra set to true is what marks this start as coming from the decoder
		// screen.
		assertTrue(next[0].getBooleanExtra(LibsChecker.FROM_ME, false));
	}
}
