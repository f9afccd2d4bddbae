/*
 * Parses a program-list response into AlarmEntry objects, and queues a cache download for each
 * entry's picture URL as it is read. Through XmlBaseHandler's callbacks, onDocumentStart makes a
 * fresh list, an item start creates the current entry, child element ends set its fields from the
 * trimmed text buffer, and the item end appends it. Several tags land in fields with other names:
 * play_date in the start date, play_id in the event id, order_type in the type and remind in the
 * remind minutes.
 */
package com.solmevia.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import com.solmevia.common.IkanUtils;
import com.solmevia.threadmission.DownloadPool;
import com.solmevia.threadmission.ImageLoadTask;
import com.solmevia.threadmission.UrlImageTask;

/**
 * 从服务器返回的内容中获取节目列表
 * 
 * @see AlarmEntry
 * 
 */
public class ProgramListHandler extends XmlBaseHandler {
	/**
	 * Rebuilt on each document start, so the results of an earlier parse on the same handler are
	 * dropped.
	 */
	private List<AlarmEntry> items;
	private AlarmEntry currentItem;
	/**
	 * Scratch values for the picture download, overwritten for each program_pic_list tag.
	 */
	private String cachePath = null, cacheDir = null, imageUrl = null;
	private File cacheFile = null;
	private ImageLoadTask listener = null;
	private UrlImageTask downloadTask = null;
	/**
	 * Set by the constructor and given to every download task this handler creates.
	 */
	private int priority = 0;
	
	public ProgramListHandler(int pri) {
		priority = pri;
	}

	public List<AlarmEntry> getItems() {
		return items;
	}

	@Override
	public void onDocumentStart() {
		items = new ArrayList<AlarmEntry>();
	}

	@Override
	public void onElementStart(String namespaceUri, String localName,
			String qName, Attributes attributes) {
		if (localName.equals("item")) {
			currentItem = new AlarmEntry();
		}
	}

	@Override
	public void onElementEnd(String namespaceUri, String localName,
			String qName) {
		if (localName.equals("item")) {
			// The entry is appended only at the item's close, after its child tags have set its
			// fields.
			items.add(currentItem);
		} else if (localName.equals("_id")) {
			currentItem.setId(textBuffer.toString().trim());
		} else if (localName.equals("channel_name")) {
			currentItem.setChannelName(textBuffer.toString().trim());
		} else if (localName.equals("program_name")) {
			currentItem.setProgramName(textBuffer.toString().trim());
			// The event name is copied from the program name just stored, so both hold the same
			// trimmed text.
			currentItem.setEventName(currentItem.getProgramName());
		} else if (localName.equals("program_id")) {
			currentItem.setProgramId(textBuffer.toString().trim());
		} else if (localName.equals("start_time")) {
			currentItem.setStartTime(textBuffer.toString().trim());
		} else if (localName.equals("end_time")) {
			currentItem.setEndTime(textBuffer.toString().trim());
		} else if (localName.equals("play_date")) {
			currentItem.setStartDate(textBuffer.toString().trim());
		} else if (localName.equals("program_pic_list")) {
			currentItem.setProgramPicList(textBuffer.toString().trim());
			
			//add picture download mission
					imageUrl =currentItem.getProgramPicList();
					// The whole program_pic_list text is treated as one image URL. Its cache key
					// comes from stripUrlSeparators, and the same key builds the cache file path.
					// If no key results, nothing is queued.
					if(imageUrl != null) {
						cachePath = IkanUtils.stripUrlSeparators(imageUrl);
						if(cachePath != null) {  
							cacheDir = IkanUtils.getImageCachePath(cachePath);
							cacheFile = new File(cacheDir);
								// A new task is made for each picture, while the scratch fields
								// above are reused.
								downloadTask = new UrlImageTask(priority);
								downloadTask.cacheFile = cacheFile;
								downloadTask.imageUrl = imageUrl;
								downloadTask.mode = 2;
								downloadTask.cacheKey = cachePath;
								DownloadPool.getInstance().dispatch(downloadTask);
								System.out.println(imageUrl);
								System.out.println(downloadTask.cacheKey);
						}
			        }
		} else if (localName.equals("play_id")) {
			currentItem.setEventId(textBuffer.toString().trim());
		} else if (localName.equals("program_episodes_id")) {
			currentItem.setProgramEpisodesId(textBuffer.toString().trim());
		} else if (localName.equals("order_count")) {
			currentItem.setOrderCount(textBuffer.toString().trim());
		} else if (localName.equals("viewer_count")) {
			currentItem.setViewerCount(textBuffer.toString().trim());
		} else if (localName.equals("star_level")) {
			currentItem.setStarLevel(textBuffer.toString().trim());
		} else if (localName.equals("order_state")) {
			currentItem.setOrderState(textBuffer.toString().trim());
		} else if (localName.equals("play_state")) {
			currentItem.setPlayState(textBuffer.toString().trim());
		} else if (localName.equals("order_time")) {
			currentItem.setOrderTime(textBuffer.toString().trim());
		} else if (localName.equals("check_time_string")){
			currentItem.setCheckTimeString(textBuffer.toString().trim());
		} else if (localName.equals("play_state_string")){
			currentItem.setPlayStateString(textBuffer.toString().trim());
		} else if (localName.equals("play_date")) {
			currentItem.setStartDate(textBuffer.toString().trim());
		} else if (localName.equals("created")){
			// ignored
		} else if (localName.equals("order_type")){
			currentItem.setType(textBuffer.toString().trim());
		} else if (localName.equals("channel_id")){
			currentItem.setChannelId(textBuffer.toString().trim());
		} else if (localName.equals("remind")){
			// The remind text is stored as a string; no conversion to a number happens here.
			currentItem.setRemindMinutes(textBuffer.toString().trim());
		}
	}
}
