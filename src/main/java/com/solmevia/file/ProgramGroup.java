package com.solmevia.file;

import java.util.ArrayList;

public class ProgramGroup {
	private String title = "";
	private ArrayList<ProgramRecord> items = new ArrayList<ProgramRecord>();
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * @return the items
	 */
	public ArrayList<ProgramRecord> getItems() {
		// Returns the live list, so changes made to it show in this group.
		return items;
	}

	public void addItem(ProgramRecord item) {
		items.add(item);
	}

	
	
}
