/*
 * SAX handler that collects one FeedEntry per item element into a list created at document start,
 * filling the open entry from the trimmed text of known child tags.
 */
package com.solmevia.file;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ProgramPlayListParser extends XmlBaseHandler {

	private List<FeedEntry> programPlays;
	private FeedEntry currentPlay;

	public List<FeedEntry> getProgramPlays() {

		return programPlays;
	}

	@Override
	public void onDocumentStart() {

		programPlays = new ArrayList<FeedEntry>();
	}

	@Override
	public void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {

		// Each item start replaces currentPlay; the previous entry stays in the list only because
		// its closing tag already added it.
		if (localName.equals("item")) {
			currentPlay = new FeedEntry();
		}
	}

	@Override
	public void onElementEnd(String uri, String localName, String qName) {

		if (localName.equals("item")) {
			programPlays.add(currentPlay);
		} else if (localName.equals("ProgramPlay")) {
			// ProgramPlay text also goes to the open entry, so that tag must sit inside an item;
			// before the first item currentPlay is null.
			currentPlay.setProgramPlay(textBuffer.toString().trim());
		} else if (localName.equals("_id") || localName.equals("play_id")) {
			currentPlay.setPlayId(textBuffer.toString().trim());
		} else if (localName.equals("channel_id")) {
			currentPlay.setChannelId(textBuffer.toString().trim());
		} else if (localName.equals("channel_enname")) {
			currentPlay.setChannelEnname(textBuffer.toString().trim());
		} else if (localName.equals("channel_name")) {
			currentPlay.setChannelName(textBuffer.toString().trim());
		} else if (localName.equals("program_name")) {
			currentPlay.setProgramName(textBuffer.toString().trim());
		} else if (localName.equals("program_play_grade")) {
			currentPlay.setProgramPlayGrade(textBuffer.toString().trim());
		} else if (localName.equals("viewers")) {
			currentPlay.setViewers(textBuffer.toString().trim());
		} else if (localName.equals("data_type")) {
			currentPlay.setDataType(textBuffer.toString().trim());
		}
	}
}
