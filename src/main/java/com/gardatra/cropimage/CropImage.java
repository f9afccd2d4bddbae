/*
 * onCreate decodes the picture once through loadBitmap, which samples it down and turns it
 * upright, and hands that bitmap to CropView. The activity and the view share this copy, so the
 * frame's pixel coordinates refer to the decoded copy, not the original file. save reads the frame
 * back through getCropRect, cuts and may scale it, writes it out, and sets the result before
 * finishing. When the picture can't be read, the activity ends at once with RESULT_CANCELED and no
 * screen is built.
 */
package com.gardatra.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardatra.custom.RotateBitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture, as the avatar screens ask with the extras of the system's crop action: the
 * picture in the intent's data, "aspectX"/"aspectY" for the frame's shape, "outputX"/"outputY"
 * for the size written, "output" for where it goes and "outputFormat" ("JPEG" or "PNG"). The
 * frame starts as large as fits; dragging inside moves it and dragging its lower right corner
 * resizes it. "保存" writes the crop and returns RESULT_OK, "取消" or Back returns
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {
	/** The picture is decoded at most this wide and high. */
	private static final int MAX_SIDE = 1280;

	/**
	 * The decoded, sampled and rotated copy; getCropRect's coordinates and save's cut are both in
	 * its pixels.
	 */
	private Bitmap bitmap = null;
	private CropView cropView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmap = loadBitmap(getIntent().getData());
		// loadBitmap returns null for a missing address, an unreadable stream or an undecodable
		// picture; each case ends here before the view exists, so cropView stays null.
		if (bitmap == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Missing or non-positive aspect extras give 0, which CropView takes as a free shape.
		cropView = new CropView(this, bitmap, getIntent().getIntExtra("aspectX", 0),
				getIntent().getIntExtra("aspectY", 0));

		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// Width 0 with weight 1 on both buttons splits the row evenly between them.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		// Height 0 with weight 1 lets the crop view take whatever height the button row leaves.
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private void save() {
		Rect crop = cropView.getCropRect();
		// The cut comes from the decoded copy, so for a 4000×3000 photo sampled to 1000×750 the
		// crop is in the smaller copy's pixels.
		Bitmap result = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
		int outputX = getIntent().getIntExtra("outputX", 0);
		int outputY = getIntent().getIntExtra("outputY", 0);
		boolean scaleUp = getIntent().getBooleanExtra("scaleUpIfNeeded", false);
		// Scaling needs both sizes set, and then only shrinks unless scaleUpIfNeeded is true,
		// judged on width alone: a 500-wide crop with outputX 200 becomes outputX×outputY, while
		// with outputX 800 it stays 500 wide unless scale-up is asked.
		if (outputX > 0 && outputY > 0 && (scaleUp || outputX < crop.width())) {
			result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
		}

		Uri output = getIntent().getParcelableExtra("output");
		// Any format other than exactly "PNG", including none at all, writes JPEG.
		Bitmap.CompressFormat format = "PNG".equals(getIntent().getStringExtra("outputFormat"))
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			// Without an output address nothing is written, yet the result is still RESULT_OK with
			// a null "output" extra.
			if (output != null) {
				// a file address is written directly, as the resolver reads one
				out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
						: getContentResolver().openOutputStream(output);
				// Quality 90 matters for JPEG; PNG is lossless and ignores it.
				result.compress(format, 90, out);
			}
			Intent data = new Intent();
			data.putExtra("output", output);
			setResult(RESULT_OK, data);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Runs on success and on failure alike, after the result has been set.
		finish();
	}

	/** Decodes the picture upright (as its EXIF says) and no larger than MAX_SIDE. */
	private Bitmap loadBitmap(Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, so no memory is taken for pixels.
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			// A stream that has been read can't be rewound, so this one is closed and the second
			// pass opens a fresh one.
			in.close();
			options.inSampleSize = 1;
			// Doubles the sample until both sides fit MAX_SIDE: a 4000×3000 picture tries 1, then
			// 2 (4000/2 = 2000, still over 1280), then 4 (1000 and 750), and decodes at about
			// 1000×750.
			while (options.outWidth / options.inSampleSize > MAX_SIDE
					|| options.outHeight / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
			if (decoded == null) {
				return null;
			}
			// When the rotation read back is 0 the decoded bitmap is returned as it is; otherwise
			// a rotated copy is drawn through the rotate matrix with filtering on.
			RotateBitmap upright = new RotateBitmap(decoded, exifRotation(uri));
			if (upright.getRotation() == 0) {
				return decoded;
			}
			return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(),
					upright.getRotateMatrix(), true);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static int exifRotation(Uri uri) {
		// EXIF is read only from file addresses, since ExifInterface takes a path here; content
		// addresses are treated as already upright.
		if (!"file".equals(uri.getScheme())) {
			return 0;
		}
		try {
			int orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations fall through to 0, as does the normal one.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** The picture fitted to the view, dimmed outside the crop frame. */
	private static class CropView extends View {
		/** How near the lower right corner a touch resizes the frame, in pixels. */
		private static final float CORNER_SLOP = 48;
		/**
		 * The smallest frame side in screen pixels; resize turns it into picture pixels by
		 * dividing by scale.
		 */
		private static final float MIN_FRAME = 40;

		private final Bitmap bitmap;
		/** Width over height of the frame; 0 leaves the shape free. */
		private final float aspect;
		/** The frame, in the picture's pixels. */
		private RectF frame = null;
		/**
		 * scale, offsetX and offsetY map picture pixels to view pixels as offset + picture ×
		 * scale; onSizeChanged sets them and onTouchEvent inverts the mapping.
		 */
		private float scale = 1;
		private float offsetX = 0;
		private float offsetY = 0;
		/**
		 * The previous touch point, in picture pixels, from which move takes its deltas.
		 */
		private float lastX;
		private float lastY;
		/**
		 * Decided on each press and kept for the rest of that drag.
		 */
		private boolean resizing = false;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF shown = new RectF();

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			this.bitmap = bitmap;
			// aspectX 1 and aspectY 1 give 1.0, a square; either one at 0 or below gives 0.
			this.aspect = aspectX > 0 && aspectY > 0 ? aspectX / (float) aspectY : 0;
		}

		Rect getCropRect() {
			// Before the first layout there is no frame, so the whole picture is the crop.
			if (frame == null) {
				return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
			Rect rect = new Rect();
			frame.round(rect);
			// The rounded frame is clipped to the picture's bounds before save cuts it.
			rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return rect;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Fits the whole picture: a 1000×750 picture in a 1080×1500 view gives min(1.08, 2.0)
			// = 1.08, and the offsets (0, (1500 − 810) / 2 = 345) centre it.
			scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
			offsetX = (w - bitmap.getWidth() * scale) / 2;
			offsetY = (h - bitmap.getHeight() * scale) / 2;
			// The frame is built only on the first layout, so later size changes keep the user's
			// frame, which is held in picture pixels.
			if (frame == null) {
				float width = bitmap.getWidth();
				float height = bitmap.getHeight();
				// Largest frame of the shape that fits: a 1000×750 picture with aspect 1 gives
				// width min(1000, 750) = 750 and height 750, offset by (125, 0) to centre it.
				if (aspect > 0) {
					width = Math.min(width, height * aspect);
					height = width / aspect;
				}
				frame = new RectF(0, 0, width, height);
				frame.offset((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			shown.set(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
			canvas.drawBitmap(bitmap, null, shown, null);
			if (frame == null) {
				return;
			}
			float left = offsetX + frame.left * scale;
			float top = offsetY + frame.top * scale;
			float right = offsetX + frame.right * scale;
			float bottom = offsetY + frame.bottom * scale;
			paint.setStyle(Paint.Style.FILL);
			// Four strips dim the picture around the frame: the strips above and below span the
			// full width, and the left and right ones fill only between them, so no area is dimmed
			// twice.
			paint.setColor(0x99000000);
			canvas.drawRect(shown.left, shown.top, shown.right, top, paint);
			canvas.drawRect(shown.left, bottom, shown.right, shown.bottom, paint);
			canvas.drawRect(shown.left, top, left, bottom, paint);
			canvas.drawRect(right, top, shown.right, bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.WHITE);
			canvas.drawRect(left, top, right, bottom, paint);
			// The dot marks the corner that resizes the frame.
			canvas.drawCircle(right, bottom, 12, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// No touches are taken before the first layout; returning false lets the press go
			// elsewhere.
			if (frame == null) {
				return false;
			}
			// Touch points are turned into picture pixels so they compare directly with frame.
			float x = (event.getX() - offsetX) / scale;
			float y = (event.getY() - offsetY) / scale;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The corner test goes back to view pixels: within 48 screen pixels of the lower
				// right corner on both axes starts a resize, and a press elsewhere starts a move.
				resizing = Math.abs(x - frame.right) * scale < CORNER_SLOP
						&& Math.abs(y - frame.bottom) * scale < CORNER_SLOP;
				break;
			case MotionEvent.ACTION_MOVE:
				if (resizing) {
					// The new size runs from the frame's upper left corner to the finger.
					resize(x - frame.left, y - frame.top);
				} else {
					move(x - lastX, y - lastY);
				}
				invalidate();
				break;
			}
			// Saved on every event, the press included, so the first move's delta starts from
			// where the finger went down.
			lastX = x;
			lastY = y;
			return true;
		}

		/** Moves the frame, keeping it on the picture. */
		private void move(float dx, float dy) {
			// Clamps the step so the frame stays on the picture: with frame.left at 10, a step of
			// −30 becomes −10.
			dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
			dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
			frame.offset(dx, dy);
		}

		/** Resizes from the upper left corner, keeping the shape and the frame on the picture. */
		private void resize(float width, float height) {
			// The 40-pixel minimum is in screen pixels: at scale 0.5 it becomes 80 picture pixels.
			float minSide = MIN_FRAME / scale;
			width = Math.max(minSide, Math.min(bitmap.getWidth() - frame.left, width));
			height = Math.max(minSide, Math.min(bitmap.getHeight() - frame.top, height));
			// With a fixed shape the width is cut to what the height allows and the height then
			// follows it: width 300, height 200 and aspect 1 give 200×200.
			if (aspect > 0) {
				width = Math.min(width, height * aspect);
				height = width / aspect;
			}
			frame.right = frame.left + width;
			frame.bottom = frame.top + height;
		}
	}
}
