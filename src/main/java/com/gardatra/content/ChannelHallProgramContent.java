/*
 * Carries a list of ChannelStartPageContent.ProgramPlayWapper entries beside the inherited status
 * fields; the list starts empty and setData replaces it.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ChannelHallProgramContent extends BaseContent {
	public void setData(ArrayList<ChannelStartPageContent.ProgramPlayWapper> data) {
		this.data = data;
	}
	public ArrayList<ChannelStartPageContent.ProgramPlayWapper> getData() {
		return data;
	}
	
	private ArrayList<ChannelStartPageContent.ProgramPlayWapper> data = new ArrayList<ChannelStartPageContent.ProgramPlayWapper>();
}
