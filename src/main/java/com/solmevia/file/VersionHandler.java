/*
 * Copies the trimmed text of seven version elements into one VersionInfo made with the handler.
 * onDocumentStart does nothing, so on a second parse an element the new document lacks keeps its
 * earlier value, and a repeated element leaves the last value read. Values stay strings, so
 * force_update and version_code are not interpreted here.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class VersionHandler extends XmlBaseHandler {
	private VersionInfo versionInfo = new VersionInfo();

	public VersionInfo getVersionInfo() {
		return versionInfo;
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
		if (localName.equals("_id")) {
			versionInfo.setId(textBuffer.toString().trim());
		} else if (localName.equals("system")) {
			versionInfo.setSystem(textBuffer.toString().trim());
		} else if (localName.equals("program")) {
			versionInfo.setProgram(textBuffer.toString().trim());
		} else if (localName.equals("version")) {
			versionInfo.setVersion(textBuffer.toString().trim());
		} else if (localName.equals("version_code")) {
			versionInfo.setVersionCode(textBuffer.toString().trim());
		} else if (localName.equals("notice")) {
			versionInfo.setNotice(textBuffer.toString().trim());
		} else if (localName.equals("force_update")) {
			versionInfo.setForceUpdate(textBuffer.toString().trim());
		}
	}
}
