/*
 * Reads a binding-status response into a new BindingStatus made at each document start, so
 * getBinding returns null until a parse has begun.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class BindingHandler extends XmlBaseHandler {
	private BindingStatus binding;

	public BindingStatus getBinding() {
		return binding;
	}

	@Override
	public void onDocumentStart() {
		binding = new BindingStatus();
	}
	
	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		
	}

	@Override
	public void onElementEnd(String uri, String localName, String name) {
		// Only result, sina_nickname and tencent_nickname are read, as trimmed textBuffer text
		// when the element closes; every other tag is ignored, and a repeated tag overwrites the
		// value before it.
		if (localName.equals("result"))
			binding.setResult(textBuffer.toString().trim());
		else if (localName.equals("sina_nickname"))
			binding.setSinaNickname(textBuffer.toString().trim());
		else if (localName.equals("tencent_nickname"))
			binding.setTencentNickname(textBuffer.toString().trim());
	}
}
