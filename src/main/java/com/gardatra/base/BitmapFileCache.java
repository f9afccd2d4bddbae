/*
 * Caches bitmaps at two levels: a per-instance map of soft references keyed by
 * AppHelper.stripHostPrefix of the name, and PNG files on disk. A static map, shared by all
 * instances and filled at class load by walking imageVersionDirPath, keeps the newest "time="
 * stamp seen for each base name. getBitmap asks latestFileName for the newest known name and
 * returns the live soft reference if there is one; otherwise it decodes the file and stores it
 * through putBitmap, which also records the stamp. saveBitmap writes a PNG and records its stamp,
 * so a later lookup of an older URL is redirected to the newer name.
 */
package com.gardatra.base;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 图片缓存：内存中以SoftReference保存位图，本地文件按文件名中的时间戳取最新版本。
 */
public class BitmapFileCache {
	/** 存放的本地图片的时间戳 */
	private static Map<String, Long>timestampMap = new HashMap<String, Long>();
	/**
	 * Soft references can be cleared by the GC under memory pressure, so a cache hit needs get()
	 * to return non-null at the moment of use.
	 */
	private Map<String, SoftReference<Bitmap>>bitmapMap = new HashMap<String, SoftReference<Bitmap>>();//一级缓存
	
	static {
		// Runs once per class load, before any instance exists, so stamps from files already on
		// disk are known to the first lookup.
		scanTimestamps(AppConstants.imageVersionDirPath);
	}
	
	private static void scanTimestamps(final String pathName) {
		readTimestamps(pathName);
	}
	
	/** 是否包含时间戳 */
	public static boolean hasTimestamp(String name) {
		// Plain substring test: "time=" anywhere in the name counts, and null returns false.
		if (name != null && name.contains("time=")) {
			return true;
		}
		return false;
	}
	
