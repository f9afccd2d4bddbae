/*
 * Parses a play-history response into a list of PlayRecord objects, rebuilt on each document
 * start. An opening item or Groups element starts a new current record, and leaf elements fill it
 * as they close. The closing item or Groups decides whether the record is kept, and a result
 * element is stored apart in result.
 */
package com.solmevia.file;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PlayRecordHandler extends XmlBaseHandler {
	private List<PlayRecord> records;
	private PlayRecord current;
	/**
	 * result is not reset on document start, so it keeps a value from an earlier parse until a new
	 * result element closes.
	 */
	private String result = "";
	
	public List<PlayRecord> getRecords() {
		return records;
	}
	public String getResult() {
		return result;
	}

	@Override
	public void onDocumentStart() {
		records = new ArrayList<PlayRecord>();
	}
	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equals("item") || localName.equals("Groups"))
			current = new PlayRecord();
	}
	
	@Override
	public void onElementEnd(String uri, String localName, String name) {
		if (localName.equals("item") || localName.equals("Groups")) {
			if (!current.getPlayId().equals("")) {
				if (records.size() == 0
						|| records.size() > 0
						&& records.get(records.size() - 1) != current) {
					records.add(current);
				}
			}
		} else if (localName.equals("result")) {
			result = textBuffer.toString().trim();
		} else if (localName.equals("play_id")) {
			current.setPlayId(textBuffer.toString().trim());
		} else if (localName.equals("program_episodes_id")) {
			current.setProgramEpisodesId(textBuffer.toString().trim());
		} else if (localName.equals("play_date")) {
			current.setPlayDate(textBuffer.toString().trim());
		} else if (localName.equals("start_time")) {
			current.setStartTime(textBuffer.toString().trim());
		} else if (localName.equals("end_time")) {
			current.setEndTime(textBuffer.toString().trim());
		} else if (localName.equals("channel_name")) {
			current.setChannelName(textBuffer.toString().trim());
		} else if (localName.equals("program_name")) {
			current.setProgramName(textBuffer.toString().trim());
		} else if (localName.equals("program_pic_list")) {
			current.setProgramPicList(textBuffer.toString().trim());
		} else if (localName.equals("program_pic_banner")) {
			current.setProgramPicBanner(textBuffer.toString().trim());
		} else if (localName.equals("program_full_name")) {
			current.setProgramFullName(textBuffer.toString().trim());
		} else if (localName.contains("program_tag1")) {
			// From here matching uses contains, so branch order matters: a tag such as
			// current_percent reaches the percent branch.
			current.setProgramTag1(textBuffer.toString().trim());
		} else if (localName.contains("program_tag2")) {
			current.setProgramTag2(textBuffer.toString().trim());
		} else if (localName.contains("channel_fullname")) {
			current.setChannelFullname(textBuffer.toString().trim());
		} else if (localName.contains("channel_id")) {
			current.setChannelId(textBuffer.toString().trim());
		} else if (localName.contains("play_state")) {
			current.setPlayState(textBuffer.toString().trim());
		} else if (localName.contains("percent")) {
			current.setPercent(textBuffer.toString().trim());
		}
	}
}
