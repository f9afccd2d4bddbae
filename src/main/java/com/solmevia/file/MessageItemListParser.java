/*
 * SAX handler that builds one MessageItem per item element, copying the trimmed text of known
 * child tags into the item currently open.
 */
package com.solmevia.file;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import com.solmevia.threadmission.DownloadPool;
import com.solmevia.threadmission.UrlImageTask;

public class MessageItemListParser extends XmlBaseHandler {

	/**
	 * Created in onDocumentStart, so getItems returns null before a parse starts, and each new
	 * parse replaces the previous list.
	 */
	private List<MessageItem> items;
	private MessageItem currentItem;

	public List<MessageItem> getItems() {

		return items;
	}

	@Override
	public void onDocumentStart() {

		items = new ArrayList<MessageItem>();
	}

	@Override
	public void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {

		if (localName.equals("item")) {
			currentItem = new MessageItem();
		}
	}

	@Override
	public void onElementEnd(String uri, String localName, String qName) {

		// Items are added when the item tag closes. A child tag before the first item hits a null
		// currentItem, and one after an item closes changes that item, which is already in the
		// list.
		if (localName.equals("item")) {
			items.add(currentItem);
		} else if (localName.equals("_id")) {
			currentItem.setId(textBuffer.toString().trim());
		} else if (localName.equals("play_id")) {
			currentItem.setPlayId(textBuffer.toString().trim());
		} else if (localName.equals("email")) {
			currentItem.setEmail(textBuffer.toString().trim());
		} else if (localName.equals("nickname")) {
			currentItem.setNickname(textBuffer.toString().trim());
		} else if (localName.equals("user_image")) {
			currentItem.setUserImage(textBuffer.toString().trim());
			
			// As soon as a user_image value is stored, a download task for that URL is queued on
			// the shared DownloadPool during parsing, so each item with a user_image starts one
			// download even if the list is never read.
			UrlImageTask urlImageTask = new UrlImageTask(8);
			urlImageTask.imageUrl = currentItem.getUserImage();
			urlImageTask.mode = 2;
			DownloadPool.getInstance().dispatch(urlImageTask);
		} else if (localName.equals("channel_name")) {
			currentItem.setChannelName(textBuffer.toString().trim());
		} else if (localName.equals("program_name")) {
			currentItem.setProgramName(textBuffer.toString().trim());
		} else if (localName.equals("message_type")) {
			currentItem.setMessageType(textBuffer.toString().trim());
		} else if (localName.equals("enable_flag")) {
			currentItem.setEnableFlag(textBuffer.toString().trim());
		} else if (localName.equals("created")) {
			currentItem.setCreated(textBuffer.toString().trim());
		} else if (localName.equals("message_string")) {
			currentItem.setMessageString(textBuffer.toString().trim());
		}
	}

}
