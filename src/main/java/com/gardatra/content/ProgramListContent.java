/*
 * Holds a list of ProgramDetailNewContent.BaseInfo entries, which starts empty and is replaced
 * wholesale by setData.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ProgramListContent extends BaseContent {

	private ArrayList<ProgramDetailNewContent.BaseInfo> data = new ArrayList<ProgramDetailNewContent.BaseInfo>();


	/**
	 * Stores the given list reference itself, so passing null makes getData return null.
	 */
	public void setData(ArrayList<ProgramDetailNewContent.BaseInfo> data) {
		this.data = data;
	}


	public ArrayList<ProgramDetailNewContent.BaseInfo> getData() {
		return data;
	}

}
