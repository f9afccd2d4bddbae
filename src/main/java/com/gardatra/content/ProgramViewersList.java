/*
 * Holds a list of wrappers, each carrying one ProgramViewerContent. The list starts empty and
 * setItem replaces it as a whole.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ProgramViewersList extends BaseContent {
	private ArrayList<ViewerContentWapper> item = new ArrayList<ViewerContentWapper>();


	public ArrayList<ViewerContentWapper> getItem() {
		return item;
	}


	public void setItem(ArrayList<ViewerContentWapper> item) {
		this.item = item;
	}


	/**
	 * Accessors are named for programViewer but read and write the programCheckin field, which
	 * starts null.
	 */
	public static class ViewerContentWapper {
		private ProgramViewerContent programCheckin;


		public ProgramViewerContent getProgramViewer() {
			return programCheckin;
		}


		public void setProgramViewer(ProgramViewerContent programCheckin) {
			this.programCheckin = programCheckin;
		}

	}
}
