/*
 * A ListView that adds a pull-to-refresh header and draws a snapshot of the current section row
 * pinned at the top of the list. Touch events drive a four-state header machine (done, pull,
 * release, refreshing) that shows the header by changing its top padding. Each scroll callback
 * records the first visible position and snapshots section rows into a bitmap cache keyed by
 * position string. dispatchDraw paints the chosen cached bitmap over the children, and
 * dispatchTouchEvent hit-tests that same bitmap. After onRefresh fires, the header stays in the
 * refreshing state until onRefreshComplete or resetHeader is called.
 */
package com.gardatra.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmevia.ui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Listview下拉刷新和sectionlistview悬浮
 * 使用说明：
 * 1、控件式继承自listview，所以可以仅使用其作为listview
 * 2、如果需要使用section悬浮，需要调用setSectionClass
 */
public class PullToRefreshAndSectionListView extends ListView implements AbsListView.OnScrollListener {
  private final static String TAG = "PullToRefreshAndSectionListView";

  /** 释放刷新 */
  private final static int STATE_RELEASE = 0;
  /** 下拉刷新 */
  private final static int STATE_PULL = 1;
  /** 正在刷新 */
  private final static int STATE_REFRESHING = 2;
  /** 刷新完成 */
  private final static int STATE_DONE = 3;
  /** 当前状态 */
  private int state;
  /**
   * Set true on entering the release state; the next switch back to pull consumes it to play the
   * flip-down animation once. It is cleared on up and cancel.
   */
  private boolean bounceBack; // 是否回弹效果中

  // 下拉刷新 start
  /** inflater头部 */
  private LayoutInflater inflater;
  /** 头部布局 */
  private LinearLayout headerView;
  private ImageView arrowImage;
  private ProgressBar progressBar;
  /** 下拉刷新提示文字 */
  private TextView tipText;
  /**
   * Shows the time stamped by onRefreshComplete.
   */
  private TextView lastUpdatedText;
  /** 旋转动画 */
  private RotateAnimation flipUpAnimation;
  /**
   * Plays flipUpAnimation in reverse, from -180 back to 0 degrees.
   */
  private RotateAnimation flipDownAnimation;
  /** 是否记录起始位置 */
  private boolean isDownRecorded;
  /** 头部高度 */
  private int headerWidth, headerHeight;
  /** 其实触摸y值 */
  private int startY;
  /**
   * Copied from onScroll. Position 0 is the refresh header, so a pull is only tracked while the
   * header row is the first visible one.
   */
  private int firstVisibleItem;
  // 下拉刷新 end

  // sectionlistview start
  /** 当前的悬浮view,null为非悬浮 */
  private View currentSectionView;
  /**
   * List position of the first section row found in the visible range during the last onScroll.
   */
  private int sectionPosition;
  /** section cache列表 */
  private TreeMap<String, Bitmap> bitmapCache;
  /**
   * Keys in insertion order. The TreeMap sorts its string keys as text, so "10" comes before "9".
   * dispatchDraw depends on this list's order to find the previous section.
   */
  private List<String> cachedKeys;
  /** section比绘制的y偏移量 */
  int sectionOffset;
  /** Key of the section bitmap drawn pinned in the last draw, null when none was drawn */
  private String drawnSectionKey = null;
  /** 在section绘制时进行偏移，看需求 */
  int headerOffset = 0;
  /**
   * Its alpha fades the pinned bitmap while the next section pushes it up.
   */
  private Paint paint;
  /** 设置section类标识 */
  private Class<?> sectionClass = null;
  /** section点击事件监听器 */
  private OnSectionTouchListener sectionTouchListener;
  // sectionlistview end

  public OnRefreshListener refreshListener = null;
  /**
   * Receives the forwarded scroll callbacks, since the list registers itself as its own scroll
   * listener.
   */
  private OnScrollListener externalScrollListener = null;

  private final static int ALPHA_OPAQUE = 255;

  /**
   * Each constructor runs initView, so the header and caches exist before any touch or scroll.
   */
  public PullToRefreshAndSectionListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  public PullToRefreshAndSectionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public PullToRefreshAndSectionListView(Context context) {
    super(context);
    initView(context);
  }

