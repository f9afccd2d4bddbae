package com.gardatra.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar drawn from two pictures: the background over the whole bar, and the fill over
 * the part that is done, from the left. With a corner radius the bar's corners are rounded.
 */
public class AdvanceProcessbarView extends View {
	/** In pixels; 0 draws square corners. */
	public int cornerRadius = 0;

	private Drawable background = null;
	private Drawable fill = null;
	/** 0 to 100. */
	private int percent = 0;
	private Path clip = new Path();
	private RectF bounds = new RectF();

	public AdvanceProcessbarView(Context context) {
		super(context);
	}

	public AdvanceProcessbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarResources(int backgroundRes, int fillRes) {
		background = backgroundRes == 0 ? null : getResources().getDrawable(backgroundRes);
		fill = fillRes == 0 ? null : getResources().getDrawable(fillRes);
		invalidate();
	}

	public void setDrawables(int backgroundRes, int fillRes) {
		setBarResources(backgroundRes, fillRes);
	}

	public void setFillResource(int fillRes) {
		setFill(fillRes == 0 ? null : getResources().getDrawable(fillRes));
	}

	protected void setBackgroundAndFill(Drawable background, Drawable fill) {
		this.background = background;
		setFill(fill);
	}

	private void setFill(Drawable fill) {
		this.fill = fill;
		invalidate();
	}

	/** Values outside 0 to 100 are held to the nearest end. */
	public void setPercent(int percent) {
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public void setProgress(int percent) {
		setPercent(percent);
	}

	protected int getPercent() {
		return percent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		canvas.save();
		if (cornerRadius > 0) {
			clip.reset();
			bounds.set(0, 0, width, height);
			clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(clip);
		}
		if (background != null) {
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
		}
		int done = width * percent / 100;
		if (fill != null && done > 0) {
			fill.setBounds(0, 0, done, height);
			fill.draw(canvas);
		}
		canvas.restore();
	}
}
