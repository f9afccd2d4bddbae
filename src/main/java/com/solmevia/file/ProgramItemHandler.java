/*
 * Collects ProgramInfo objects from a program list and, as each item closes, may dispatch an image
 * download to DownloadPool according to the constructor's mode. Mode 1 fetches the address held in
 * channelId, or, while AppCache has fewer than five recent entries and useTemp is false, the
 * banner address in voteUp, which it also records there. Mode 2 fetches the address in webview,
 * and any other mode only collects items. configure sets the 17-item download limit and the
 * useTemp flag.
 */
package com.solmevia.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.threadmission.DownloadPool;
import com.solmevia.threadmission.ImageLoadTask;
import com.solmevia.threadmission.UrlImageTask;

public class ProgramItemHandler extends XmlBaseHandler {
	private List<ProgramInfo> items = new ArrayList<ProgramInfo>();
	private ProgramInfo currentItem;
	private String tempPath = null, filePath = null, dirPath = null, url = null;
	private File file = null;
	private ImageLoadTask downloadTask = null;
	private UrlImageTask downloadJob = null;
	/**
	 * itemCount counts every closed item, including removed ones, and like items it is never
	 * reset, so a reused handler keeps counting.
	 */
	private int mode = 0, itemCount = 0;
	private boolean limited = false, useTemp = false;
	
	public ProgramItemHandler(int category){
		this.mode = category;
	}
	public void configure(boolean needlimit,boolean hasDefault){
		this.limited = needlimit;
		this.useTemp = hasDefault;
	}
	public List<ProgramInfo> getItems() {
		return items;
	}

