/*
 * Contract a tabbed host implements so topic fragments can share its header view, read header and
 * spacer heights, and sync scroll position.
 */
package com.gardatra.activity.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseFragmentActivity extends FragmentActivity {

    public abstract View getHeaderView();

    public abstract int getHeaderHeight();

    public abstract int getEmptyHeight();

    public abstract void adjustScrollPosition(int topOffset);

    public abstract int getTabIndex();
}
