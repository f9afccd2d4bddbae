package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.base.AppHelper;
import com.gardatra.box.BoxDialog;
import com.gardatra.tcp.BaseTcpContent;
import com.gardatra.tcp.PlayControlTcpContent;
import com.gardatra.tcp.TcpManager;
import com.solmevia.common.IkanUtils;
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
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import box.SetTopBox;
import stub.server.StubServer;

/**
 * The phone as the box's remote: the box dialog finds the box by its announcement and connects,
 * and the remote's volume control follows the box's volume. The box stand-in runs on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRemoteTest {
	private SetTopBox box;

	@Before
	public void startBox() throws Exception {
		AppHost.useBoxPorts();
		box = new SetTopBox("客厅的盒子");
		AppHost.startServer();
		AppHost.mountStorage();
		IkanUtils.setScreenName("");
	}

	@After
	public void stopBox() throws IOException {
		TcpManager.getInstance().stop();
		box.stop();
		IkanUtils.setScreenName("");
		AppHost.stopServer();
	}

	/**
	 * Counts the box's answers to command 5. What the box tells reaches the phone before its answer
	 * to the next command, so a ping returns once all the box told before it has come.
	 */
	public static class Answers {
		int count;

		Answers() {
			TcpManager.getInstance().register(5, "answered", this, PlayControlTcpContent.class);
		}

		public void answered(PlayControlTcpContent content) {
			count++;
		}

		void ping() throws InterruptedException {
			final int before = count;
			BaseTcpContent ping = new BaseTcpContent();
			ping.setCmdId(5);
			TcpManager.getInstance().send(ping);
			waitFor(() -> count == before + 1);
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Picks the box in the box dialog, as the home screen's TV button offers it, and waits for the link. */
	private static Activity connectToTheBox() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		BoxDialog boxDialog = new BoxDialog();
		// the screens that offer the dialog set its callback first
		boxDialog.setCallback(new BoxDialog.BoxCallback() {
			public void onDisconnected() {
			}

			public void onConnected() {
			}
		});
		boxDialog.show(home, true);
		ListView boxes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		waitFor(() -> boxes.getAdapter().getCount() == 2);
		shadowOf(boxes).populateItems();
		boxes.performItemClick(boxes.getChildAt(1), 1, 0);
		waitFor(() -> TcpManager.getInstance().isConnected());
		return home;
	}

	/** What the screen session was told, in order. */
	private static JSONArray told(String screen) {
		List<JSONObject> sessions = StubServer.state().rows("screens", "screen", screen);
		return sessions.isEmpty() ? new JSONArray() : sessions.get(0).getJSONArray("told");
	}

	@Test
	public void aBoxPickedInTheDialogIsDrivenByTheRemoteAndItsVolumeFollowsTheBox() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] connected = new int[1];
		BoxDialog boxDialog = new BoxDialog();
		// the link up is onDisconnected, as the screens that offer the dialog read it
		boxDialog.setCallback(new BoxDialog.BoxCallback() {
			public void onDisconnected() {
				connected[0]++;
			}

			public void onConnected() {
			}
		});
		boxDialog.show(home, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView boxes = (ListView) dialog.findViewById(R.id.dialog_list);
		// the default entry, then the box once it has announced itself
		waitFor(() -> boxes.getAdapter().getCount() == 2);
		shadowOf(boxes).populateItems();
		boxes.performItemClick(boxes.getChildAt(1), 1, 0);
		waitFor(() -> connected[0] == 1);
		assertTrue(TcpManager.getInstance().isConnected());

		AppHelper.openPhone(home, "", "", "", 0, "BOX");
		Intent intent = shadowOf(home).getNextStartedActivity();
		PhoneActivity remote = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
		SwipeImageView volume = volumeStrip(remote);
		Answers answers = new Answers();

		// the box told its volume (50) as the phone linked: one step up on the remote goes on from it
		answers.ping();
		volume.notifySwipe(1);
		answers.ping();
		assertEquals(60, box.volume());

		// the volume is turned on the box; the next step goes on from there
		box.setVolume(35);
		answers.ping();
		volume.notifySwipe(1);
		waitFor(() -> box.volume() != 35);
		assertEquals(45, box.volume());
	}

	/** Opens the remote's panel and returns its volume strip. */
	private static SwipeImageView volumeStrip(PhoneActivity remote) {
		remote.findViewById(R.id.settingBtton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (SwipeImageView) ((ViewGroup) popup.getContentView().findViewById(R.id.linear_image)).getChildAt(0);
	}

	@Test
	public void aRemoteOpenedAfterAnotherOnTheLinkGoesOnFromTheBoxsVolume() throws Exception {
		Activity home = connectToTheBox();
		// the box's volume line (50) has come
		new Answers().ping();

		AppHelper.openPhone(home, "", "", "", 0, "BOX");
		Robolectric.buildActivity(PhoneActivity.class, shadowOf(home).getNextStartedActivity()).setup().pause().stop()
				.destroy();
		AppHelper.openPhone(home, "", "", "", 0, "BOX");
		PhoneActivity remote = Robolectric.buildActivity(PhoneActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		volumeStrip(remote).notifySwipe(1);
		waitFor(() -> box.volume() != 50);
		assertEquals(60, box.volume());
	}

	@Test
	public void anItemPlayedWhileTheBoxIsLinkedPlaysOnTheBoxWhichTheRemoteStops() throws Exception {
		Activity home = connectToTheBox();
		AppHelper.playItem(home, "i2012", "", "INTENT_TYPE_VIDEO");
		ActivityController<PhoneActivity> screen = Robolectric.buildActivity(PhoneActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		PhoneActivity remote = screen.get();
		waitFor(() -> "青石巷 - 2".equals(box.playingTitle));
		assertEquals(StubServer.state().base + "media/i2012.m3u8", box.playingUrl);

		// the remote's guide lies over it the first time, a page a tap
		ViewGroup content = (ViewGroup) remote.findViewById(android.R.id.content);
		int layers = content.getChildCount();
		View guide = content.getChildAt(layers - 1);
		assertTrue(guide instanceof ImageView);
		guide.performClick();
		guide.performClick();
		assertEquals(layers - 1, content.getChildCount());
		screen.pause().resume();
		assertEquals(layers - 1, content.getChildCount());

		remote.findViewById(R.id.settingBtton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.stopBt).performClick();
		waitFor(() -> box.playingUrl == null);
	}

	@Test
	public void disconnectingInTheRemoteStopsTheBoxBeforeTheLinkIsDropped() throws Exception {
		Activity home = connectToTheBox();
		AppHelper.playItem(home, "i2012", "", "INTENT_TYPE_VIDEO");
		PhoneActivity remote = Robolectric.buildActivity(PhoneActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		waitFor(() -> box.playingUrl != null);

		remote.findViewById(R.id.bt_disconnect).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> box.playingUrl == null);
		assertFalse(TcpManager.getInstance().isConnected());
		assertTrue(remote.isFinishing());
	}

	@Test
	public void anItemPlayedWhileAScreenIsPairedIsPushedThereAndTheRemoteTellsTheScreen() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// the code the scanner read
		IkanUtils.setScreenName("screen-4713");
		AppHelper.playItem(home, "i1011", "", "INTENT_TYPE_VIDEO");
		PhoneActivity remote = Robolectric.buildActivity(PhoneActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		waitFor(() -> told("screen-4713").size() == 1);
		assertEquals("pushItem", told("screen-4713").getJSONObject(0).getString("action"));
		assertEquals("i1011", told("screen-4713").getJSONObject(0).getString("item_id"));

		// the full-screen button turns the screen's side bar off
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		panel.getContentView().findViewById(R.id.scaleFullBt).performClick();
		waitFor(() -> told("screen-4713").size() == 2);
		assertEquals(false, StubServer.state().rows("screens", "screen", "screen-4713").get(0).getBooleanValue("slide"));

		remote.findViewById(R.id.bt_disconnect).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> told("screen-4713").size() == 3);
		assertEquals("pushDisconnect", told("screen-4713").getJSONObject(2).getString("action"));
		assertEquals("", IkanUtils.getScreenName());
		assertTrue(remote.isFinishing());
	}
}
