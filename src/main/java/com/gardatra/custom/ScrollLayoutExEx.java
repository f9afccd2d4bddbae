/*
 * Lays its children side by side as horizontal pages and lets the user drag between them, snapping
 * to a page boundary when the finger lifts. onMeasure and onLayout build the page edge table and
 * the per-page scroll offsets. Touch handling, page lookups and the animated scroll all read those
 * tables, so they give no sensible result before the first layout. Dragging moves scrollX directly
 * within [0, contentWidth]. On release the fling velocity picks the target page and a Scroller
 * animates there, with computeScroll driving the frames and notifying the PageChangeListener once
 * the animation ends.
 */
package com.gardatra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayoutExEx extends ViewGroup
{
	private static final String TAG = "ScrollLayout";
	/**
	 * Drives the snap animation; smoothScrollToPage starts it and computeScroll steps it frame by
	 * frame.
	 */
	private Scroller scroller;

	/**
	 * Page the last snap targeted; it is updated as soon as an animated scroll starts, not when it
	 * ends.
	 */
	private int currentPage = 0;
	/**
	 * 手指滑动速率
	 */
	private static final int SNAP_VELOCITY = 600;
	/**
	 * Obtained on the first touch event of a gesture and recycled on ACTION_UP.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * 记录上一次触点的位置
	 */
	private float lastTouchX;
	private float lastTouchY;

	/**
	 * 当前所处的状态
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_BUSY = 1;
	
	/**
	 * STATE_BUSY means a horizontal drag or a running animation owns the gesture, so
	 * onInterceptTouchEvent claims move events from the children.
	 */
	private int touchState = STATE_IDLE;
	
	/**
	 * Minimum horizontal travel in pixels before a drag counts as a page swipe rather than a touch
	 * on a child.
	 */
	private int touchSlop;

	/**
	 * 可滚动的最大距离（内容宽度减去可见宽度）
	 */
	private int contentWidth = 0;
	
	/**
	 * 所有页面右边界的位置
	 */
	private int[] pageRightEdges = null;
	
	/**
	 * Scroll position that shows each page, indexed like the children; late pages are clamped so
	 * the screen ends at the content's right edge instead of showing blank space.
	 */
	private int[] pageScrollOffsets = null;
	
	/**
	 * Set while computeScroll is stepping the Scroller, so the end of the animation triggers one
	 * onPageSelected.
	 */
	private boolean isAutoScrolling = false;

	public ScrollLayoutExEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public ScrollLayoutExEx(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Places children left to right at their layout width, or at their measured width when the
	 * layout width is not positive (MATCH_PARENT, WRAP_CONTENT). Example: widths 300, 200 and 300
	 * in a 400-wide view give edges [300, 500, 800] and offsets [0, 300, 400], since 500 + 400
	 * exceeds 800; contentWidth becomes 800 - 400 = 400.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int childLeft = 0;
		// Reset on each pass so it sums only the widths laid out this time; below it becomes the
		// scroll range.
		contentWidth = 0;
		final int childCount = getChildCount();
		pageRightEdges = new int[childCount];
		pageScrollOffsets = new int[childCount];
		
		for (int i = 0; i < childCount; i++)
		{
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE)
			{
				final int childWidth = childView.getMeasuredWidth();
				final int childHeight = childView.getMeasuredHeight();
				
				int layoutWidth = childView.getLayoutParams().width;
				if(layoutWidth <= 0)
					layoutWidth = childWidth;
				
				if(i == 0)
				{
					pageRightEdges[i] = layoutWidth;
				}
				else 
				{
					pageRightEdges[i] = pageRightEdges[i-1] + layoutWidth;
				}

				childView.layout(childLeft, 0, childLeft + layoutWidth, childHeight);
				childLeft += layoutWidth;
				contentWidth += layoutWidth;
				
			}
			else
			{
				// A GONE child takes no width, so its right edge repeats the previous one.
				pageRightEdges[i] = (i == 0) ? 0 : pageRightEdges[i-1];
			}
			// Offsets are filled in only while handling the last child.
			if(i == childCount - 1)
				{
					//set the page scroll offset.
					for(int j = 0; j < childCount; j++)
					{
						if(j == 0)
						{
							//first page, scroll zero offset.
							pageScrollOffsets[0] = 0;
						}
						else
						{
							//set the scroll offset, it's the previous page edge.
							pageScrollOffsets[j] = pageRightEdges[j-1];
							// Clamping can give several trailing pages the same offset, all equal
							// to the last edge minus the view width.
							if(pageScrollOffsets[j] + getWidth() > pageRightEdges[childCount-1])
								pageScrollOffsets[j] = pageRightEdges[childCount-1] - getWidth();
						}
					}
					// Turns the total width into the largest allowed scrollX; content narrower
					// than the view yields 0, which stops any scroll to the right.
					contentWidth -= getWidth();
					if(contentWidth < 0)
						contentWidth = 0;
			}
		}
	}

	/**
	 * Width and height specs must both be EXACTLY or measuring throws; every child is measured
	 * with the same height spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final  int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY)
		{
			throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY)
		{
			throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
		}
		
		// Children get the parent's own exact specs, except that a positive layout width is
		// measured exactly at that width.
		final int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			final View child = getChildAt(i);
			final int lw = child.getLayoutParams().width;
			child.measure(lw > 0 ? MeasureSpec.makeMeasureSpec(lw, MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Finds the first page whose right edge is at or past scrollX and rounds to the nearer side of
	 * it. With edges [300, 500, 800], scrollX 350 gives 1 + (50 + 100) / 200 = 1, and scrollX 420
	 * gives 1 + (120 + 100) / 200 = 2. The result stays 0 when scrollX lies beyond every edge.
	 */
	private int getPageIndexAtScrollX()
	{
		int pageIndex = 0;
		for(int i = 0;i < pageRightEdges.length;i++)
		{
			if(getScrollX() > pageRightEdges[i])
			{
				continue;
			}
			//the scroll offset is inside this page, (x,y)
			if(i == 0)
			{
				//first page
				pageIndex = (getScrollX() + pageRightEdges[0]/2)/ pageRightEdges[0];
			}
			else 
			{
				int pageWidth = pageRightEdges[i]-pageRightEdges[i-1];
				pageIndex = i + (getScrollX() - pageRightEdges[i-1] + pageWidth/2)/pageWidth;
			}
			break;
		}
		return pageIndex;
	}
	
	/**
	 * Uses the same rounding as getPageIndexAtScrollX, then animates there. At scrollX 160 with a
	 * 300-wide first page, (160 + 150) / 300 = 1, so it moves on to page 1. Before the first
	 * layout the edge table is null and the target is page 0.
	 */
	public void snapToNearestPage()
	{
		int nextPage = 0;
		if(pageRightEdges != null)
		{
			for(int i = 0;i < pageRightEdges.length;i++)
			{
				if(getScrollX() > pageRightEdges[i])
				{
					continue;
				}
				//the scroll offset is inside this page, (x,y)
				if(i == 0)
				{
					//first page
					nextPage = (getScrollX() + pageRightEdges[0]/2)/ pageRightEdges[0];
				}
				else 
				{
					int pageWidth = pageRightEdges[i]-pageRightEdges[i-1];
					nextPage = i + (getScrollX() - pageRightEdges[i-1] + pageWidth/2)/pageWidth;
				}
				break;
			}
		}
		else
		{
			smoothScrollToPage(0);
		}

		smoothScrollToPage(nextPage);
	}

	/**
	 * Clamps the index to the existing children, then starts a Scroller run from the current
	 * scrollX that lasts twice the distance in milliseconds; 300 px takes 600 ms. When the view is
	 * already at the target nothing starts and currentPage is left unchanged.
	 */
	public void smoothScrollToPage(int whichScreen)
	{
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

		// Page 0 sits at scrollX 0, so only a non-zero position needs to move.
		if(whichScreen == 0)
		{
			if(getScrollX() != 0)
			{
				int delta = pageScrollOffsets[0] - getScrollX();
				scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
				currentPage = whichScreen;
				// The redraw makes the framework call computeScroll, which advances the animation.
				invalidate();
			}
		}
		else if (getScrollX() != pageScrollOffsets[whichScreen])
		{
			int delta = pageScrollOffsets[whichScreen] - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			currentPage = whichScreen;
			invalidate();
		}
	}
	
	/**
	 * Jumps without animation and notifies the listener only when the page index changes. Pages
	 * after the first read pageScrollOffsets, so call this after layout.
	 */
	public void setCurrentPage(int whichScreen)
	{
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		
		if(whichScreen == 0)
		{
			this.scrollTo(0, 0);
		}
		else 
		{
			this.scrollTo(pageScrollOffsets[whichScreen], 0);
		}
		
		if(whichScreen != currentPage)
		{
			currentPage = whichScreen;
			if(pageChangeListener != null)
				pageChangeListener.onPageSelected(currentPage);
		}
	}

	/**
	 * Each frame applies the Scroller's position and asks for another frame while the Scroller is
	 * running. The first call after it finishes reports currentPage to the listener once.
	 */
	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			isAutoScrolling = true;
		}
		else if(pageChangeListener != null && isAutoScrolling)
		{
			isAutoScrolling = false;
			pageChangeListener.onPageSelected(currentPage);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The external touch listener sees every event first, but its return value does not stop
		// the paging logic.
		if (touchListener != null)
		{
			touchListener.onTouch(this, event);
		}

		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		
		switch (action)
		{
		
		case MotionEvent.ACTION_DOWN:
			// A touch during an animation halts the pages where they are, so the drag continues
			// from the current position.
			if (!scroller.isFinished())
			{
				scroller.abortAnimation();
			}
			lastTouchX = x;
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
		{
			// Positive when the finger moves left, which scrolls the content towards later pages.
			int deltaX = (int) (lastTouchX - x);
			int deltaY = (int) (lastTouchY - y);

			lastTouchX = x;
			lastTouchY = y;
			
	           // A mostly vertical move is left unhandled and nothing scrolls for that event.
	           if(Math.abs(deltaY) > Math.abs(deltaX))
				{
					return false;
				}


			int curScrollX = getScrollX();
			//向左滑动超过起始位置时，滚动回起始位置
			if(deltaX < 0 && (Math.abs(deltaX) > curScrollX )){
				
				scrollBy(-curScrollX, 0);
			}
			//向右滑动超过内容末尾时，停在末尾并通知已到达末尾
			else if(deltaX > 0 && (curScrollX + deltaX >= contentWidth )){
				
				// Lands on contentWidth exactly; onReachedEnd fires on every move that hits the
				// end, not just the first.
				scrollBy(contentWidth - curScrollX, 0);
				if(pageChangeListener != null)
					pageChangeListener.onReachedEnd();
			}
			//滑动组件
			else{
				scrollBy(deltaX, 0);
			} 	
		}
			break;
		case MotionEvent.ACTION_UP:
		{
			final VelocityTracker velocityTracker = this.velocityTracker;
			// A unit of 1000 gives pixels per second, the same unit as SNAP_VELOCITY; a positive
			// value means the finger moved right, towards earlier pages.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			Log.e(TAG, "velocityX:" + velocityX);
			if (velocityX > SNAP_VELOCITY && currentPage > 0)
			{
				// Fling enough to move left
				Log.e(TAG, "snap left");
				// Steps back one page only when the position still rounds to currentPage;
				// otherwise the nearest page is used.
				if(getPageIndexAtScrollX() == currentPage)
					smoothScrollToPage(currentPage - 1);
				else 
				{
					snapToNearestPage();
				}
			}
			else if (velocityX < -SNAP_VELOCITY && currentPage < getChildCount() - 1)
			{
				// Fling enough to move right
				Log.e(TAG, "snap right");
				// Steps forward only when there is room to scroll; otherwise it snaps to the
				// nearest page.
				if(getPageIndexAtScrollX() == currentPage && contentWidth > 0)
					smoothScrollToPage(currentPage + 1);
				else 
				{
					snapToNearestPage();
				}
			}
			else
			{
				snapToNearestPage();
			}

			// Recycling returns the tracker to its pool; the next gesture obtains a fresh one.
			if (this.velocityTracker != null)
			{
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}

			touchState = STATE_IDLE;
		}
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = STATE_IDLE;
			break;
		}

		return true;
	}

	/**
	 * Takes the gesture from the children once a horizontal move passes touchSlop, or on DOWN
	 * while an animation is running. Recording lastTouchX here lets onTouchEvent measure its first
	 * move from where the finger went down.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();

		// Once the state is busy, moves are claimed without checking the slop again.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != STATE_IDLE))
		{
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			lastTouchY = y;
			touchState = scroller.isFinished() ? STATE_IDLE : STATE_BUSY;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(lastTouchX - x);
			// Only horizontal distance is checked here; mostly vertical moves are turned away
			// later in onTouchEvent.
			if( xDiff > touchSlop)
			{
				touchState = STATE_BUSY;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = STATE_IDLE;
			break;
		}

		return touchState != STATE_IDLE;
	}
	
	/**
	 * Called from computeScroll and setCurrentPage with the new page, and from drags that reach
	 * the end.
	 */
	public interface PageChangeListener
	{
		/**
		 * 页面发生改变时执行
		 */
		public void onPageSelected(int currentPage);
		/**
		 * 滑动到内容末尾时执行
		 */
		public void onReachedEnd();
	}

	public void setOnPageChangeListener(PageChangeListener listener)
	{
		pageChangeListener = listener;
	}

	public OnTouchListener getTouchListener()
	{
		return touchListener;
	}
	
	public void setTouchListener(OnTouchListener onTouchListener)
	{
		this.touchListener = onTouchListener;
	}
	
	private PageChangeListener pageChangeListener = null;
	private OnTouchListener touchListener = null;
	
}
