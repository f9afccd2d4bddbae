package com.solmevia.utility;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.gardatra.custom.AdvanceProcessbarView;

/**
 * The progress bars of voice playback and of the guess results: a bar of one colour, or of one
 * picture, over a background colour (0 leaves it clear), filled from 0 to 100.
 */
public class CustomProcessbarView extends AdvanceProcessbarView {

	public CustomProcessbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarColor(int color, int backgroundColor) {
		setBackgroundAndFill(new ColorDrawable(backgroundColor), new ColorDrawable(color));
	}

	public void setBarColors(int color, int backgroundColor) {
		setBarColor(color, backgroundColor);
	}

	public void setProgressImage(int fillRes, int backgroundColor) {
		setBackgroundAndFill(new ColorDrawable(backgroundColor), getResources().getDrawable(fillRes));
	}

	public void setBarProgress(int percent) {
		setPercent(percent);
	}

	public int getBarProgress() {
		return getPercent();
	}

	public void setPlayProgress(int percent) {
		setPercent(percent);
	}

	public void updateProgress(int percent) {
		setPercent(percent);
	}
}
