/*
 * Turns a list of date strings into centered white TextView cells for a Gallery, one cell per
 * string, labelled by how many days away the date is according to IkanUtils.getDaysUntil.
 * setSelectedPosition records one position and refreshes the adapter only when it changes. getView
 * then draws that cell 140dp wide with a weekday suffix, and every other cell 90dp wide with the
 * day label alone. Position 0 counts as selected until a different position is set.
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
 * 横向滚动的日期
 */
public class DateGalleryAdapter extends BaseAdapter {
	private Context context;
	private List<String> dates;
	private int selectedPosition;
	
	public DateGalleryAdapter(Context context, List<String> dates) {
		this.context = context;
		TypedArray a = this.context.obtainStyledAttributes(R.styleable.Gallery);
		a.recycle();
		// A null list becomes an empty list, so getCount reports no cells.
		this.dates = dates == null ? Collections.<String>emptyList() : dates;
	}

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
		return dates.size();
	}

	@Override
	public Object getItem(int i) {
		return dates.get(i % dates.size());
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			textView = new TextView(context);
		} else {
			textView = (TextView) convertView;
		}

		textView.setTextColor(0xFFFFFFFF);

		// getCount returns the list size, so for any position below it the modulo leaves the
		// position unchanged.
		String dateString = dates.get(position % dates.size());
		int days = IkanUtils.getDaysUntil(dateString);
		String prefix;
		// Past dates show the full string, day 0 and day 1 get the today and tomorrow labels, and
		// later dates drop the first five characters. For example, days = 1 gives the tomorrow
		// label.
		if (days < 0) {
			prefix = dateString;
		} else if (days < 1) {
			prefix = "今天";
		} else if (days < 2) {
			prefix = "明天";
		} else {
			prefix = dateString.substring(5);
		}

		if (position == selectedPosition) {
			textView.setLayoutParams(new Gallery.LayoutParams(IkanUtils.dpToPx(
					context, 140.0F), -2));
			textView.setGravity(17);
			textView.setText(prefix + IkanUtils.getWeekdayLabel(dateString));
			textView.setTextColor(0xFFFFFFFF);
			
			if (textView.length() > 12) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
			} else {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
			}
			textView.setBackgroundResource(android.R.color.transparent);
		} else {
			textView.setLayoutParams(new Gallery.LayoutParams(IkanUtils.dpToPx(
					context, 90.0F), -2));
			textView.setGravity(17);
			textView.setText(prefix);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
			textView.setTextColor(0xFFFFFFFF);
			textView.setBackgroundResource(android.R.color.transparent);
		}

		return textView;
	}
}
