/*
 * Vertical scroll view that takes touches from its children only when the gesture is mostly
 * vertical, leaving horizontal swipes to them.
 */
package com.gardatra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView
{

	private GestureDetector gestureDetector;

	public ScrollViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGestureDetector();
	}

	public ScrollViewEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initGestureDetector();
	}

	private void initGestureDetector()
	{
		gestureDetector = new GestureDetector(new GestureListener());
		// A fading edge length of 0 removes the fading edges.
		this.setFadingEdgeLength(0);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float disX, float disY)
		{
			// Returns true when the vertical distance is larger than the horizontal, and the
			// detector passes that result on.
			return Math.abs(disY) > Math.abs(disX);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Because of the short-circuit, the detector is consulted only for events the ScrollView
		// itself would intercept.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	View.OnTouchListener touchListener;

}
