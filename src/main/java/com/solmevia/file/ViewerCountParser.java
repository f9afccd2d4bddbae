/*
 * SAX handler that fills one TitledImage from the trimmed text of the item, viewer_count and
 * result tags.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class ViewerCountParser extends XmlBaseHandler {

	private TitledImage data;
	private boolean inData = false;

	public TitledImage getData() {

		return data;
	}

	@Override
	public void onDocumentStart() {

		data = new TitledImage();
	}

	@Override
	public void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {

		// Each data start replaces the object, so getData keeps only the fields set after the last
		// data tag began.
		if (localName.equals("data")) {
			data = new TitledImage();
			inData = true;
		}
	}

	@Override
	public void onElementEnd(String uri, String localName, String qName) {

		if (localName.equals("data")) {
			inData = false;
		} else if (localName.equals("item")) {
			// item goes to the summary, viewer_count to the image URL and result to the image
			// file, as mapped here.
			data.setSummary(textBuffer.toString().trim());
		} else if (localName.equals("viewer_count")) {
			data.setImageUrl(textBuffer.toString().trim());
		} else if (localName.equals("result")) {
			data.setImageFile(textBuffer.toString().trim());
		}
	}
}
