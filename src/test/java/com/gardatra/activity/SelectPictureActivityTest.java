/*
 * Tests picking a screen capture. The grid shows a program's captures newest first, twelve to a
 * page, with buttons for the older and the newer page. A tapped capture opens a preview gallery;
 * the capture shown when the confirm button is tapped becomes the result. Captures are added to
 * the stub server before the screen opens. Checks wait on the grid's adapter count because pages
 * load asynchronously, except the return to the newer page, which is checked at once.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ZoomControls;

import com.gardatra.base.AppHelper;
import com.gardatra.content.ScreenCapturesContentList.ScreenCapturesContent;
import com.gardatra.custom.PreviewGallery;
import com.gardatra.custom.ScanImageView;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.Call;
import stub.server.StubServer;

/** Picking a screen capture of a program: its pages of captures, and the preview of one. */
@RunWith(RobolectricTestRunner.class)
public class SelectPictureActivityTest {

	/**
	 * The plain activity the selection screen is started from; each test follows it.
	 */
	private Activity editor;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		editor = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens the captures of a program as the review editor's picture button does. */
	private SelectPictureActivity open(String programId) throws Exception {
		AppHelper.openSelectPicture(editor, programId, "", 9);
		return (SelectPictureActivity) AppHost.follow(editor);
	}

	/** Captures cap0 … of p101, each newer than the one before. */
	private static void addCaptures(int count) {
		// Each capture's created_microtime is one more than the one before, so with 13 captures
		// cap12 is the newest and heads the first page.
		for (int i = 0; i < count; i++) {
			StubServer.state().add("captures", Call.map("id", "cap" + i, "video_id", "p101", "pic_url",
					StubServer.state().base + "files/cap" + i + ".jpg", "created_microtime", String.valueOf(1000000000000500L + i)));
		}
	}

	private static String first(GridView grid) {
		return ((ScreenCapturesContent) grid.getAdapter().getItem(0)).getId();
	}

	@Test
	public void olderCapturesComeAPageAtATimeAndNewerOnesBack() throws Exception {
		addCaptures(13);
		SelectPictureActivity screen = open("p101");
		final GridView grid = (GridView) screen.findViewById(R.id.gardatra_select_picture_gridview);
		// Waits both for the adapter and for a full page of 12; out of 13 that leaves cap0 alone
		// for the older page.
		AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		assertEquals("cap12", first(grid));

		screen.findViewById(R.id.gardatra_select_picture_old_btn).performClick();
		// The older page holds only the one remaining capture, cap0.
		AppHost.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("cap0", first(grid));

		screen.findViewById(R.id.gardatra_select_picture_new_btn).performClick();
		// Checked straight after the click with no wait: the same 12 come back, led by cap12.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("cap12", first(grid));
	}

	@Test
	public void aPageWithNothingOlderBehindItStaysShown() throws Exception {
		addCaptures(12);
		SelectPictureActivity screen = open("p101");
		final GridView grid = (GridView) screen.findViewById(R.id.gardatra_select_picture_gridview);
		AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);

		screen.findViewById(R.id.gardatra_select_picture_old_btn).performClick();
		AppHost.waitFor(() -> screen.findViewById(R.id.wait_loading1).getVisibility() != View.VISIBLE);
		// With exactly 12 captures there is nothing older, so once loading ends the grid still
		// holds the same page, led by cap11, the newest of cap0 to cap11.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("cap11", first(grid));
	}

	/** Opens the preview on the capture tapped, the second of three. */
	private PreviewScreenCaptureActivity preview() throws Exception {
		// Program p201 has three captures on the server; tapping position 1 opens the preview on
		// the second.
		final SelectPictureActivity select = open("p201");
		final GridView grid = (GridView) select.findViewById(R.id.gardatra_select_picture_gridview);
		AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		return (PreviewScreenCaptureActivity) AppHost.follow(select);
	}

	private static ScanImageView image(PreviewScreenCaptureActivity preview) {
		PreviewGallery gallery = (PreviewGallery) preview.findViewById(R.id.gardatra_preview_image_gallery);
		// The image view inside the gallery's selected view, whose scale the zoom test reads.
		return (ScanImageView) gallery.getSelectedView().findViewById(R.id.gardatra_preview_iamge_view);
	}

	@Test
	public void theCaptureSwipedToIsTheOnePicked() throws Exception {
		PreviewScreenCaptureActivity preview = preview();
		PreviewGallery gallery = (PreviewGallery) preview.findViewById(R.id.gardatra_preview_image_gallery);
		assertEquals(1, gallery.getSelectedItemPosition());

		// a swipe to the next one; the host's looper can't run the gallery's fling, which ends so
		gallery.setSelection(2);

		preview.findViewById(R.id.gardatra_second_titlebar2_rightbutton).performClick();
		// Confirm ends with result code 13 and the id of the capture at gallery position 2, sc01.
		assertEquals(13, shadowOf(preview).getResultCode());
		assertEquals("sc01", shadowOf(preview).getResultIntent().getStringExtra("INTENT_SCREEN_CAPTURE_ID_KEY"));
	}

	@Test
	public void aZoomedCaptureIsResetByBackBeforeThePreviewCloses() throws Exception {
		PreviewScreenCaptureActivity preview = preview();
		ZoomControls zoom = (ZoomControls) preview.findViewById(R.id.gardatra_preview_image_zoom_controls);
		// the zoom controls: out, in
		zoom.getChildAt(1).performClick();
		// One zoom-in step takes the scale from 1 to 1.25.
		assertEquals(1.25f, image(preview).getScale(), 0.001f);

		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The first back press, down then up, resets the zoomed image to scale 1 and leaves the
		// preview open; only the second press closes it.
		assertEquals(1f, image(preview).getScale(), 0.001f);
		assertFalse(preview.isFinishing());
		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(preview.isFinishing());
	}
}