  /** 在section绘制时进行偏移，看需求 */
  public void setHeaderOffset(int headerOffset) {
    this.headerOffset = headerOffset;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only ACTION_DOWN is hit-tested against the pinned bitmap; every other event goes straight to
    // the list.
    if (ev.getAction() == MotionEvent.ACTION_DOWN && sectionTouchListener != null) {
      float x = ev.getX();
      float y = ev.getY();
      int touchX = (int) x;
      int touchY = (int) y;
      // The touch test uses the section drawn pinned in the last draw, at the place it was drawn.
      // The region is x in [0, width] and y in [headerOffset + sectionOffset, headerOffset +
      // sectionOffset + height].
      if (drawnSectionKey != null) {
        String key = drawnSectionKey;
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null) {
          float width = bitmap.getWidth();
          float height = bitmap.getHeight();
          if (touchX >= 0 && touchX <= width && touchY >= headerOffset + sectionOffset
              && touchY <= (height + headerOffset + sectionOffset)) {
            // The key is a position string, so the listener gets the list position. For example,
            // key "12" calls onSectionTouch(12, x, y).
            int section = Integer.parseInt(key);
            sectionTouchListener.onSectionTouch(section, touchX, touchY);
            // Consuming the down means the list never sees it, so no row under the pinned section
            // is clicked.
            return true;
          }
        }
      }
    }
    boolean result = false;
    // Any exception from the list's own dispatch is printed and reported as not handled (false).
    try {
      result = super.dispatchTouchEvent(ev);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The start point is only recorded when the top of the list is showing, and once per
        // gesture.
        if (firstVisibleItem == 0 && !isDownRecorded) {
          startY = (int) event.getY();
          isDownRecorded = true;
          Log.v(TAG, "在down时候记录当前位置‘");
        }
        break;

      case MotionEvent.ACTION_UP:
        // Lifting in pull hides the header again. Lifting in release pins the header open and
        // fires onRefresh.
        if (state != STATE_REFRESHING && state != STATE_DONE) {
          if (state == STATE_PULL) {
            state = STATE_DONE;
            updateHeaderState();
            Log.v(TAG, "由下拉刷新状态，到done状态");
          } else if (state == STATE_RELEASE) {
            state = STATE_REFRESHING;
            updateHeaderState();
            notifyRefresh();
            Log.v(TAG, "由松开刷新状态，到done状态");
          }
        }
        // Cleared so that the next gesture records a fresh start point.
        isDownRecorded = false;
        bounceBack = false;
        break;

      case MotionEvent.ACTION_CANCEL:
        // A cancelled gesture never refreshes; a partly pulled header is hidden again.
        if (state != STATE_REFRESHING && state != STATE_DONE) {
          state = STATE_DONE;
          updateHeaderState();
        }
        isDownRecorded = false;
        bounceBack = false;
        break;

      case MotionEvent.ACTION_MOVE:
        int tempy = (int) event.getY();
        // Covers a gesture that began while the list was scrolled down: the start is taken at the
        // first move seen with position 0 at the top.
        if (!isDownRecorded && firstVisibleItem == 0) {
          Log.v(TAG, "在move时候记录下位置");
          isDownRecorded = true;
          startY = tempy;
        }
        // The state blocks run in sequence within one move, so a state changed by an earlier block
        // is checked again by a later one. For example, with headerHeight 80 and a delta of 30,
        // release becomes pull, and the pull block then leaves it there.
        if (state != STATE_REFRESHING && isDownRecorded) {
          if (state == STATE_RELEASE) {
            if (tempy - startY < headerHeight && (tempy - startY) > 0) {
              state = STATE_PULL;
              updateHeaderState();
              Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
            } else if (tempy - startY <= 0) {
              state = STATE_DONE;
              updateHeaderState();
              Log.v(TAG, "由松开刷新状态转变到done状态");
            }
          }
          if (state == STATE_PULL) {
            if (tempy - startY >= headerHeight) {
              state = STATE_RELEASE;
              bounceBack = true;
              updateHeaderState();
              Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
            } else if (tempy - startY <= 0) {
              state = STATE_DONE;
              updateHeaderState();
              Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
            }
          }
          if (state == STATE_DONE) {
            if (tempy - startY > 0) {
              state = STATE_PULL;
              updateHeaderState();
            }
          }
          if (state == STATE_PULL) {
            // The padding is -headerHeight + delta. With headerHeight 80 and delta 30, the padding
            // is -50 and 30px of header show. In release, a delta of 120 gives padding 40, leaving
            // a gap above the full header.
            headerView.setPadding(0, headerHeight * -1 + (tempy - startY), 0, 0);
            headerView.invalidate();

          } else if (state == STATE_RELEASE) {
            headerView.setPadding(0, tempy - startY - headerHeight, 0, 0);
            headerView.invalidate();
          }
        }
        break;
    }
    // The list still handles every event itself, so it scrolls normally during a pull.
    return super.onTouchEvent(event);
  }

  public void setOnSectionTouchListener(OnSectionTouchListener sectionTouchListener) {
    this.sectionTouchListener = sectionTouchListener;
  }

  /**
   * 设置sectionclass，会动态检测listview的几个子项，哪个为sectionclass则悬浮。
   */
  public void setSectionClass(Class<?> sectionClass) {
    // Rows match by exact class equality, so subclasses do not match. While no class is set, no
    // row matches and nothing is pinned.
    this.sectionClass = sectionClass;
  }

  protected void initView(Context context) {
    initFields(context);
    initHeader(context);
  }

  private void initFields(Context context) {
    sectionPosition = 0;
    state = STATE_DONE;
    bitmapCache = new TreeMap<String, Bitmap>();
    cachedKeys = new ArrayList<String>();
    paint = new Paint();
    setVerticalFadingEdgeEnabled(false);

    // 使用父类的监听器
    super.setOnScrollListener(this);
  }

  private void initHeader(Context context) {
    inflater = LayoutInflater.from(context);
    // Inflated with no parent, so measureView falls back to MATCH_PARENT width and WRAP_CONTENT
    // height.
    headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, null);

    arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
    arrowImage.setMinimumWidth(50);
    arrowImage.setMinimumHeight(50);
    progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
    tipText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
    tipText.setTextColor(Color.WHITE);
    lastUpdatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
    lastUpdatedText.setTextColor(Color.WHITE);

    // The header is measured before layout to learn its height. A negative top padding of that
    // height hides it above the list.
    measureView(headerView);
    headerHeight = headerView.getMeasuredHeight();
    headerWidth = headerView.getMeasuredWidth();
    // padding
    headerView.setPadding(0, headerHeight * -1, 0, 0);
    headerView.invalidate();
    Log.v("size", "width:" + headerWidth + " height:" + headerHeight);
    this.addHeaderView(headerView);
    super.setOnScrollListener(this);

    // Rotates the arrow about its centre from 0 to -180 degrees in 250 ms. setFillAfter keeps it
    // turned once the animation ends.
    flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    flipUpAnimation.setInterpolator(new LinearInterpolator());
    flipUpAnimation.setDuration(250);
    flipUpAnimation.setFillAfter(true);
    flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    flipDownAnimation.setInterpolator(new LinearInterpolator());
    flipDownAnimation.setDuration(250);
    flipDownAnimation.setFillAfter(true);
  }

  @Override
  public void setOnScrollListener(OnScrollListener l) {
    // Stores the listener only; onScroll and onScrollStateChanged forward to it.
    this.externalScrollListener = l;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The children are drawn first, so the pinned bitmap lands on top of them.
    super.dispatchDraw(canvas);
    // Reset on every draw so that the touch test matches exactly what is on screen.
    drawnSectionKey = null;
    if (currentSectionView != null) {
      canvas.save();
      // This is a list position, so it counts the header row too, matching the positions used as
      // cache keys.
      int firstVisableItemIndex = getPositionForView(getChildAt(0));
      String key = "";
      String sectionString = (sectionPosition) + "";
      sectionOffset = 0;
      int alpha = ALPHA_OPAQUE;
      paint.setAlpha(alpha);
      int distanceToTop = 0;
      // When the header is child 0, the first real row is child 1.
      if (getChildAt(0) == headerView) { // 顶部有下拉刷新，需要读取下一个子项的位置
        distanceToTop = getChildAt(1).getTop();
      } else {
        distanceToTop = getChildAt(0).getTop();
      }
      // A section is pinned only when the first row's top is at or above the top of the list.
      if (distanceToTop <= 0) {
        // The section row in view is still below the top, so the section before it in cachedKeys
        // is drawn. If there is none, the first cached key is used.
        if (firstVisableItemIndex < sectionPosition) { // top已经超过
          if (cachedKeys.contains(sectionString) && cachedKeys.indexOf(sectionString) > 0) {
            key = cachedKeys.get(cachedKeys.indexOf(sectionString) - 1);
          } else {
            key = cachedKeys.get(0);
          }
          if (headerOffset == 0) {
            // When the current section row is within one row height of the top, the pinned bitmap
            // is pushed up and faded. For example, with height 40 and top 10, sectionOffset is -30
            // and alpha is 255*10/40 = 63.
            if (currentSectionView.getTop() <= currentSectionView.getHeight()) { // 在悬浮和非悬浮边界时候做过度动画
              sectionOffset -= currentSectionView.getHeight() - currentSectionView.getTop(); // 新的section顶上来
              alpha = (int) (1.0f * ALPHA_OPAQUE * (1.0f * currentSectionView.getTop() / currentSectionView.getHeight()));
              paint.setAlpha(alpha);
            }
          }
        } else if (firstVisableItemIndex == sectionPosition) {
          key = sectionString;
          sectionOffset = 0;
        } else if (firstVisableItemIndex > sectionPosition
            && cachedKeys.indexOf(sectionString) == cachedKeys.size() - 1) { // top已经大于当前section，且是最后一个缓存
          key = cachedKeys.get(cachedKeys.size() - 1);
          sectionOffset = 0;
        }
        if (bitmapCache.get(key) != null) { // 可能还没缓存呢
          int left = 0;
          int top = headerOffset + sectionOffset;
          int right = bitmapCache.get(key).getWidth();
          int bottom = headerOffset + sectionOffset + bitmapCache.get(key).getHeight();
          // The bitmap is drawn at its own size, shifted down by headerOffset plus sectionOffset.
          Rect dst = new Rect(left, top, right, bottom);
          canvas.drawBitmap(bitmapCache.get(key), null, dst, paint);
          drawnSectionKey = key;
        }
      }
      canvas.restore();
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (externalScrollListener != null) {
      externalScrollListener.onScrollStateChanged(view, scrollState);
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Kept for onTouchEvent, which only starts a pull at position 0.
    this.firstVisibleItem = firstVisibleItem;
    if (externalScrollListener != null) {
      externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
    updateSectionCache(view, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  private void updateSectionCache(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Stays at MAX_VALUE when no section row is visible, so the trimming step below never removes
    // anything.
    int realIndex = Integer.MAX_VALUE;
    for (int j = 0; j < visibleItemCount; j++) {
      Object object = getAdapter().getItem(firstVisibleItem + j);
      // Only the first matching row in the visible range is used, because of the break below.
      if (object != null && object.getClass() != null && object.getClass() == sectionClass) {
        realIndex = firstVisibleItem + j;
        // 缓存
        if (bitmapCache.get(realIndex + "") == null) {
          // The drawing cache is enabled only while the snapshot is taken and disabled again
          // afterwards.
          getChildAt(j).setDrawingCacheEnabled(true);
          if (getChildAt(j).getDrawingCache() != null) {
            Bitmap bitmap = Bitmap.createBitmap(getChildAt(j).getDrawingCache());
            if (bitmap != null && (!bitmap.isRecycled())) {
              bitmapCache.put((firstVisibleItem + j) + "", bitmap);
              if (!cachedKeys.contains((firstVisibleItem + j) + "")) {
                cachedKeys.add((firstVisibleItem + j) + "");
              }
            }
          }
          getChildAt(j).setDrawingCacheEnabled(false);
        }
        // These are updated even when the bitmap was already cached, so dispatchDraw always
        // follows the top visible section.
        sectionPosition = firstVisibleItem + j;
        currentSectionView = getChildAt(j);
        break;
      }
    }
    // 缓存key的最后是最后一个section，如果大于section，需要删除
    if (cachedKeys.size() > 1) {
      String sectionString = cachedKeys.get(cachedKeys.size() - 1);
      int sectionPosition = Integer.parseInt(sectionString);
      if (realIndex < sectionPosition) {
        bitmapCache.remove(sectionString);
        cachedKeys.remove(sectionString);
      }
    }
  }

  /**
   * 删除单个缓存
   * 
   * @param position
   */
  public void removeCachedSection(int position) {
    // Does nothing while one or no entries remain. Otherwise the position is dropped, so it is
    // snapshotted again the next time it is scrolled into view.
    if (cachedKeys.size() > 1) {
      String key = Integer.toString(position);
      bitmapCache.remove(key);
      cachedKeys.remove(key);
    }
  }

  /**
   * Sets the header views to match the state. The refreshing and done states also set the padding,
   * fully showing or fully hiding the header.
   */
  private void updateHeaderState() {
    switch (state) {
      case STATE_RELEASE:
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        lastUpdatedText.setVisibility(View.VISIBLE);

        arrowImage.clearAnimation();
        arrowImage.startAnimation(flipUpAnimation);

        tipText.setText(R.string.pull_to_refresh_release_label);
        Log.v(TAG, "当前状态，松开刷新");
        break;

      case STATE_PULL:
        progressBar.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        lastUpdatedText.setVisibility(View.VISIBLE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.VISIBLE);
        if (bounceBack) {
          bounceBack = false;
          arrowImage.clearAnimation();
          arrowImage.startAnimation(flipDownAnimation);
          tipText.setText(R.string.pull_to_refresh_pull_label);
        } else {
          tipText.setText(R.string.pull_to_refresh_pull_label);
        }
        Log.v(TAG, "当前状态，下拉刷新");
        break;

      case STATE_REFRESHING:
        // Zero padding keeps the whole header visible during the refresh.
        headerView.setPadding(0, 0, 0, 0);
        headerView.invalidate();

        progressBar.setVisibility(View.VISIBLE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        tipText.setText(R.string.pull_to_refresh_refreshing_label);
        lastUpdatedText.setVisibility(View.VISIBLE);
        Log.v(TAG, "当前状态,正在刷新...");
        break;

      case STATE_DONE:
        headerView.setPadding(0, headerHeight * -1, 0, 0);
        headerView.invalidate();
        progressBar.setVisibility(View.GONE);
        arrowImage.clearAnimation();
        // Puts the arrow image back for the next pull.
        arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        tipText.setText(R.string.pull_to_refresh_pull_label);
        lastUpdatedText.setVisibility(View.VISIBLE);
        Log.v(TAG, "当前状态，done");
        break;
    }
  }

  public void setOnRefreshListener(OnRefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  /**
   * Called by the owner when the refresh work ends. It hides the header and stamps the update
   * time.
   */
  public void onRefreshComplete() {
    state = STATE_DONE;
    lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
    updateHeaderState();
  }

  /** 重置头部 */
  public void resetHeader() {
    // Hides the header the same way as onRefreshComplete, but leaves the time text unchanged.
    state = STATE_DONE;
    updateHeaderState();
  }

  private void notifyRefresh() {
    if (refreshListener != null) {
      refreshListener.onRefresh();
    }
  }

  /**
   * Height is exact when the layout params give a positive height. Otherwise it is unspecified, so
   * WRAP_CONTENT measures the header's natural height.
   */
  private void measureView(View child) {
    ViewGroup.LayoutParams p = child.getLayoutParams();
    if (p == null) {
      p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
    int lpHeight = p.height;
    int childHeightSpec;
    if (lpHeight > 0) {
      childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
    } else {
      childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }
    child.measure(childWidthSpec, childHeightSpec);
  }

  /** 在第x y时候被调用，此section已被缓存 */
  public interface OnSectionTouchListener {
    /**
     * sectionPosition is the list position parsed from the pinned bitmap's cache key; x and y are
     * the touch point in list coordinates.
     */
    public void onSectionTouch(int sectionPosition, int x, int y);
  }

  public interface OnRefreshListener {
    /**
     * Fired once per release. The header stays in the refreshing state until onRefreshComplete or
     * resetHeader.
     */
    public void onRefresh();
  }

}
