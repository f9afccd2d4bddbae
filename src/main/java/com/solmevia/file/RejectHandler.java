/*
 * Pulls the notice_reject_id text into a RejectNotice made with the handler. Nothing is reset on
 * document start, so the last such element from any parse wins.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class RejectHandler extends XmlBaseHandler {
	private RejectNotice rejectNotice = new RejectNotice();
	
	public RejectNotice getRejectNotice() {
		return rejectNotice;
	}

	@Override
	public void onDocumentStart() {
		
	}
	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		
	}
	@Override
	public void onElementEnd(String uri, String localName, String name) {
		if (localName.equals("notice_reject_id")) {
			rejectNotice.setRejectId(textBuffer.toString().trim());
		}
	}

}
