/*
 * Holds ProgramContent entries in a list that starts empty, so getData never returns null unless
 * setData(null) is called.
 */
package com.gardatra.content;

import java.util.ArrayList;

/**
 * 节目列表
 * 
 */
public class ProgramContentList extends BaseContent {

	private ArrayList<ProgramContent> data = new ArrayList<ProgramContent>();

	public ArrayList<ProgramContent> getData() {
		return data;
	}

	public void setData(ArrayList<ProgramContent> data) {
		this.data = data;
	}

}