	@Override
	public void onDocumentStart() {
		
	}
	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equals("item"))
			currentItem = new ProgramInfo();
	}
	@Override
	public void onElementEnd(String uri, String localName, String name) {
		if (localName.equals("item")) {
			items.add(currentItem);
			itemCount++;
			// With limited set, downloads start only for the first 17 items. Example: of 20 items,
			// the last three are still added but get no task and are never removed for a missing
			// address.
			if(!limited || itemCount <= 17){
				switch(mode){
					case 1:{
						// channelId holds the text of program_pic or program_pic_list, whichever
						// closed last.
						url = currentItem.getChannelId();
						if(url != null){
							url = url.trim();
							filePath = IkanUtils.stripUrlSeparators(url);
							if(filePath != null){
								dirPath = IkanUtils.getImageCachePath(filePath);
								file = new File(dirPath);
								downloadTask = new ImageLoadTask();
								downloadTask.imageUrl = url;
								downloadTask.cacheKey = filePath;
								downloadTask.cacheFile = file;
								// In this case the task is re-aimed at the banner address from
								// voteUp, that address's stripped key is added to AppCache, and
								// the task gets getLogCount() - 1, read after the addition, as its
								// slot.
								if (AppCache.getLogCount() < 5 && !useTemp) {
									url = currentItem.getVoteUp().trim();
									tempPath = IkanUtils.stripUrlDelimiters(url);
									AppCache.addRecentLog(tempPath);
									downloadTask.setResult(true, AppCache.getLogCount() - 1);
									dirPath = IkanUtils.getImageCachePath(tempPath);
									file = new File(dirPath);
									downloadTask.imageUrl = url;
									downloadTask.cacheKey = tempPath;
									downloadTask.cacheFile = file;
								}
								downloadTask.priority2 = 1;
								DownloadPool.getInstance().dispatch(downloadTask);
								// This break skips the placeholder step below, so a mode-1 item
								// that was dispatched never adds an empty entry.
								break;
							}
						} else {
							// An item with no picture address is dropped from items, though
							// itemCount has already counted it.
							items.remove(currentItem);
						}
						// Reached when the address was null or stripUrlSeparators returned null;
						// while fewer than five entries exist, the item still takes an entry with
						// an empty key and a null bitmap.
						if (AppCache.getLogCount() < 5) {
							AppCache.addRecentLog(""); //把缓存占位
							AppCache.setRecentBitmap(null, AppCache.getLogCount() - 1);
						}
						break;
					}
					case 2:{
						url = currentItem.getWebview();
						if(url != null){
							// Mode 2 keys the cache on the last path segment of the logo address;
							// when there is none, nothing is dispatched and the item stays in the
							// list.
							filePath = IkanUtils.getLastPathSegmentOrNull(url);
							if(filePath != null){
								dirPath = IkanUtils.getImageCachePath(filePath);
								file = new File(dirPath);
								downloadJob = new UrlImageTask(mode);
								downloadJob.cacheFile = file;
								downloadJob.imageUrl = url; //实际地址
								downloadJob.mode = 2;
								downloadJob.cacheKey = filePath;
								DownloadPool.getInstance().dispatch(downloadJob);
								System.out.println(url);
								System.out.println(downloadJob.cacheKey);
							}							
						} else {
							items.remove(currentItem);
						}
					}
				}
			}
		} 
		else if (localName.equals("_id")){
			// These branches store trimmed text through setters whose names differ from the tags,
			// for example _id into coverUrl and program_id into lrcId, so a reader must use the
			// mapped getter.
			currentItem.setCoverUrl(textBuffer.toString().trim());
		}
		else if (localName.equals("channel_id")){
			currentItem.setProgramId(textBuffer.toString().trim());
		}
		else if (localName.equals("channel_name")){
			currentItem.setStartTime(textBuffer.toString().trim());
		}
		else if (localName.equals("channel_fullname")){
			currentItem.setEndTime(textBuffer.toString().trim());
		}
		else if (localName.equals("program_name")){
			currentItem.setPlayDate(textBuffer.toString().trim());
		}
		else if (localName.equals("program_sub_name")){
			currentItem.setPlayState(textBuffer.toString().trim());
		}
		else if (localName.equals("channel_type")){
			currentItem.setViewerCount(textBuffer.toString().trim());
		}
		else if (localName.equals("start_time")){
			currentItem.setOrderCount(textBuffer.toString().trim());
		}
		else if (localName.equals("end_time")){
			currentItem.setCheckTime(textBuffer.toString().trim());
		}
		else if (localName.equals("current_percent")){
			currentItem.setPlayStateText(textBuffer.toString().trim());
		}
		else if (localName.equals("episode")){
			currentItem.setStarLevel(textBuffer.toString().trim());
		}
		else if (localName.equals("play_time")){
			currentItem.setEpisodeId(textBuffer.toString().trim());
		}
		else if (localName.equals("program_episodes_id")){
			currentItem.setOrderType(textBuffer.toString().trim());
		}
		else if (localName.equals("program_pic")){
			currentItem.setChannelId(textBuffer.toString().trim());
		}
		else if (localName.equals("star_level")){
			currentItem.setVoteDown(textBuffer.toString().trim());
		}
		else if (localName.equals("viewers")){
			currentItem.setNotMyTaste(textBuffer.toString().trim());
		}
		else if (localName.equals("percent")){
			currentItem.setFeedCount(textBuffer.toString().trim());
		}
		else if (localName.equals("channel_enname")){
			currentItem.setChannelLogo(textBuffer.toString().trim());
		}
		else if (localName.equals("program_type")){
			currentItem.setImageUrl(textBuffer.toString().trim());
		}
		else if (localName.equals("program_type_name")){
			currentItem.setName(textBuffer.toString().trim());
		}
		else if (localName.equals("play_date")){
			currentItem.setOrderState(textBuffer.toString().trim());
		}
		else if (localName.equals("channel_logo")){
			currentItem.setWebview(textBuffer.toString().trim());
		}
		else if (localName.equals("program_pic_list")){
			currentItem.setChannelId(textBuffer.toString().trim());
		}
		else if (localName.equals("program_pic_banner")){
			currentItem.setVoteUp(textBuffer.toString().trim());
		}
		else if (localName.equals("program_id")){
			currentItem.setLrcId(textBuffer.toString().trim());
		}
	}

}
