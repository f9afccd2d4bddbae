/*
 * Supplies a Gallery with an endless strip of centered white TextViews, each 107dp wide, one per
 * title and repeating by position. setSelectedPosition stores a position and refreshes the adapter
 * only when it changes. getView then draws that position at 14dp and every other position at 12dp.
 * A null list is treated as empty.
 */
package com.solmevia.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.ui.R;

import java.util.Collections;
import java.util.List;

/**
 * 横向滚动的标题
 */
public class TextGalleryAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	private int selectedPosition;

	public TextGalleryAdapter(Context context, List<String> items) {
		this.context = context;
		TypedArray a = this.context.obtainStyledAttributes(R.styleable.Gallery);
		a.recycle();
		this.items = items == null ? Collections.<String>emptyList() : items;
	}

	/**
	 * Skipping the refresh when the position is unchanged avoids redrawing the visible cells for
	 * nothing.
	 */
	public void setSelectedPosition(int position) {
		if (position != selectedPosition) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	@Override
	public int getCount() {
		// Reports Integer.MAX_VALUE items so the gallery looks endless. Positions map onto items
		// by modulo: with 3 items, position 7 shows items[1]. An empty list reports no items,
		// since % 0 throws ArithmeticException.
		return this.items.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int i) {
		// Uses the same modulo mapping as getView, so the item returned matches the text shown.
		return this.items.get(i % this.items.size());
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = new TextView(context);
		} else {
			view = (TextView) convertView;
		}
		
		view.setTextColor(0xFFFFFFFF);
		view.setText(this.items.get(position % this.items.size()));
		view.setLayoutParams(new Gallery.LayoutParams(IkanUtils.dpToPx(context, 107.0F), -2));
		view.setGravity(17);

		// The raw position is compared, not the position modulo size. With 3 items and position 4
		// selected, position 1 shows the same title but at 12dp.
		if (position == selectedPosition) {
			view.setTextColor(0xFFFFFFFF);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
			view.setBackgroundResource(android.R.color.transparent);
		} else {
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
			view.setTextColor(-1);
			view.setBackgroundResource(android.R.color.transparent);
		}

		return view;
	}
}
