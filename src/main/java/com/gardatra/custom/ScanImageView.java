package com.gardatra.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image viewer: the picture fits the view, centred, at scale 1, and zooms up to 4 times with
 * the zoom buttons, a pinch or a double tap; a zoomed picture is dragged around but never past
 * its edges. Without auto scale a picture smaller than the view keeps its own size.
 */
public class ScanImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float ZOOM_STEP = 1.25f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the picture into the view. */
	private Matrix baseMatrix = new Matrix();
	/** The zoom and drag on top of the fit. */
	private Matrix zoomMatrix = new Matrix();
	private Matrix drawMatrix = new Matrix();
	private float scale = 1f;
	private boolean autoScale = true;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (scale > 1f) {
				zoomTo(1f);
			} else {
				zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			panBy(-distanceX, -distanceY);
			return true;
		}
	};
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public ScanImageView(Context context) {
		this(context, null);
	}

	public ScanImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, gestureListener);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public GestureDetector.SimpleOnGestureListener getGestureListener() {
		return gestureListener;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
		updateBaseMatrix();
	}

	/** Shows the picture; with reset it comes back to scale 1, else it keeps the zoom. */
	public void setBitmap(Bitmap bitmap, boolean reset) {
		Matrix keptZoom = new Matrix(zoomMatrix);
		float keptScale = scale;
		setImageBitmap(bitmap);
		if (!reset) {
			zoomMatrix.set(keptZoom);
			scale = keptScale;
			applyMatrix();
		}
	}

	/** A new picture starts at scale 1. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (zoomMatrix != null) { // null while ImageView's constructor sets the layout's picture
			zoomMatrix.reset();
			scale = 1f;
			updateBaseMatrix();
		}
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		zoomTo(scale);
	}

	public void zoomIn() {
		zoomTo(scale * ZOOM_STEP);
	}

	public void zoomOut() {
		zoomTo(scale / ZOOM_STEP);
	}

	public void zoomTo(float newScale) {
		zoomTo(newScale, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoomTo(float newScale, float centerX, float centerY) {
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		float factor = newScale / scale;
		scale = newScale;
		zoomMatrix.postScale(factor, factor, centerX, centerY);
		applyMatrix();
	}

	/** Moves a zoomed picture; the part of the move that would show past its edges is dropped. */
	void panBy(float dx, float dy) {
		zoomMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		baseMatrix.reset();
		if (drawable != null && getWidth() > 0 && getHeight() > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			float imageWidth = drawable.getIntrinsicWidth();
			float imageHeight = drawable.getIntrinsicHeight();
			float fit = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
			if (!autoScale) {
				fit = Math.min(fit, 1f);
			}
			baseMatrix.postScale(fit, fit);
			baseMatrix.postTranslate((getWidth() - imageWidth * fit) / 2f, (getHeight() - imageHeight * fit) / 2f);
		}
		applyMatrix();
	}

	/** Keeps the picture centred where it is smaller than the view and its edges at the view's. */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = shift(rect.left, rect.right, getWidth());
			float dy = shift(rect.top, rect.bottom, getHeight());
			zoomMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(drawMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
