package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gardatra.base.AppHelper;
import com.gardatra.box.BoxDialog;
import com.gardatra.tcp.BaseTcpContent;
import com.gardatra.tcp.PlayControlTcpContent;
import com.gardatra.tcp.TcpManager;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import box.SetTopBox;

/**
 * The phone as the box's remote: the box dialog finds the box by its announcement and connects,
 * and the remote's volume control follows the box's volume. The box stand-in runs on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRemoteTest {
	private SetTopBox box;

	@Before
	public void startBox() throws IOException {
		try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
			System.setProperty("ikan.box.tcp.port", String.valueOf(tcp.getLocalPort()));
			System.setProperty("ikan.box.udp.port", String.valueOf(udp.getLocalPort()));
		}
		box = new SetTopBox("客厅的盒子");
	}

	@After
	public void stopBox() throws IOException {
		TcpManager.getInstance().stop();
		box.stop();
	}

	/** Counts the box's answers to command 5. */
	public static class Answers {
		int count;

		public void answered(PlayControlTcpContent content) {
			count++;
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void aBoxPickedInTheDialogIsDrivenByTheRemoteAndItsVolumeFollowsTheBox() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] connected = new int[1];
		BoxDialog boxDialog = new BoxDialog();
		boxDialog.setCallback(new BoxDialog.BoxCallback() {
			public void onDisconnected() {
			}

			public void onConnected() {
				connected[0]++;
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
		// the volume is turned on the box; the remote hears it before the box's next answer
		final Answers answers = new Answers();
		TcpManager.getInstance().register(5, "answered", answers, PlayControlTcpContent.class);
		box.setVolume(35);
		BaseTcpContent ping = new BaseTcpContent();
		ping.setCmdId(5);
		TcpManager.getInstance().send(ping);
		waitFor(() -> answers.count == 1);

		// one step up on the remote's volume control
		remote.findViewById(R.id.settingBtton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup volume = (ViewGroup) popup.getContentView().findViewById(R.id.linear_image);
		((SwipeImageView) volume.getChildAt(0)).notifySwipe(1);
		waitFor(() -> box.volume() != 35);
		assertEquals(45, box.volume());
	}
}
