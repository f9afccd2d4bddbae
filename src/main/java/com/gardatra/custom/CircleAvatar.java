/*
 * Clips the image to a circle on each draw before ImageView paints it; the clip is rebuilt every
 * time from the current size and padding.
 */
package com.gardatra.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A user's picture cut to a circle: the largest circle that fits inside the padding.
 */
public class CircleAvatar extends ImageView {
	private Path circle = new Path();

	public CircleAvatar(Context context) {
		super(context);
	}

	public CircleAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - left - getPaddingRight();
		float height = getHeight() - top - getPaddingBottom();
		circle.reset();
		// The radius is half the shorter side: a 100×80 content area gives radius 40, centred, so
		// the ends of the wider side stay empty.
		circle.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
