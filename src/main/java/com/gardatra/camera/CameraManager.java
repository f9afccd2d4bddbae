package com.gardatra.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Holds the back camera for the code scanner: opens it on a preview surface, runs the preview,
 * hands single preview frames and focus results to handlers, and knows the framing rectangle in
 * which a code is looked for.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Rect framingRect;
	private final PreviewCallback previewCallback = new PreviewCallback();
	private final AutoFocusCallbackHandler autoFocusCallback = new AutoFocusCallbackHandler();

	/**
	 * Sends one preview frame to the handler: obj is the NV21 data, arg1 and arg2 its width and
	 * height.
	 */
	private final class PreviewCallback implements Camera.PreviewCallback {
		private Handler handler;
		private int messageWhat;

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (handler != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(messageWhat, size.width, size.height, data).sendToTarget();
				handler = null;
			}
		}
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.handler = null;
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewCallback.handler = handler;
			previewCallback.messageWhat = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, what);
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * A centred square of three quarters of the screen's shorter side, in screen pixels.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			Point screen = screenResolution();
			int side = Math.min(screen.x, screen.y) * 3 / 4;
			int left = (screen.x - side) / 2;
			int top = (screen.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	private Point screenResolution() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * The part of a preview frame that lies under the framing rectangle.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = new Rect(getFramingRect());
		Point screen = screenResolution();
		rect.left = rect.left * width / screen.x;
		rect.right = rect.right * width / screen.x;
		rect.top = rect.top * height / screen.y;
		rect.bottom = rect.bottom * height / screen.y;
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}
}
