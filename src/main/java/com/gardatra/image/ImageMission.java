/*
 * One image load job. prepare, on a worker thread, looks for the bitmap in the given cache or the
 * image directory; if it is not found, prepare downloads the image into the image cache path and
 * decodes it. execute then wraps the result, possibly null, in an ImageRequest for
 * ImageLoader.deliver.
 */
package com.gardatra.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solmevia.ui.IKanApplication;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;

import java.io.File;

public final class ImageMission extends BaseMission {
	private String url = null;
	private Bitmap bitmap = null;
	private ImageView view = null;
	private Bitmap placeholder = null;
	private BitmapFileCache cache = null;

	public ImageMission(String url, ImageView view, Bitmap placeholder, BitmapFileCache cache) {
		this.url = url;
		this.view = view;
		this.placeholder = placeholder;
		// Tags the view with its URL when the job is queued, marking which image it waits for.
		view.setTag(this.url);
		this.cache = cache;
	}

	@Override
	public void execute() {
		IKanApplication.ImageRequest request = new IKanApplication.ImageRequest(url, view, bitmap, placeholder, cache);
		ImageLoader.getInstance().deliver(request);
	}

	private void loadBitmap() {
		if (url != null && !url.equals("")) {

			if (cache != null)
				bitmap = cache.getBitmap(url);
			else
				bitmap = BitmapFileCache.decodeFromImageDir(url);

			if (bitmap == null) {
				String fileName = AppHelper.stripHostPrefix(url);
			    File target = new File(AppHelper.toImageCachePath(fileName));
				if (AppHelper.downloadFile(url, target)) {
					bitmap = AppHelper.decodeBitmapFile(target);
				}			
			}
		}
	}

	@Override
	public void prepare() {
		loadBitmap();
	}
}
