package com.gardatra.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The host a topic tab runs in for the tests: the program's topic screen, which would hold these
 * tabs under its header, is not in the code. A header, and the tab under it.
 */
public class TopicHost extends BaseFragmentActivity {

	private static final int TAB = 1;
	private View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout root = new RelativeLayout(this);
		FrameLayout tab = new FrameLayout(this);
		tab.setId(TAB);
		root.addView(tab, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		header = new View(this);
		root.addView(header, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeaderHeight()));
		setContentView(root);
	}

	/** Shows the tab as the current one. */
	public <T extends BaseTopicFragment> T show(T tab) {
		tab.attachActivity(this);
		getSupportFragmentManager().beginTransaction().add(TAB, tab).commit();
		getSupportFragmentManager().executePendingTransactions();
		return tab;
	}

	@Override
	public View getHeaderView() {
		return header;
	}

	@Override
	public int getHeaderHeight() {
		return 100;
	}

	@Override
	public int getEmptyHeight() {
		return 100;
	}

	@Override
	public void adjustScrollPosition(int topOffset) {
	}

	@Override
	public int getTabIndex() {
		return 0;
	}
}
