/*
 * List view that pins a snapshot of the current section header to its top once the header views
 * have scrolled away. onScroll finds the first visible row whose class equals itemClass, caches a
 * bitmap of it keyed by its adapter position and records it as the sticky row. dispatchDraw then
 * picks a cached bitmap and draws it over the rows, pushing it up and fading it as the next header
 * arrives. dispatchTouchEvent turns a tap on the drawn bitmap into a section click.
 */
package com.gardatra.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 本类提供可以粘合类，当listview滑动时ListView的TAG滑动到最上面挡住。Support HeaderList
 */
public class UITableView extends ListView implements AbsListView.OnScrollListener {

	private TreeMap<String,Bitmap> bitmapCache;
	private List<String> cachedKeys;
	private final static int MAX_ALPHA = 255;
	private Paint paint;
	private View stickyView;
	private int stickyPosition;
	/**
	 * Vertical shift of the pinned bitmap, zero or negative; drawing and the tap hit test both use
	 * it.
	 */
	int stickyOffset;
	/**
	 * Key of the bitmap pinned in the last draw, null when none was drawn.
	 */
	private String drawnKey = null;
	private Class<?> itemClass = null;
	private SectionClickListener sectionClickListener = null;
	/**
	 * Space above the pinned bitmap in pixels; any non-zero value also turns off the push-up fade.
	 */
	int topOffset = 0;
	
