/*
 * Holds a list of wrappers, each carrying one ProgramViewerContent under the programOrder
 * property. The list starts empty and setItem replaces it as a whole.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ProgramOrdersList extends BaseContent {
	private ArrayList<ViewerContentWapper> item = new ArrayList<ViewerContentWapper>();


	public ArrayList<ViewerContentWapper> getItem() {
		return item;
	}


	public void setItem(ArrayList<ViewerContentWapper> item) {
		this.item = item;
	}


	/**
	 * Single-field wrapper whose programOrder stays null until setProgramOrder runs, so readers
	 * check each entry before use.
	 */
	public static class ViewerContentWapper {
		private ProgramViewerContent programOrder;


		public ProgramViewerContent getProgramOrder() {
			return programOrder;
		}


		public void setProgramOrder(ProgramViewerContent programOrder) {
			this.programOrder = programOrder;
		}

	}
}
