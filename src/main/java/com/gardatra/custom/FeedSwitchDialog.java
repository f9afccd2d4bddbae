/*
 * Shows a themed dialog of tappable text rows built in code, one per `FeedSwitchItem` in the order
 * given to `setItems`. The `rows` and `titles` arrays share their indexes with `items`. `setItems`
 * must run before `showSelected`, `hideItemAt` or `showOnlyItem`, since all three read `items` and
 * `rows`. A tap on a row paints it grey (0xFFE0E0E0), paints every other row white, and forwards
 * the tap to that item's own listener.
 */
package com.gardatra.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;

import java.util.List;

public class FeedSwitchDialog extends Dialog{
	
	/**
	 * This is an inner, non-static class, so instances need an enclosing dialog, created as
	 * `dialog.new FeedSwitchItem(label, listener)`.
	 */
	public class FeedSwitchItem{
		private View.OnClickListener clickListener;
		private String label;
		
		public FeedSwitchItem(String label,View.OnClickListener clickListener){
			this.clickListener = clickListener;
			this.label = label;
		}

		public View.OnClickListener getClickListener() {
			return clickListener;
		}

		public void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
		
		
	}
	public FeedSwitchDialog(Context context) {
		super(context,R.style.feedSwitchDialog);
		this.context = context;
	}

	private android.content.Context context = null;
	private Window window = null;
	private List<FeedSwitchItem> items;
	
	//根布局
	private LinearLayout rootLayout = null;

	private TextView[] titles = null;
	private RelativeLayout[] rows = null;
	
	
	/**
	 * Rows are matched by label text. A null label leaves every row white, and if several items
	 * share the label, each of them is highlighted before the dialog is shown.
	 */
	public void showSelected(String label){
		for (int i = 0; i<items.size();i++){
			if (label != null && label.equals(items.get(i).getLabel())){
				rows[i].setBackgroundColor(0xFFE0E0E0);
			}
			else {
				rows[i].setBackgroundColor(0xFFFFFFFF);
			}
		}
		
		super.show();
	}
	/**
	 * The tapped row is found by reference against `rows`, and its index picks the item. The
	 * item's listener receives the row view, not the dialog.
	 */
	private View.OnClickListener rowClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			for (int i =0;i<rows.length;i++){
				if (view == rows[i]){
					rows[i].setBackgroundColor(0xFFE0E0E0);
					items.get(i).getClickListener().onClick(view);
				}
				else {
				rows[i].setBackgroundColor(0xFFFFFFFF);
				}
			}
			
			
		}
		
	};
	
	/**
	 * The layout supplies only the root container; each row is built here. A row is 40 dp high,
	 * with the label centred and a 1 px divider pinned to its bottom.
	 */
	public void setItems(List<FeedSwitchItem> items) {
		this.items = items;
		this.setContentView(R.layout.gardatra_homepage_feed_switch_dialog);

		
		rootLayout = (LinearLayout) getWindow().findViewById(
				R.id.gardatra_homepage_feed_switch_root);

		titles = new TextView[this.items.size()];
		rows = new RelativeLayout[this.items.size()];
		

		for (int i = 0; i < this.items.size(); i++) {
			
			RelativeLayout row= new RelativeLayout(context);
			row.setBackgroundColor(0xFFFFFFFF);
			
			rootLayout.addView(row,new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, AppHelper.dpToPx(40)));
			
			TextView v = new TextView(context);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			
			row.addView(v, rp);
			
			ImageView line = new ImageView(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			
			line.setBackgroundResource(R.drawable.android_common_dropdown_divide);
			row.addView(line, lp);

			titles[i] = v;
			titles[i].setTextColor(0xFF747474);
			titles[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			titles[i].setText(this.items.get(i).getLabel());
			rows[i] = row;
			rows[i].setOnClickListener(this.rowClickListener);

		}
		
		this.setCanceledOnTouchOutside(true);

	}

	/**
	 * An index outside 0 to size-1 changes nothing. A valid one hides only that row and makes
	 * every other row visible again.
	 */
	public void hideItemAt(int index){
		if (index>=0 && index<items.size()){
			
			for (int i = 0;i<items.size();i++){
				
				if (i==index){
					
					rows[i].setVisibility(View.GONE);
				}
				else {
					rows[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * This mirrors `hideItemAt`: a valid index leaves only that row visible, and an out-of-range
	 * index changes nothing.
	 */
	public void showOnlyItem(int index){
		if (index>=0 && index<items.size()){
			
			for (int i = 0;i<items.size();i++){
				
				if (i==index){
					
					rows[i].setVisibility(View.VISIBLE);
				}
				else {
					rows[i].setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * set center rule of dialog
	 * 
	 * @param gravity
	 *            int,refer to Gravity
	 * @param x
	 *            int ,the x coordinate
	 * @param y
	 *            int ,the y coordinate
	 */
	public void setPosition(int gravity, int x, int y) {
		// The gravity and the x/y offsets are written into the window's layout attributes, so the
		// offsets are measured from the edge that the gravity names.
		window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = gravity;
		params.y = y;
		params.x = x;

		this.window.setAttributes(params);
	}
	

}
