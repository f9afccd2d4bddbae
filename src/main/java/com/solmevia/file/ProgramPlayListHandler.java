/*
 * Parses a response into a list of ProgramPlay objects. Each opening ProgramPlay element starts a
 * new current play, each listed leaf element copies its trimmed text into the matching setter on
 * close, and the closing ProgramPlay appends the play. plays is created afresh at every document
 * start, so getPlays returns null before any parse and a new list after each one.
 */
package com.solmevia.file;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ProgramPlayListHandler extends XmlBaseHandler {
	private List<ProgramPlay> plays;
	/**
	 * currentPlay is replaced only when the next ProgramPlay opens, so a leaf element that closes
	 * after a play has closed still writes into the play already in the list.
	 */
	private ProgramPlay currentPlay;
	
	public List<ProgramPlay> getPlays() {
		return plays;
	}

	@Override
	public void onElementEnd(String uri, String localName, String name) {
		// A play is appended on every close, with no check for empty or repeated entries, so the
		// list follows the ProgramPlay elements one for one.
		if (localName.equals("ProgramPlay")) {
			plays.add(currentPlay);
		} else if (localName.equals("is_ordered")) {
			// Every value stays a string: is_ordered, viewer_count, percent and the like are not
			// parsed into numbers or flags here.
			currentPlay.setIsOrdered(textBuffer.toString().trim());
		} else if (localName.equals("playing_state")) {
			currentPlay.setPlayingState(textBuffer.toString().trim());
		} else if (localName.equals("viewer_count")) {
			currentPlay.setViewerCount(textBuffer.toString().trim());
		} else if (localName.equals("order_sum")) {
			currentPlay.setOrderSum(textBuffer.toString().trim());
		} else if (localName.equals("play_date")) {
			currentPlay.setPlayDate(textBuffer.toString().trim());
		} else if (localName.equals("_id")) {
			currentPlay.setId(textBuffer.toString().trim());
		} else if (localName.equals("channel_id")) {
			currentPlay.setChannelId(textBuffer.toString().trim());
		} else if (localName.equals("channel_name")) {
			currentPlay.setChannelName(textBuffer.toString().trim());
		} else if (localName.equals("channel_fullname")) {
			currentPlay.setChannelFullname(textBuffer.toString().trim());
		} else if (localName.equals("program_name")) {
			currentPlay.setProgramName(textBuffer.toString().trim());
		} else if (localName.equals("channel_type")) {
			currentPlay.setChannelType(textBuffer.toString().trim());
		} else if (localName.equals("start_time")) {
			currentPlay.setStartTime(textBuffer.toString().trim());
		} else if (localName.equals("end_time")) {
			currentPlay.setEndTime(textBuffer.toString().trim());
		} else if (localName.equals("current_percent")) {
			currentPlay.setCurrentPercent(textBuffer.toString().trim());
		} else if (localName.equals("episode")) {
			currentPlay.setEpisode(textBuffer.toString().trim());
		} else if (localName.equals("play_time")) {
			currentPlay.setPlayTime(textBuffer.toString().trim());
		} else if (localName.equals("program_episodes_id")) {
			currentPlay.setProgramEpisodesId(textBuffer.toString().trim());
		} else if (localName.equals("program_pic_list")) {
			currentPlay.setProgramPicList(textBuffer.toString().trim());
		} else if (localName.equals("program_pic_banner")) {
			currentPlay.setProgramPicBanner(textBuffer.toString().trim());
		} else if (localName.equals("star_level")) {
			currentPlay.setStarLevel(textBuffer.toString().trim());
		} else if (localName.equals("percent")) {
			currentPlay.setPercent(textBuffer.toString().trim());
		} else if (localName.equals("channel_enname")) {
			currentPlay.setChannelEnname(textBuffer.toString().trim());
		} else if (localName.equals("program_type")) {
			currentPlay.setProgramType(textBuffer.toString().trim());
		} else if (localName.equals("program_type_name")) {
			currentPlay.setProgramTypeName(textBuffer.toString().trim());
		} else if (localName.equals("channel_log")) {
			// Matching is exact, so any tag not listed above falls through and is ignored.
			currentPlay.setChannelLog(textBuffer.toString().trim());
		}
	}

	@Override
	public void onDocumentStart() {
		plays = new ArrayList<ProgramPlay>();		
	}

	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equals("ProgramPlay")) {
			currentPlay = new ProgramPlay();
		}		
	}

}
