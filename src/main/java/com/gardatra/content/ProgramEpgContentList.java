/*
 * Holds an ordered list of ProgramPlayContent entries that starts empty, so getData returns a list
 * unless setData(null) is called.
 */
package com.gardatra.content;

import java.util.ArrayList;

/**
 * 节目列表
 * 
 */
public class ProgramEpgContentList extends BaseContent {

	private ArrayList<ProgramPlayContent> data = new ArrayList<ProgramPlayContent>();

	public ArrayList<ProgramPlayContent> getData() {
		return data;
	}

	public void setData(ArrayList<ProgramPlayContent> data) {
		this.data = data;
	}

}
