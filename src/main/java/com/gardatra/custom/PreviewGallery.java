/*
 * Feeds each touch to a gesture detector before the gallery handles it, so a double tap reaches
 * the callback while the gallery still scrolls and flings as usual. On scroll and fling it looks
 * for a ScanImageView in the selected page; when that image's getScale() is above 1, the drag pans
 * the image and the fling is dropped.
 */
package com.gardatra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * The screenshot browser's gallery, one picture a page. It takes every touch itself, so it hands
 * a double tap to its callback, and while the current picture is zoomed a drag moves the picture
 * instead of turning the page.
 */
public class PreviewGallery extends Gallery {

	public interface OnDoubleTapCallback {
		boolean onDoubleTap(MotionEvent event);
	}

	private OnDoubleTapCallback doubleTapCallback = null;
	private GestureDetector doubleTapDetector;

	public PreviewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// With no callback set, the double tap is reported as unhandled.
				return doubleTapCallback != null && doubleTapCallback.onDoubleTap(e);
			}
		});
	}

	public void setOnDoubleTapCallback(OnDoubleTapCallback callback) {
		this.doubleTapCallback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's answer is ignored; the gallery's own handling decides the return value.
		doubleTapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ScanImageView image = zoomedImage();
		if (image != null) {
			image.panBy(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (zoomedImage() != null) {
			// Returning false drops the fling, so a quick swipe on a zoomed picture doesn't turn
			// the page.
			return false;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	private ScanImageView zoomedImage() {
		ScanImageView image = findImage(getSelectedView());
		// A scale of exactly 1 or below counts as not zoomed.
		return image != null && image.getScale() > 1f ? image : null;
	}

	private static ScanImageView findImage(View view) {
		// Searches depth first and returns the first ScanImageView found; a null selected view
		// gives null.
		if (view instanceof ScanImageView) {
			return (ScanImageView) view;
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ScanImageView image = findImage(group.getChildAt(i));
				if (image != null) {
					return image;
				}
			}
		}
		return null;
	}
}
