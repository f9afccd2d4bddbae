/*
 * getFilter builds one Filter lazily and reuses it. Its performFiltering runs off the UI thread
 * and collects the matches into a new list, and publishResults puts that list into shown.
 * getCount, getItem and getView all read shown, which is the caller's own list until the first
 * filtering finishes.
 */
package com.gardatra.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for a search box: the words of the given list that contain the typed text, case
 * aside. The list stays the caller's, so words it adds later are offered too. Each row is the
 * layout's TextView.
 */
public class StringListAdapter extends BaseAdapter implements Filterable {
	private final LayoutInflater inflater;
	private final int layoutRes;
	private final ArrayList<String> words;
	/**
	 * Starts as the caller's list and is replaced by each filtering result.
	 */
	private List<String> shown;
	private Filter filter = null;

	public StringListAdapter(Context context, int layoutRes, ArrayList<String> words) {
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.words = words;
		this.shown = words;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(layoutRes, parent, false));
		row.setText(shown.get(position));
		return row;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence typed) {
					// A null or blank entry gives an empty key, which every non-null word
					// contains, so the whole list is offered.
					String key = typed == null ? "" : typed.toString().trim().toLowerCase(Locale.getDefault());
					ArrayList<String> matches = new ArrayList<String>();
					// Walks over a copy of the list, so words added meanwhile don't disturb this
					// pass.
					for (Object word : words.toArray()) {
						if (word != null && ((String) word).toLowerCase(Locale.getDefault()).contains(key)) {
							matches.add((String) word);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence typed, FilterResults results) {
					shown = (List<String>) results.values;
					// When nothing matches, the adapter is invalidated rather than refreshed.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
