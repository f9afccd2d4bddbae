/*
 * Common SAX base for the response handlers. It clears and fills a shared text buffer, tracks
 * whether parsing is inside an item, and forwards document and element events to the subclass
 * hooks. On each document start it calls onDocumentStart and then clears the user token in
 * IkanApi. When a result element ends, its trimmed text goes to IkanApi as the new token.
 */
package com.solmevia.file;

import android.content.Context;

import com.solmevia.api.IkanApi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlBaseHandler extends DefaultHandler {
	/**
	 * Cleared at every element start, so when a leaf element ends the buffer holds only that
	 * element's text.
	 */
	protected StringBuffer textBuffer = new StringBuffer();
	private Context context = null;

	protected boolean inItem = false;

	public void setContext(Context context) {
		this.context = context;
	}

	public XmlBaseHandler() {
	}

	@Override
	public void startDocument() throws SAXException {
		onDocumentStart();
		IkanApi.setUserToken("");
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceUri, String localName,
			String qName, Attributes attributes) throws SAXException {
		textBuffer.setLength(0);
		if (localName.equals("item")) {
			inItem = true;
		}
		// Buffer and inItem are updated before the hook runs, so subclasses see the cleared buffer
		// and the new flag.
		this.onElementStart(namespaceUri, localName, qName, attributes);
	}

	@Override
	public void endElement(String namespaceUri, String localName, String qName)
			throws SAXException {
		if (localName.equals("item")) {
			inItem = false;
		} else if (localName.equals("result")) {
			IkanApi.setUserToken(textBuffer.toString().trim());
		}
		// The subclass hook runs after inItem is cleared, so an item end already sees it false,
		// while the buffer is left intact.
		this.onElementEnd(namespaceUri, localName, qName);
	}

	public abstract void onElementStart(String namespaceUri, String localName,
			String qName, Attributes attributes);

	public abstract void onElementEnd(String namespaceUri, String localName,
			String qName);

	public abstract void onDocumentStart();

	@Override
	public void characters(char[] ch, int start, int length) {
		// text is only collected while inside an <item> element
		if (inItem) {
			textBuffer.append(ch, start, length);
		}
	}
	/**
	 * Whitespace that the parser reports as ignorable is dropped, even inside items.
	 */
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}
}
