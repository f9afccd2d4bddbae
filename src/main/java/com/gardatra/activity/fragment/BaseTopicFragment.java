/*
 * Base for tab fragments whose lists scroll under one header view owned by the host activity.
 * attachActivity must run before setListView, which uses the host's inflater and spacer height to
 * add a blank header row, so list content starts below the floating header. While its tab is
 * current, the fragment moves the header's top margin with the first list row. When scrolling
 * stops, it reports the offset to the host through adjustScrollPosition. The host can push an
 * offset back through this class's adjustScrollPosition and syncHeaderOffset. Subclasses build the
 * views, since onCreateView here only records the inflater.
 */
package com.gardatra.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.custom.UITableView;

public abstract class BaseTopicFragment extends Fragment {

    private ListView listView = null;
    private View headerView = null;

    private int headerHeight = 0;
    /**
     * Height of the blank spacer row added above list content, taken from the host in
     * attachActivity.
     */
    public int emptyHeight = 0;

    public LayoutInflater layoutInflater = null;
    public BaseFragmentActivity activity = null;
    private int tabIndex = 0;

    public UserProfile userProfile = null;

    public BitmapFileCache loader = new BitmapFileCache();

    public void setTabIndex(int index) {
        this.tabIndex = index;
    }

    public void attachActivity(BaseFragmentActivity activity) {
        this.activity = activity;
        this.headerView = activity.getHeaderView();
        this.headerHeight = activity.getHeaderHeight();
        this.emptyHeight = activity.getEmptyHeight();
        this.layoutInflater = activity.getLayoutInflater();
    }

    /**
     * Only the fragment of the selected tab drives the shared header; false before attachActivity.
     */
    private boolean isCurrentTab() {
        return this.activity != null
                && this.activity.getTabIndex() == this.tabIndex;
    }

    public void setListView(ListView listView) {
        this.listView = listView;

        this.addEmptyHeader(this.emptyHeight);

        this.listView.setOnScrollListener(new ScrollListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void addEmptyHeader(int height) {

        // The spacer is inflated from a layout and resized to the given height, so it reserves
        // exactly the space the host asks for.
        View headerView = this.layoutInflater.inflate(
                com.solmevia.ui.R.layout.gardatra_empty_view, null);
        View emptyView = headerView.findViewById(com.solmevia.ui.R.id.gardatra_empty_view);
        ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
        layoutParams.height = height;
        emptyView.setLayoutParams(layoutParams);

        this.listView.addHeaderView(headerView);
    }

    /**
     * headerView must sit in a RelativeLayout; layout params are only re-applied when the margin
     * actually changes, avoiding a relayout on every scroll callback.
     */
    private void setHeaderTopMargin(int topMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerView
                .getLayoutParams();
        if (lp.topMargin != topMargin) {
            lp.topMargin = topMargin;
            headerView.setLayoutParams(lp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fragdebug", "BaseTopicPragramFragment onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        this.userProfile = AppCache.getCurrentUser();
        Log.d("fragdebug", "BaseTopicPragramFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("fragdebug", "BaseTopicPragramFragment onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.finalize();
        Log.d("fragdebug", "BaseTopicPragramFragment onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d("fragdebug", "BaseTopicPragramFragment onDestroyView");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("fragdebug", "BaseTopicPragramFragment onViewCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.layoutInflater = inflater;

        return null;
    }

    public class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling settles, the host gets -headerHeight if the spacer row has scrolled
            // away, else the first row's top, e.g. -40 when it is partly hidden.
            if (isCurrentTab() && scrollState == SCROLL_STATE_IDLE) {
                if (listView.getFirstVisiblePosition() != 0) {
                    activity.adjustScrollPosition(-headerHeight);
                } else {
                    View v = listView.getChildAt(0);
                    int top = v.getTop();
                    activity.adjustScrollPosition(top);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Forwarded first so a UITableView still gets its own scroll handling, since this
            // listener replaces any other set on the list.
            if (view instanceof UITableView) {
                ((UITableView) view).onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }

            // Example with headerHeight 120: first row top -50 moves the header up 50 px; top -200
            // is clamped to -120, hiding the header fully; any later first item also uses -120.
            if (isCurrentTab()) {
                if (firstVisibleItem != 0) {
                    setHeaderTopMargin(-headerHeight);
                } else {
                    // Null when the list has no children yet, so no margin is computed.
                    View view2 = view.getChildAt(firstVisibleItem);
                    if (view2 != null) {
                        View v = listView.getChildAt(0);
                        int top = v.getTop();
                        top = Math.max(top, -headerHeight);
                        setHeaderTopMargin(top);
                    }
                }
            }
        }
    }

    /**
     * Applies the same margin rule as onScroll on demand, with a guard for a list that has no
     * rows.
     */
    public void syncHeaderOffset() {
        if(isCurrentTab()){
            if(listView.getFirstVisiblePosition() != 0){
                setHeaderTopMargin(-headerHeight);
            }else{
                View v = listView.getChildAt(0);
                if(v != null){
                    int top = v.getTop();
                    top = Math.max(top, -headerHeight);
                    setHeaderTopMargin(top);
                }
            }
        }
    }
    
    public void adjustScrollPosition(int topOffset){
        // Nothing to position before the list is set or has rows.
        if (listView == null || listView.getChildCount() == 0) {
            return;
        }
        
        // Only moves the list while its first row is visible and the offset differs from the
        // current top; an offset of -300 with headerHeight 120 is clamped to -120, so the list
        // never scrolls further than the header height.
        if(listView.getFirstVisiblePosition() == 0 && topOffset <= 0 && listView.getChildAt(0).getTop() != topOffset){
            topOffset = Math.max(topOffset, -headerHeight);
            listView.setSelectionFromTop(0, topOffset);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
}
