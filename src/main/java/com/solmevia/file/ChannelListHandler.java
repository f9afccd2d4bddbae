/*
 * Parses a channel-list XML response into ChannelItem objects. As each item's logo URL is read, it
 * queues a download of that image into a local cache file. Through XmlBaseHandler's callbacks,
 * onDocumentStart makes a fresh list, an item start creates the current item, child element ends
 * fill it from the trimmed text buffer, and the item end appends it. The download priority is set
 * once per handler by the constructor.
 */
package com.solmevia.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import com.solmevia.common.IkanUtils;
import com.solmevia.threadmission.DownloadPool;
import com.solmevia.threadmission.UrlImageTask;

/**
 * 从服务器返回的内容中获取频道列表
 * 
 * @see ChannelItem
 * 
 */
public class ChannelListHandler extends XmlBaseHandler {
	/**
	 * Null until parsing starts and rebuilt on every document, so a second parse on the same
	 * handler drops the earlier list.
	 */
	private List<ChannelItem> items;
	private ChannelItem currentItem;
	/**
	 * Scratch values for the logo download, overwritten for each channel_logo tag.
	 */
	private String cachePath = null, cacheDir = null, logoUrl = null;
	private File  cacheFile = null;
	private UrlImageTask downloadTask = null;
	private int priority = 0;
	
	public ChannelListHandler(int pri) {
		priority = pri;
	}

	public List<ChannelItem> getItems() {
		return items;
	}

	@Override
	public void onDocumentStart() {
		items = new ArrayList<ChannelItem>();
	}

	@Override
	public void onElementStart(String namespaceUri, String localName,
			String qName, Attributes attributes) {
		if (localName.equals("item")) {
			currentItem = new ChannelItem();
		}
	}

	@Override
	public void onElementEnd(String namespaceUri, String localName,
			String qName) {
		if (localName.equals("item")) {
			// The item is appended only when it closes, after its child tags have filled it.
			items.add(currentItem);
		} else if (localName.equals("channel_id")) {
			currentItem.setChannelId(textBuffer.toString().trim());
		} else if (localName.equals("channel_name")) {
			currentItem.setChannelName(textBuffer.toString().trim());
		} else if (localName.equals("channel_logo")) {
			currentItem.setChannelLogo(textBuffer.toString().trim());
			//add logo download mission
			logoUrl =currentItem.getChannelLogo();
			
			if(logoUrl != null) {
				// The last path segment of the logo URL is used both as the cache key and to build
				// the cache file path. If none can be taken, no download is queued.
				cachePath = IkanUtils.getLastPathSegmentOrNull(logoUrl);
				if(cachePath != null) {
					cacheDir = IkanUtils.getImageCachePath(cachePath);
					cacheFile = new File(cacheDir);
						// A new task is made for each logo, using the priority given to the
						// constructor.
						downloadTask = new UrlImageTask(priority);
						downloadTask.cacheFile = cacheFile;
						downloadTask.imageUrl = logoUrl;
						downloadTask.mode = 2;
						downloadTask.cacheKey = cachePath;
						DownloadPool.getInstance().dispatch(downloadTask);
						System.out.println(logoUrl);
						System.out.println(downloadTask.cacheKey);
					}
				}
			
		} else if (localName.equals("view_time")) {
			currentItem.setViewTime(textBuffer.toString().trim());
		} else if (localName.equals("channel_checked_sum")) {
			currentItem.setCheckedSum(textBuffer.toString().trim());
		}
	}
}