	/** 递归读取所有文件的时间戳 */
	private static void readTimestamps(final String pathName) {
		File file = new File(pathName);
		if (file.exists()) {
			if (!file.isDirectory()) {
				String fileName = file.getName();
				try {
					// Splits on the literal "time="; "logo_time=1700.gardatra" gives base "logo_" and
					// time 1700. Names with no marker or two markers are skipped, and a parse
					// failure skips only that one file.
					String[] timeArray = fileName.split("time=");
					if (timeArray != null && timeArray.length == 2) {
						long fileTime = Long.parseLong(timeArray[1].replace(".gardatra", ""));
						Long lastTime = timestampMap.get(timeArray[0]);
						// Keeps the largest stamp per base, so files stamped 1700 and 1800 leave
						// 1800 whatever order the directory lists them in.
						if (lastTime == null || lastTime < fileTime) {
							timestampMap.put(timeArray[0], fileTime);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			
			String[] dirList = file.list();
			if (dirList.length == 0) {
				return;
			}
			for (int i = 0; i < dirList.length; i++) {
				// Recurses into each child entry; the check stops "/" from being doubled when
				// pathName already ends with one.
				if (pathName.endsWith(File.separator)) {
					readTimestamps(pathName+dirList[i]);
				} else {
					readTimestamps(pathName + File.separator +dirList[i]);
				}
			}
		}
	}
	
	/** 保存下载下来的图片 */
	public static void saveBitmap(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (url == null) return;
		try {
			File f = new File(AppHelper.toImageCachePathFromUrl(url));
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			try {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} catch (IOException e) {
				// On a write error the partial file is closed and deleted before the rethrow, so
				// no truncated image stays on disk; the outer catch then only logs.
				fOut.close();
				f.delete();
				throw e;
			}
			fOut.close();
			// Reached only after a successful write, so a failed save records no stamp.
			recordTimestamp(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 解析时间戳 */
	private static long parseTimestamp(String name) {
		// For example "a/logo_time=1700" gives 1700, while "logo.png" gives 0.
		long time = 0;
		if (name != null) {
			try {
				String[] timeArray = name.split("time=");
				if (timeArray != null && timeArray.length == 2) {
					// No ".gardatra" removal here; a missing or unparsable time gives 0.
					time = Long.parseLong(timeArray[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	/** 记录时间戳 */
	public static void recordTimestamp(String fileName) {
		try {
			fileName = AppHelper.stripHostPrefix(fileName);
			String[] timeArray = fileName.split("time=");
			if (timeArray != null && timeArray.length == 2) {
				long time = Long.parseLong(timeArray[1]);
				// Unlike readTimestamps this overwrites without comparing, so recording an older
				// stamp lowers the stored one.
				timestampMap.put(timeArray[0], time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 取得存储的时间戳 */
	private static long getStoredTimestamp(String fileName) {
		if (fileName != null) {
			try {
				fileName = AppHelper.stripHostPrefix(fileName);
				String[] timeArray = fileName.split("time=");
				// A name without "time=" splits into one element, so the whole stripped name is
				// used as the lookup key; an unknown key gives 0.
				if (timeArray != null && timeArray.length >= 1) {
					try {
						Long time = timestampMap.get(timeArray[0]);
						if (time != null) {
							return time;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/** 构造带时间戳的图片名 */
	private static String buildNameWithTime(String baseName, long time) {
		String nameWithTime = "";
		try {
			String[] timeArray = baseName.split("time=");
			if (timeArray != null && timeArray.length >= 1) {
				// Replaces whatever followed the marker: "logo_time=1700" with 1800 gives
				// "logo_time=1800", and a name with no marker gets "time=1800" appended.
				nameWithTime = timeArray[0] + "time=" + time;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nameWithTime;
	}
	
	/** 返回最新文件名 */
	private String latestFileName(String url) {
		long timestamp = parseTimestamp(url);
		long storedTime = getStoredTimestamp(url);
		String fileName = url;
		// Redirects only when the stored stamp is strictly newer: URL stamp 1700 with stored 1800
		// is rewritten to time=1800, while an equal or older stored stamp keeps the URL as given.
		if (storedTime > timestamp) {
			fileName = buildNameWithTime(url, storedTime);
		}
		return fileName;
	}
	
	/**
	 * 从缓存路径的文件解码位图
	 */
	public static Bitmap decodeFile(String imageCachePath) {
		Bitmap b = null;
		File f = new File(imageCachePath);
		if (f.exists()) {
			b = AppHelper.decodeBitmapFile(f);
		}
		return b;
	}
	
	/** 对应没有后缀的图片名 */
	public static Bitmap decodeFromXmlDir(String imageId) {
		return decodeFile(AppHelper.toImageCachePath(imageId));
	}
	
	/** 对应整个URL的图片名 */
	public static Bitmap decodeFromImageDir(String imageUrl) {
		return decodeFromXmlDir(AppHelper.stripHostPrefix(imageUrl));
	}
	
	/**
	 * 先从缓存中读取 在读取文件系统中的 都取读最近的位图
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		if (url != null && !url.equals("")) {
			String fileName = latestFileName(url);
			String baseName = AppHelper.stripHostPrefix(fileName);
			// The key is the stripped newest name, so an old and a new stamp of the same image use
			// different keys.
			SoftReference<Bitmap>softReference = bitmapMap.get(baseName);
			if (softReference != null && softReference.get() != null) {
				bitmap = softReference.get();
			} else {
				bitmap = decodeFromImageDir(fileName);
				// putBitmap ignores a null decode result, so a missing file leaves the cache
				// unchanged and getBitmap returns null.
				putBitmap(fileName, bitmap);
			}
		}
		return bitmap;
	}
	
	/** 放入缓存一份最新文件名 */
	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			String baseName = AppHelper.stripHostPrefix(url);
			SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
			bitmapMap.put(baseName, softBitmap);
			recordTimestamp(url);
		}
	}
	
	@Override
	public void finalize() {
		// Recycles every bitmap still reachable when this instance is finalized; recycle frees the
		// pixels, so no other holder of the same Bitmap may draw it afterwards.
		Iterator<Entry<String, SoftReference<Bitmap>>>iterator = bitmapMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, SoftReference<Bitmap>>entry = iterator.next();
			SoftReference<Bitmap> value = entry.getValue();
			if (value != null && value.get() != null) {
				value.get().recycle();
			}
		}
		bitmapMap.clear();
	}
}
