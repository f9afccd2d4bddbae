/*
 * Runs the CropImage screen on a 400 by 200 PNG written to a temporary folder, with the extras of
 * a square avatar crop. The test presses the save button, found by its label. It expects a 64 by
 * 64 image in the output file, a RESULT_OK result with extras, and the screen finishing.
 */
package com.gardatra.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The avatar crop: a square of the picture, written at the size asked for, back to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Depth-first search of the view tree for a Button whose text equals the label; returns null
	 * when no button matches.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void savesTheSquareCropAtTheOutputSizeAndReturnsOk() throws Exception {
		File source = folder.newFile("photo.png");
		// Wider than tall, so a 1:1 crop cannot take the whole picture.
		Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(source);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Not created here; the file the test reads back is the one written on save.
		File avatar = new File(folder.getRoot(), "temp_avatar.jpg");

		// the extras of HomepageMe1Activity.cropAvatar
		Intent intent = new Intent();
		intent.setDataAndType(Uri.fromFile(source), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", Uri.fromFile(avatar));
		intent.putExtra("outputFormat", "JPEG");
		ActivityController<CropImage> controller = Robolectric.buildActivity(CropImage.class, intent).setup();
		// Drains the main looper so work posted during setup runs before the save button is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		Activity crop = controller.get();

		button(crop.getWindow().getDecorView(), "保存").performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertNotNull(shadowOf(crop).getResultIntent().getExtras());
		Bitmap written = BitmapFactory.decodeFile(avatar.getPath());
		// 64 by 64 though the source is 400 by 200: the crop is square and is scaled to outputX
		// and outputY.
		assertEquals(64, written.getWidth());
		assertEquals(64, written.getHeight());
		assertEquals(true, crop.isFinishing());
	}
}
