/*
 * Parses a URL-info response into a MessageBoxContent. It extends DefaultHandler directly, with
 * its own text buffer, instead of using XmlBaseHandler. A count tag sets the header wherever it
 * appears. The encode, decode, type, lrcid and flag tags write to the result's data object only
 * while parsing is inside a url element.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UrlInfoHandler extends DefaultHandler {
	/**
	 * Set by a url start and cleared by its end. It decides which tags may write to the data
	 * object.
	 */
	private boolean inUrl = false;
	private MessageBoxContent result;
	private StringBuilder textBuffer;

	public MessageBoxContent getResult() {
		// Null until a parse has started.
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is collected everywhere, not only inside items. startElement clears the buffer, so
		// each leaf tag sees only its own text.
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("url")) {
			inUrl = false;
		} else if (localName.equals("count")) {
			result.setHeader(textBuffer.toString().trim());
		} else if (inUrl
				&& localName.equals("encode")) {
			// For example, <url><encode>abc</encode></url> stores "abc" as the data URL, while an
			// encode tag outside url writes nothing.
			result.getData().setUrl(textBuffer.toString().trim());
		} else if (inUrl
				&& localName.equals("decode")) {
			result.getData().setFileName(textBuffer.toString().trim());
		} else if (inUrl
				&& localName.equals("type")) {
			result.getData().setType(textBuffer.toString().trim());
		} else if (inUrl
				&& localName.equals("lrcid")) {
			result.getData().setLrcId(textBuffer.toString().trim());
		} else if (inUrl
				&& localName.equals("flag")) {
			result.getData().setFlag(textBuffer.toString().trim());
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = new MessageBoxContent();
		textBuffer = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		textBuffer.setLength(0);
		if (localName.equals("url")) {
			inUrl = true;
		}

	}

}
