/*
 * Keeps the trimmed text of the last result element to close. result starts as "" and is never
 * reset, so a reused handler still reports an earlier document's value when the new one has none.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class ResultHandler extends XmlBaseHandler {
	private String result = "";
	
	public String getResult() {
		return result;
	}

	@Override
	public void onDocumentStart() {
		
	}
	
	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equals("item"))
			return;
		else if (localName.equals("result"))
			return;
	}

	@Override
	public void onElementEnd(String uri, String localName, String name) {
		if (localName.equals("result"))
			result = textBuffer.toString().trim();
	}

}
