/*
 * SAX handler that fills one SaveResult, recreated at each document start, from the trimmed text
 * of seven known tags regardless of where they sit. Unknown tags are ignored, and repeated ones
 * keep the last value.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class SaveResultParser extends XmlBaseHandler {

	private SaveResult saveResult;

	/**
	 * Null before onDocumentStart runs.
	 */
	public SaveResult getSaveResult() {

		return saveResult;
	}

	@Override
	public void onDocumentStart() {

		saveResult = new SaveResult();
	}

	@Override
	public void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {

	}

	@Override
	public void onElementEnd(String uri, String localName, String qName) {

		if (localName.equals("result")) {
			saveResult.setResult(textBuffer.toString().trim());
		} else if (localName.equals("save")) {
			saveResult.setSave(textBuffer.toString().trim());
		} else if (localName.equals("sync_sina_weibo")) {
			saveResult.setSyncSinaWeibo(textBuffer.toString().trim());
		} else if (localName.equals("sync_tencent_weibo")) {
			saveResult.setSyncTencentWeibo(textBuffer.toString().trim());
		} else if (localName.equals("review_id")) {
			saveResult.setReviewId(textBuffer.toString().trim());
		} else if (localName.equals("file_url")) {
			saveResult.setFileUrl(textBuffer.toString().trim());
		} else if (localName.equals("created_microtime")) {
			saveResult.setCreatedMicrotime(textBuffer.toString().trim());
		}
	}
}
