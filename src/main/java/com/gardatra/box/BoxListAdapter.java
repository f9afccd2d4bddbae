/*
 * Shows a list of maps as rows with an icon, a title and an IP, reading the list it was given on
 * every call, so changes the owner makes appear after notifyDataSetChanged.
 */
package com.gardatra.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevia.ui.R;

import java.util.List;
import java.util.Map;

public class BoxListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, Object>> items;
	private View parent;

	public BoxListAdapter(Context context,
			List<Map<String, Object>> fileItems, View parent) {
		this.inflater = LayoutInflater.from(context);
		this.items = fileItems;
		this.parent = parent;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row view is inflated only when no recycled view is passed in; its ViewHolder is stored as
	 * the view's tag, which BoxDialog's click listener also reads. Each map must hold an Integer
	 * drawable id under "img" and Strings under "title" and "ip", or the casts fail.
	 */
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.boxiplistitem,
					parent, false);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.imageView1);

			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			holder.ip = (TextView) convertView.findViewById(R.id.boxip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource((Integer) items.get(position).get("img"));

		holder.title.setText((String) items.get(position).get("title"));

		holder.ip.setText((String) items.get(position).get("ip"));
		return convertView;
	}

	public final class ViewHolder {
		public ImageView icon;

		public TextView title;
		public TextView ip;
	}
}