	public void setTopOffset(int offset)
	{
		this.topOffset = offset;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Taps are checked against the bitmap drawn in the last frame, so a header that was not
		// drawn cannot be clicked.
		if(ev.getAction()==MotionEvent.ACTION_DOWN && sectionClickListener != null && isHeaderScrolledOff())
		{
			final float x = ev.getX();
			final float y = ev.getY();
			int cx = (int)x;
			int cy = (int)y;
			if(drawnKey == null)
				;
			else
			{
				Bitmap cachedBm = bitmapCache.get(drawnKey);
				if(cachedBm != null)
				{
					float width = cachedBm.getWidth();
					float height = cachedBm.getHeight();
					
					// The hit box is the bitmap's size, placed where dispatchDraw drew it.
					if(cx >= 0 && cx <= width && cy >= topOffset + stickyOffset && cy <= (height + topOffset + stickyOffset))
					{
						// Keys are decimal adapter positions, so the section passed on is the
						// header's row position.
						int section = Integer.parseInt(drawnKey);
						sectionClickListener.onSectionClick(section, cx, cy);
						return true;
					}
				}
			}
		}
		
		boolean retVal = false;
		// Exceptions from normal dispatch are printed, and the event is then reported as
		// unhandled.
		try {
			retVal = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	public interface SectionClickListener
	{
		public void onSectionClick(int section, int cx, int cy);
	}
	
	public void setSectionClickListener(SectionClickListener listener)
	{
		this.sectionClickListener = listener;
	}
	
	public void setItemClass(Class<?> cls)
	{
		this.itemClass = cls;
	}

	public UITableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UITableView(Context context) {
		super(context);
		init(context);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void init(Context context) {
		stickyPosition = 0;
		bitmapCache = new TreeMap<String,Bitmap>();
		this.cachedKeys = new ArrayList<String>();
		paint = new Paint();
		this.setVerticalFadingEdgeEnabled(false);
		setOnScrollListener(this);
	}
	
	/**
	 * getAdapter must return a HeaderViewListAdapter, which ListView uses once header or footer
	 * views are added. With no adapter, the header counts as scrolled off.
	 */
	private boolean isHeaderScrolledOff() {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) getAdapter();
		if (adapter != null) {
			int headerViews = adapter.getHeadersCount();
			if (getFirstVisiblePosition() < headerViews) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawnKey = null;
		if (this.stickyView != null) {
			canvas.save();
			if (isHeaderScrolledOff()) { // 判断HeaderView在屏幕是不是完全隐藏了
				int first = getPositionForView(getChildAt(0));
				String posKey = "";
				String key = "" + stickyPosition;
				stickyOffset = 0;
				paint.setAlpha(255);

				// The tracked header is still below the top, so the header cached before it is
				// pinned. While the tracked header's top is within its own height, the pinned one
				// slides up and fades: height 60 and top 30 give offset -30 and alpha 255 * 0.5 =
				// 127.
				if (first < stickyPosition) {
					
					if(cachedKeys.contains(key) && cachedKeys.indexOf(key) > 0)
						posKey = cachedKeys.get(cachedKeys.indexOf(key)-1);
					else
						posKey = cachedKeys.get(0);
					if(topOffset == 0 && stickyView.getTop()<=stickyView.getHeight())
					{
						stickyOffset = -(stickyView.getHeight() - stickyView.getTop());
						int alpha = (int) (MAX_ALPHA * (stickyView.getTop()*1.0F / stickyView.getHeight()));
						paint.setAlpha(alpha);
					}
				} else if (first == stickyPosition) {
					posKey = key;
					stickyOffset = 0;
				} else if (first > stickyPosition) {
					int lastIndex = cachedKeys.indexOf(key);
					if(lastIndex == cachedKeys.size()-1)
					{
						posKey = cachedKeys.get(cachedKeys.size()-1);
						stickyOffset = 0;
					}
				}
				if(bitmapCache.get(posKey) != null)
				{
					int bmWidth = bitmapCache.get(posKey).getWidth();
					int bmHeight = bitmapCache.get(posKey).getHeight();
					Rect rect = new Rect(0, topOffset + stickyOffset, bmWidth, topOffset + stickyOffset + bmHeight);
					canvas.drawBitmap(bitmapCache.get(posKey), null, rect, paint);
					drawnKey = posKey;
				}
			}
			canvas.restore();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Only the first matching row of each call is handled. lastPosition stays Integer.MAX_VALUE
	 * when no header is visible, which leaves the cache intact.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastPosition = Integer.MAX_VALUE;
		for (int i = 0; i < visibleItemCount; i++) {
			Object obj = this.getAdapter().getItem(firstVisibleItem+i);
			if(obj != null && obj.getClass() != null && obj.getClass() == this.itemClass)
			{
				lastPosition = firstVisibleItem + i;
				// 缓存该标题view的位图，并记录为需要吸顶绘制的view
				if(bitmapCache.get("" + (firstVisibleItem + i)) == null)
				{
					// The drawing cache is turned on only around the snapshot of the row.
					this.getChildAt(i).setDrawingCacheEnabled(true);
					if(this.getChildAt(i).getDrawingCache() != null)
					{
						Bitmap bitmp = Bitmap.createBitmap(this.getChildAt(i).getDrawingCache());
						if(bitmp != null && !bitmp.isRecycled())
						{
							bitmapCache.put("" + (firstVisibleItem + i), bitmp);
							if(!cachedKeys.contains("" + (firstVisibleItem + i))) {
								cachedKeys.add("" + (firstVisibleItem + i));
							}
						}
					}
					this.getChildAt(i).setDrawingCacheEnabled(false);
				}
				
				this.stickyPosition = firstVisibleItem + i; // 每次记住最新需要绘制在顶部的view的下标位置
				this.stickyView = this.getChildAt(i); // 这个view 是需要绘制到HeaderView下面的view
				break;
			}
		}
		
		// When the newest cached header lies below the first visible header, the list has scrolled
		// back up past it, so its bitmap is dropped. Only one entry is removed per call, and the
		// cache never shrinks below one entry here.
		if(cachedKeys.size() > 1)
		{
			String lastKey = cachedKeys.get(cachedKeys.size()-1);
			int lastIndex = Integer.parseInt(lastKey);
			if(lastPosition < lastIndex)
			{
				bitmapCache.remove(lastKey);
				cachedKeys.remove(lastKey);
			}
		}
	}
	
	/**
	 * handle UI delete.
	 * @param positon
	 */
	public void removeCachedBitmap(int positon)
	{
		// Keeps at least one cached entry, like the cleanup in onScroll.
		if(cachedKeys.size() > 1)
		{
			String key = Integer.toString(positon);
			bitmapCache.remove(key);
			cachedKeys.remove(key);
		}
	}
}
