/*
 * A scroll view that passes every change of scroll position to one registered listener, which the
 * waterfall uses to load and release images as tiles come into and go out of range. It also
 * answers canScrollVertically from its own offset, range and extent.
 */
package com.gardatra.custom.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class WaterFallScrollView extends ScrollView {
	public interface OnScrollListener {
		void onScroll(int x, int y, int oldx, int oldy);
	}

	private OnScrollListener scrollListener;
	private View contentView;

	public WaterFallScrollView(Context context) {
		super(context);
	}

	public WaterFallScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public WaterFallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Called with the new and old offsets on every change, so a listener must be set before
		// the view first scrolls.
		getScrollListener().onScroll(l, t, oldl, oldt);
	}
	
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
	
	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}

	public OnScrollListener getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	public boolean canScrollVertically(int direction) {
		final int offset = computeVerticalScrollOffset();
        // How far the content can move, which is total content height minus visible height, e.g.
        // 3000 - 800 = 2200.
        final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        // With no scrollable distance, neither direction can scroll.
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            // Stops reporting downward scroll one pixel early, so with a range of 2200 an offset
            // of 2199 already counts as the end.
            return offset < range - 1;
        }
	}
}
