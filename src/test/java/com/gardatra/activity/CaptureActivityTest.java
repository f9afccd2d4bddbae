/*
 * Drives the scan screen end to end under Robolectric. frameWithCode builds synthetic NV21 preview
 * frames. The test opens the activity and fires the preview surface callbacks by hand so the
 * camera opens. It then pulls the camera out of CameraManager by reflection and feeds frames
 * through its shadow until the activity finishes. Last, it checks the decoded text became the
 * screen name, checks the result code, and checks that pausing releases the camera.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gardatra.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solmevia.common.IkanUtils;
import com.solmevia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Scanning the screen's code to pair with it: the shadow camera stands in for the camera and is
 * handed preview frames.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** An NV21 frame of the given size, white, with the code of text drawn in its middle. */
	private static byte[] frameWithCode(String text, int width, int height) throws Exception {
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so
		// the buffer is width*height*3/2 bytes; 640x480 gives 460800.
		byte[] frame = new byte[width * height * 3 / 2];
		// Luma 255 makes the picture white, and 128 in every chroma byte means no colour.
		Arrays.fill(frame, 0, width * height, (byte) 255);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		if (text != null) {
			// The code is a square half the frame's height, centred: 640x480 gives side 240, left
			// 200, top 120.
			int side = height / 2;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					// Only luma bytes are cleared for dark modules, so the code is black on white;
					// a null text leaves a blank frame.
					if (code.get(x, y)) {
						frame[(top + y) * width + left + x] = 0;
					}
				}
			}
		}
		return frame;
	}

	@Test
	public void aPreviewFrameHoldingACodePairsWithTheScreenItNames() throws Exception {
		// Cleared first, so the final assertion can only pass if the scan wrote the name.
		IkanUtils.setScreenName("");
		// the beep it plays on a find
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity activity = controller.get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// Robolectric does not create the surface itself; calling surfaceCreated on each
		// registered callback is what lets the activity open the camera and start the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera sits in a private field, so reflection is needed to reach its shadow.
		Field cameraField = CameraManager.class.getDeclaredField("camera");
		cameraField.setAccessible(true);
		Camera camera = (Camera) cameraField.get(CameraManager.get());
		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();

		// a frame without a code: the scan goes on, and takes the next frame
		shadowCamera.invokePreviewCallback(frameWithCode(null, size.width, size.height));
		byte[] withCode = frameWithCode("screen-4711", size.width, size.height);
		// Decoding happens off the main thread, so each frame is followed by draining the main
		// looper and a short sleep; the loop stops when the activity finishes or after 500 tries.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			shadowCamera.invokePreviewCallback(withCode);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		assertEquals("screen-4711", IkanUtils.getScreenName());
		assertEquals(16, shadowOf(activity).getResultCode());

		// Pausing the screen must hand the camera back.
		controller.pause();
		assertTrue(shadowCamera.isReleased());
	}

}
