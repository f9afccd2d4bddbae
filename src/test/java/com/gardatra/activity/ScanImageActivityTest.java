/*
 * Covers ScanImageActivity opened through AppHelper.openScanImage, given the same URL as both
 * thumbnail and full picture. Also covers ScanImageDialog and ScanTextDialog, built directly on
 * the bare host activity made before each test. Pictures are fetched from paths under the
 * StubServer base URL. `shown` reads the bitmap a ScanImageView is showing, or null when its
 * drawable is not a BitmapDrawable. The screen's title-bar right button saves the picture, and the
 * back key first undoes the zoom before it closes the screen.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ZoomControls;

import com.gardatra.base.AppConstants;
import com.gardatra.base.AppHelper;
import com.gardatra.custom.ScanImageDialog;
import com.gardatra.custom.ScanImageView;
import com.gardatra.custom.ScanTextDialog;
import com.solmevia.common.AppCache;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.StubServer;

/** A picture seen full size: on its own screen with zoom and saving, or in a dialog; a long text in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScanImageActivityTest {

	private Activity from;

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
		from = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	/** Opens a picture as a page's image link does, with its thumbnail and its full picture. */
	private ScanImageActivity open(String url) throws Exception {
		AppHelper.openScanImage(from, url, url);
		return (ScanImageActivity) AppHost.follow(from);
	}

	private static Bitmap shown(ScanImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void theFullPictureIsLoadedAndSavedToTheGallery() throws Exception {
		// a phone's storage has its camera folder
		new File(AppConstants.dcimDir).getParentFile().mkdirs();
		final ScanImageActivity screen = open(StubServer.state().base + "files/avatar1002.jpg");
		final ScanImageView view = (ScanImageView) screen.findViewById(R.id.gardatra_scan_iamge_view);
		// Passing needs a bitmap other than the one AppCache.getScreenThumbBitmap returns, so it
		// waits until the downloaded picture is displayed.
		AppHost.waitFor(() -> shown(view) != null && shown(view) != AppCache.getScreenThumbBitmap());

		screen.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		// Saving writes exactly one non-empty file into AppConstants.dcimDir and confirms it with
		// a toast.
		assertEquals("图片已保存至/sdcard/DCIM/gardatra/", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(AppConstants.dcimDir).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
	}

	@Test
	public void aPictureNotYetHadIsNotSaved() throws Exception {
		// Nothing is served at this path, so the full picture never arrives and saving is turned
		// down with a still-downloading toast.
		ScanImageActivity screen = open(StubServer.state().base + "nowhere/gone");
		screen.findViewById(R.id.gardatra_second_titlebar3_rightbutton).performClick();
		assertEquals("图片正在下载中，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theZoomIsUndoneByBackBeforeTheScreenCloses() throws Exception {
		ScanImageActivity screen = open(StubServer.state().base + "files/avatar1002.jpg");
		ScanImageView view = (ScanImageView) screen.findViewById(R.id.gardatra_scan_iamge_view);

		// the zoom controls: out, in
		ZoomControls zoom = (ZoomControls) screen.findViewById(R.id.gardatra_scan_image_zoom_controls);
		// Two zoom-ins followed by one zoom-out leave the scale at 1.25.
		zoom.getChildAt(1).performClick();
		zoom.getChildAt(1).performClick();
		zoom.getChildAt(0).performClick();
		assertEquals(1.25f, view.getScale(), 0.001f);

		// The first back resets the scale to 1 and keeps the screen open. Only a second back
		// finishes it.
		back(screen);
		assertEquals(1f, view.getScale(), 0.001f);
		assertFalse(screen.isFinishing());
		back(screen);
		assertTrue(screen.isFinishing());
	}

	private static void back(Activity screen) {
		// Sends both halves of a key press, as a real back button does.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void tap(android.app.Dialog dialog) {
		// Only a down event at (10, 10) is sent, and that is enough for the dialogs to close.
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void aFeedPictureOpensInADialogThatATapCloses() throws Exception {
		final ScanImageDialog dialog = new ScanImageDialog(from);
		final ScanImageView view = (ScanImageView) dialog.findViewById(R.id.gardatra_scan_imageview);
		// toLargeImageUrl derives the large-picture URL from the feed picture's URL, and that is
		// what the dialog loads.
		dialog.showImage(null, AppHelper.toLargeImageUrl(StubServer.state().base + "files/feed1.jpg"));
		assertTrue(dialog.isShowing());
		AppHost.waitFor(() -> shown(view) != null);

		// a tap at once is taken as the one that opened it
		tap(dialog);
		assertTrue(dialog.isShowing());
		// The tap is repeated inside the wait until one lands late enough to close the dialog.
		AppHost.waitFor(() -> {
			tap(dialog);
			return !dialog.isShowing();
		});
	}

	@Test
	public void aLongTextOpensInADialogThatATapCloses() throws Exception {
		ScanTextDialog dialog = new ScanTextDialog(from);
		dialog.showText("一段很长的签名");
		assertTrue(AppHost.visibleTexts(dialog.getWindow().getDecorView()).contains("一段很长的签名"));
		// The dialog is Robolectric's latest shown dialog, which shows that showText displayed it.
		assertTrue(ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
		tap(dialog);
		assertFalse(dialog.isShowing());
	}
}
