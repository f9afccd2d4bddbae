/*
 * Mission that makes sure AppCache holds a bitmap for cacheKey. It returns at once if the bitmap
 * is already cached. Otherwise it downloads imageUrl into cacheFile when that file is absent,
 * decodes the file and stores the result. commit publishes the cached bitmap at the level recorded
 * by setResult.
 */
package com.solmevia.threadmission;

import android.graphics.Bitmap;

import com.solmevia.common.AppCache;

import java.io.File;

public final class ImageLoadTask extends BaseMission {
	
	public String imageUrl;
	public String cacheKey;
	public File cacheFile;
	
	private Bitmap bitmap;
	private int level;
	private boolean success ;
	
	public int priority2;
	
	public ImageLoadTask() {
		imageUrl = null;
		bitmap = null;
		cacheKey = null;
		cacheFile = null;
		level = 0;
		success = false;
		priority2 = 0;
		
		setPriority(1);
	}

	public void setResult(boolean success, int level) {
		this.success = success;
		this.level = level;
	}
	
	@Override
	public void prepare() {
		
	}
	
	@Override
	public void load() {
		try {
			// The return exits load entirely, so the decode step below is skipped.
			if(AppCache.loadCachedBitmap(cacheKey) != null) return;

			if(!cacheFile.exists()) {
				if(!download(imageUrl, cacheFile)) throw new Exception("下载失败!");
			} else setLoaded(true);
		}
		catch(Exception e) { setLoaded(false); }
		
		try {
			if(isLoaded()) {
				bitmap = decodeFile(cacheFile);
				// A null first result is decoded once more, since decodeFile returns null after an
				// out-of-memory error.
				if(bitmap == null) { bitmap = decodeFile(cacheFile); }
				AppCache.cacheBitmap(cacheKey, bitmap);
			}
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	public void commit() {
		// success is set only through setResult, so without that call commit does nothing.
		if(success) AppCache.setRecentBitmap(AppCache.loadCachedBitmap(cacheKey), level);
	}
}
