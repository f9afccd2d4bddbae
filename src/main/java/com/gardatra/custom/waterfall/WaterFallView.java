/*
 * Lays out image tiles in two columns inside a WaterFallScrollView, inflating and measuring each
 * added item and appending it to whichever column is currently shortest. The running column height
 * at each child's bottom edge is recorded per column. The scroll callback compares those heights
 * with the scroll offset to release bitmaps of tiles far outside the viewport and to reload them
 * when they come back. When a touch is released, the view checks whether it is near the bottom and
 * asks the listener for more items, and taps on loaded tiles go to the same listener. clearItems
 * resets columns and index state so items can be added afresh.
 */
package com.gardatra.custom.waterfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;

import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.content.NetImageListContent;
import com.gardatra.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class WaterFallView extends LinearLayout implements OnClickListener,
		OnLongClickListener {

	public interface OnWaterFallListener {
		void onLoadMore();
		
		void onItemClick(View v, NetImageListContent.NetImageContent content, Bitmap bitmap);

		boolean onItemLongClick(View v, NetImageListContent.NetImageContent content, Bitmap bitmap);
	}
	
	private int columnWidth;
	private int columnCount;
	/**
	 * Running total of measured tile heights per column, used to choose the column for the next
	 * tile.
	 */
	private int[] columnHeights;
	/**
	 * Per column, maps a child index to the column height at that child's bottom edge, e.g. tiles
	 * of 300 and 250 give {0:300, 1:550}.
	 */
	private HashMap<Integer, Integer>[] heightMarks = null;
	private ArrayList<LinearLayout> columns;
	private WaterFallScrollView scrollView;
	private LinearLayout container;
	private Context context;
	
	/**
	 * Per column, the first child still holding its bitmap, since children above it were released
	 * while scrolling down.
	 */
	private int[] topIndexes;
	/**
	 * Per column, the last child inside the loaded range, or -1 for an empty column.
	 */
	private int[] bottomIndexes;
	/**
	 * Per column, the index of the last child added, or -1 when empty, so bottomIndexes is kept at
	 * or below it.
	 */
	private int[] lineIndexes ;
	
	private OnWaterFallListener listener;
	int viewportHeight ;//可视屏的高度
	
	public WaterFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		columnCount = 2;
		this.context = context;
		initLayout();
	}
	
	public WaterFallView(Context context) {
		super(context);
		columnCount = 2;
		this.context = context;
		initLayout();
	}
	
	/**
	 * 初始化布局
	 */
	private void initLayout()
	{
		// The screen-derived width is split evenly among the columns and 2 pixels are added, e.g.
		// 1080 / 2 + 2 = 542.
		columnWidth = (AppHelper.calcWidthMinus(context, 0)) / columnCount + 2;
		columnHeights = new int[columnCount];
		heightMarks = new HashMap[columnCount];
		lineIndexes = new int[columnCount];
		bottomIndexes = new int[columnCount];
		topIndexes = new int[columnCount];
		// topIndexes keep their default 0, while the other two indexes start at -1, meaning no
		// children yet.
		for(int i=0;i<columnCount;i++)
		{
			lineIndexes[i] = -1;
			bottomIndexes[i] = -1;
			heightMarks[i] = new HashMap<Integer, Integer>();
		}
		
		View view = LayoutInflater.from(context).inflate(R.layout.waterfall_content, null);
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		scrollView = (WaterFallScrollView) view.findViewById(R.id.waterfall_scroll);
		container = (LinearLayout) view.findViewById(R.id.waterfall_container);
		scrollView.setScrollListener(new WaterFallScrollView.OnScrollListener() {
			
			@Override
			public void onScroll(int x, int y, int oldx, int oldy) {
				// There is one map per column, so this holds whenever columnCount is above zero.
				if(heightMarks.length>0) 
	            { 
	                //先得到除去显示区外的上下隐藏的高度，给上下两个方向设置不同的阀值，便于滚动条上下摆动时执行绘图而不只是在摆动到一定高度时才绘图 
	                viewportHeight = scrollView.getMeasuredHeight();//得到显示区的高度 


	                if((y)>oldy)//下拉时 
	                { 
	                	// Nothing is loaded or released on downward scroll until the offset passes
	                	// three viewport heights.
	                	if(y>viewportHeight*3){
	                		for(int k=0;k<columnCount;k++)
		                	{
	    	            		LinearLayout columnLayout = columns.get(k);
	    	            		Log.d("waterfall_debug","============向下滚动");
	    	            		Log.d("waterfall_debug","k == "+k+"  bottomIndex[k]=="+bottomIndexes[k]+"  lineIndex[k]=="+lineIndexes[k]);
	    	                	// Checks the child just after bottomIndexes[k], capped at the last
	    	                	// child, and if its bottom edge is within three viewports below
	    	                	// the offset, loads it if needed and makes it the new bottom; at
	    	                	// most one child per column advances per scroll event.
	    	                	if((heightMarks[k].get(Math.min(bottomIndexes[k]+1,lineIndexes[k]))<=viewportHeight*3+y)) 
	    	                	{ 
	    	                		FlowView child = (FlowView) columnLayout.getChildAt(Math.min(bottomIndexes[k]+1,lineIndexes[k])).findViewById(R.id.news_pic);
	    	                		if((child.bitmap == null) && child.getContent()!=null && !TextUtils.isEmpty(child.getContent().getLargeTnImageUrl()))
	    	                		{
	    	                			ImageLoader.getInstance().display(child.getContent().getLargeTnImageUrl(), child, null, null);
	    	                		}
	    	                		// The cap at lineIndexes[k] keeps the index on an existing
	    	                		// child once the column end is reached.
	    	                		bottomIndexes[k]=Math.min(bottomIndexes[k]+1,lineIndexes[k]); 
	    	                		Log.d("waterfall_debug","=====恢复");
	    	                	}
	    	                	Log.d("waterfall_debug","k == " + k + "  topIndex[k]=="+topIndexes[k] +"  height_mark=="+heightMarks[k].get(topIndexes[k]));
	    	                	// A top child whose bottom edge is more than two viewports above
	    	                	// the offset is released and the top index moves down one; e.g.
	    	                	// viewport 800 at offset 3000 releases a child whose mark is 1300,
	    	                	// since 1300 < 1400.
	    	                	if(heightMarks[k].get(topIndexes[k])<(y-viewportHeight*2))
	    	                	{ 
	    	                		int topIndex = topIndexes[k];
	    	                		topIndexes[k]++;
	    	                		FlowView child = (FlowView) columnLayout.getChildAt(topIndex).findViewById(R.id.news_pic);
	    	                		child.recycleBitmap();
	    	                		Log.d("MainActivity", "recycle,k:" + k + " headindex:" + topIndexes[k]);
	    	                		Log.d("waterfall_debug","=====回收");
	    	                	}
		                		
		                	}
	                	}
	                	
	                } 
	                else//上拉时 
	                { 
						// Negative offsets are skipped.
						if (y >= 0) {
							for (int k = 0; k < columnCount; k++) {
								Log.d("waterfall_debug", "============向上滚动");
								Log.d("waterfall_debug", "k == " + k + "  bottomIndex[k]=="+ bottomIndexes[k] + " height_mark=="+ heightMarks[k].get(bottomIndexes[k]));
								LinearLayout columnLayout = columns.get(k);
								// While scrolling up, and only past three viewports, the bottom child
								// is released once its top-of-next mark lies beyond three viewports
								// below.
								if (y > viewportHeight * 3 && (heightMarks[k].get(bottomIndexes[k]) > viewportHeight * 3 + y)) {   
									FlowView child = (FlowView) columnLayout.getChildAt(bottomIndexes[k]).findViewById(R.id.news_pic);
									child.recycleBitmap();
									Log.d("MainActivity", "recycle,k:" + k + " headindex:" + topIndexes[k]);
									bottomIndexes[k]--;    //只从底部面却回收一张图片 
									Log.d("waterfall_debug","=====回收");
								}
		                		Log.d("waterfall_debug","k == " + k + "  topIndex[k]=="+topIndexes[k] +" height_mark=="+heightMarks[k].get(bottomIndexes[k]));
								// Every released child above the window that is back within three
								// viewports is restored, stopping at child 0.
								while (topIndexes[k] > 0 && heightMarks[k].get(Math.max(topIndexes[k] - 1,0)) >= y - viewportHeight * 3) {
									FlowView child = (FlowView) columnLayout.getChildAt(Math.max(topIndexes[k] - 1,0)).findViewById(R.id.news_pic);
									if ((child.bitmap == null) && child.getContent() != null && !TextUtils.isEmpty(child.getContent().getLargeTnImageUrl())) {
										ImageLoader.getInstance().display(child.getContent().getLargeTnImageUrl(), child, null, null);
									}
									topIndexes[k] = Math.max(topIndexes[k] - 1,0);
									Log.d("waterfall_debug","=====恢复");
								}
							}
						}
	                } 
	            }
			}
		});
		// Each column is a vertical LinearLayout of columnWidth placed side by side in container,
		// in the same order as the index arrays.
		columns = new ArrayList<LinearLayout>();
		for (int i = 0; i < columnCount; i++) {
			LinearLayout columnLayout = new LinearLayout(context);
			LayoutParams columnParam = new LayoutParams(columnWidth,
					LayoutParams.WRAP_CONTENT);
			columnLayout.setPadding(2, 0, 2, 2);
			columnLayout.setOrientation(LinearLayout.VERTICAL);
			columnLayout.setLayoutParams(columnParam);
			columns.add(columnLayout);
			container.addView(columnLayout);
		}
	}
	
	public void setListener(OnWaterFallListener l)
	{
		listener = l;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger lift triggers the bottom check, and it is posted as a message so it runs
		// after this event has been dispatched.
		if(ev.getAction() == MotionEvent.ACTION_UP)
		{
			scrollHandler.sendEmptyMessage(1);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 添加内容
	 */
	public void addItems(ArrayList<NetImageListContent.NetImageContent> datas) {
		if (datas != null) {
			for(int i=0;i<datas.size();i++)
			{
				addItem(datas.get(i));
			}
		}

	}
	
	/**
	 * 清空所有的数据并且还原
	 */
	public void clearItems()
	{
		for (int i = 0; i < columns.size(); i++) {
			LinearLayout columnLinearLayout = columns.get(i);
			columnLinearLayout.removeAllViews();
		}
		// Returns the scroll near the top, at offset 1, before all per-column state is reset.
		scrollView.scrollTo(0, 1);
		for(int i=0;i<columnCount;i++)
		{
			lineIndexes[i] = -1;
			bottomIndexes[i] = -1;
			// Resets to match a fresh start: no children, nothing released above, height zero.
			topIndexes[i] = 0;
			columnHeights[i] = 0;
			heightMarks[i].clear();
		}
	}

	/**
	 * 添加内容
	 * 
	 * @param content
	 */
	private void addItem(NetImageListContent.NetImageContent content) {
		// Items with an empty hover URL are not added at all, and getHoverURL must not return null
		// here.
		if(content!=null && !content.getHoverURL().equals(""))
		{
			View layout = LayoutInflater.from(context).inflate(R.layout.waterfall_item, null);
			layout.setLayoutParams(new LayoutParams(
					columnWidth,
					LayoutParams.WRAP_CONTENT));

			FlowView child = (FlowView) layout.findViewById(R.id.news_pic);
			{
				int imageWidth = content.getWidth();
				int imageHeight = content.getHeight();

				// Keeps the image's aspect ratio at the column width using integer math, e.g.
				// 800x1200 in a 542 column gives 1200 * 542 / 800 = 813; the content width must be
				// nonzero.
				int imageViewHeight = imageHeight * columnWidth / imageWidth;
				LayoutParams param = new LayoutParams(columnWidth, imageViewHeight);
				child.setContent(content);
				child.setLayoutParams(param);
				child.setOnClickListener(this);
				child.setOnLongClickListener(this);
				// Each new tile starts loading right away, which is why it also becomes the
				// column's bottom index.
				ImageLoader.getInstance().display(content.getLargeTnImageUrl(), child, null, null);
			}

			// Measures at exactly the column width with unbounded height, which gives the tile's
			// full height before layout so the column totals can be updated now.
			layout.measure(View.MeasureSpec.makeMeasureSpec(columnWidth,View.MeasureSpec.EXACTLY),View.MeasureSpec.UNSPECIFIED);
			int layoutheight = layout.getMeasuredHeight();
			Log.d("MainActivity", "w:" + layout.getMeasuredWidth() + ",h:" + layoutheight);

			//返回数据最短的那列在总列中的位置
		    int column = findShortestColumn(columnHeights);
			// Columns tie on height, so the lowest index wins; e.g. {550, 550} puts the next tile
			// in column 0.
			child.setColumn(column);
			// The new child takes the next slot in its column, and its mark is the column height
			// after it is added, which is its bottom edge.
			lineIndexes[column]++;
			columnHeights[column] += layoutheight;
			heightMarks[column].put(lineIndexes[column], columnHeights[column]);//记录高度
			LinearLayout columnLayout = columns
					.get(column);
			columnLayout.addView(layout);
			/**
             * 便于索引的管理 
             */  
            bottomIndexes[column] = lineIndexes[column];  //后来添加的都放在内存里
		}
	}

	/**
	 * 返回数据最短的那列在总列中的位置
	 */
	private int findShortestColumn(int[] columnHeights) {
		int index = 0;
		for (int i = 0; i < columnHeights.length; i++) {
			// Strict less-than keeps the earlier column on ties, so the first tile goes to column
			// 0.
			if (columnHeights[i] < columnHeights[index]) {
				index = i;
			}
		}
		return index;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Stays false when there is no listener or the view is not a FlowView, so the long press
		// is not consumed.
		boolean ret = false;
		if(listener!=null && v instanceof FlowView)
		{
			FlowView flowView = (FlowView) v;
			ret = listener.onItemLongClick(v, flowView.getContent(), flowView.getBitmap());
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		if(listener!=null && v instanceof FlowView)
		{
			FlowView flowView = (FlowView) v;
			// Clicks on tiles whose bitmap is not yet loaded, or was released, are ignored.
			if(flowView.getBitmap() != null)
			{
				listener.onItemClick(v, flowView.getContent(), flowView.getBitmap());
			}

		}
	}

	/**
	 * Handles only message 1, sent by dispatchTouchEvent on finger lift.
	 */
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.d("TryPullToRefreshScrollView","view.getMeasureHeight:"+ container.getMeasuredHeight() + "   getScrollY:" + scrollView.getScrollY() + "   getHeight:"+ scrollView.getHeight());
				// Counts as near the bottom once the visible bottom edge is within 20 pixels of
				// the content height, e.g. content 5000, viewport 800, offset 4185 gives 4985 >=
				// 4980.
				if (container.getMeasuredHeight()-20 <= scrollView.getScrollY() + scrollView.getHeight()) {//接近底部
					if(listener!=null) 
						listener.onLoadMore();
						
				} 
				break;
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
