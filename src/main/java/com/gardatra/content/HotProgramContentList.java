/*
 * Holds a list of ProgramContent that starts empty; setData swaps in the caller's list by
 * reference.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class HotProgramContentList extends BaseContent{
	private ArrayList<ProgramContent> data = new ArrayList<ProgramContent>();

	public ArrayList<ProgramContent> getData() {
		return data;
	}

	public void setData(ArrayList<ProgramContent> data) {
		this.data = data;
	}

}
