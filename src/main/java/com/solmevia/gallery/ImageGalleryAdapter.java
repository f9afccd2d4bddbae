/*
 * Feeds a Gallery an endless row of images built from the bitmap array given to the constructor.
 * Cells are inflated from top5_gallery_item once and then reused through an ImageViewHolder kept
 * in the view tag. Only the first five bitmaps are shown, repeating by position. scaleForDistance
 * gives a scale factor that halves with each step of distance.
 */
package com.solmevia.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solmevia.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	int sizeHint;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ImageView[] imageViews;
	private int offset = 0;
	
	public ImageGalleryAdapter(Context context, Bitmap[] bitmaps) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		
		System.out.println(bitmaps.length);
		// The array is copied element by element, null entries included; a null array throws on
		// bitmaps.length.
		this.bitmaps.clear();
		for (Bitmap bitmap : bitmaps) {
			this.bitmaps.add(bitmap);
			System.out.println( bitmap == null ? "yes" : "no");
		}
	}

	private Resources getResources() {
		return null;
	}

	@Override
	public int getCount() {
		// Reporting Integer.MAX_VALUE means scrolling never reaches an end. An empty list reports
		// 0, which keeps the modulo in getItem and getView from dividing by zero.
		return bitmaps == null || bitmaps.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position % Math.min(5, bitmaps.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.top5_gallery_item, null);
			viewHolder = new ImageViewHolder();
			viewHolder.littleIcon = (ImageView) convertView.findViewById(R.id.top5_little_icon);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.top5_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ImageViewHolder) convertView.getTag();
		}
		
		// Cycles over the first five bitmaps, or over all of them if fewer. For example, with five
		// or more bitmaps position 12 shows bitmaps[2].
		Bitmap bitmap = bitmaps.get(position % Math.min(5, bitmaps.size()));
		// A null entry falls back to the image1 drawable.
		if (bitmap == null) {
			viewHolder.imageView.setImageResource(R.drawable.image1); 
		} else {
			viewHolder.imageView.setImageBitmap(bitmap);
		}
		
		return convertView;
	}

	public float scaleForDistance(boolean direction, int distance) {
		// The abs makes both directions scale the same: distance 0 gives 1, distance 2 gives 0.25
		// and distance -3 gives 0.125.
		float y = 1.0F / (float) Math.pow(2.0D, Math.abs(distance));
		return Math.max(0.0F, y);
	}

	class ImageViewHolder {
		private ImageView littleIcon;
		private ImageView imageView;
	}
}
