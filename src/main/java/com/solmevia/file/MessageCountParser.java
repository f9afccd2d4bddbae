/*
 * SAX handler that copies the trimmed text of the total, new and lastest_time elements into one
 * MessageCount created in the constructor, wherever those tags sit in the tree. Other tags are
 * ignored, and a later repeat of a tag overwrites the earlier value.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class MessageCountParser extends XmlBaseHandler {

	private MessageCount counts;

	public MessageCount getCounts() {

		return counts;
	}

	public MessageCountParser() {

		counts = new MessageCount();
	}

	@Override
	public void onDocumentStart() {

	}

	@Override
	public void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {

	}

	@Override
	public void onElementEnd(String uri, String localName, String qName) {

		if (localName.equals("total")) {
			counts.setTotal(textBuffer.toString().trim());
		} else if (localName.equals("new")) {
			counts.setNewCount(textBuffer.toString().trim());
		} else if (localName.equals("lastest_time")) {
			counts.setLatestTime(textBuffer.toString().trim());
		}
	}
}
