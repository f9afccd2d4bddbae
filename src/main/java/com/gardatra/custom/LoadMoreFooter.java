package com.gardatra.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;

/**
 * This class actually holds the layout for the list footer views which holds
 * the interactivity for the "Load More" flow of feed requests
 */
public class LoadMoreFooter {

	// container for both, the "loading more" View as well as the "load more"
	// button
	private RelativeLayout footerRoot = null;
	// UI elements of footer
	private View footerView;
	private TextView footerText = null;
	private ProgressBar progressBar = null;
	private View.OnClickListener clickListener;
	private ListView listView;

	public void setFooterTextColor(int color) {
		this.footerText.setTextColor(color);

	}

	public LoadMoreFooter(Activity activity, ListView listView,
			View.OnClickListener clickListener) {

		LayoutInflater inflater = activity.getLayoutInflater();
		this.listView = listView;
		this.clickListener = clickListener;

		this.footerView = inflater.inflate(R.layout.gardatra_list_loadmore, null);

		this.progressBar = (ProgressBar) this.footerView
				.findViewById(R.id.gardatra_list_load_progressbar);
		this.footerText = (TextView) this.footerView
				.findViewById(R.id.gardatra_list_load_text);
		// footerRoot is cast to RelativeLayout.LayoutParams below, so in the layout its parent
		// must be a RelativeLayout.
		this.footerRoot = (RelativeLayout) this.footerView
				.findViewById(R.id.gardatra_list_loadmore_root);
		// On older platforms, footers must be added before the list's adapter is set, so construct
		// this first.
		listView.addFooterView(footerView);
		// initialize with standard view state
		this.reset();
	}

	// show button "Load More"
	public void showReady() {
		this.footerText.setText("点击加载更多");
		this.footerText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rp = (android.widget.RelativeLayout.LayoutParams) this.footerRoot
				.getLayoutParams();
		rp.height = AppHelper.dpToPx(50);
		this.footerRoot.setLayoutParams(rp);

		this.footerRoot.setOnClickListener(this.clickListener);
		this.progressBar.setVisibility(View.INVISIBLE);
		listView.setFooterDividersEnabled(true);

	}

	// show "Loading" while fetching
	public void showLoading() {
		this.footerText.setVisibility(View.INVISIBLE);
		// No listener while loading, so repeated taps cannot start a second request.
		this.footerRoot.setOnClickListener(null);
		this.progressBar.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams rp = (android.widget.RelativeLayout.LayoutParams) this.footerRoot
				.getLayoutParams();
		rp.height = AppHelper.dpToPx(50);
		this.footerRoot.setLayoutParams(rp);
		listView.setFooterDividersEnabled(true);

	}

	// clear the footer and collapse it to zero height
	public void reset() {
		this.progressBar.setVisibility(View.INVISIBLE);
		this.footerText.setText("");
		this.footerText.setVisibility(View.VISIBLE);
		// workaround to deactivate clickListener of footer:
		this.footerRoot.setOnClickListener(new AppHelper.NoOpClickListener());
		RelativeLayout.LayoutParams rp = (android.widget.RelativeLayout.LayoutParams) this.footerRoot
				.getLayoutParams();
		// Zero height hides the footer while keeping it attached to the list, so showReady can
		// bring it back. Dividers are switched off so no line is drawn under the last row.
		rp.height = 0;
		this.footerRoot.setLayoutParams(rp);
		listView.setFooterDividersEnabled(false);

	}
}
