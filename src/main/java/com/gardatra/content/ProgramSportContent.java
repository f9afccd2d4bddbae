package com.gardatra.content;

import java.util.ArrayList;

public class ProgramSportContent extends BaseContent {
	/**
	 * Null until setData is called.
	 */
	private DataWrapper data = null;

	public DataWrapper getData() {
		return data;
	}

	public void setData(DataWrapper data) {
		this.data = data;
	}

	public static class DataWrapper {
		private String today = "";
		private ArrayList<ProgramSportItem> matches = new ArrayList<ProgramSportItem>();

		public String getToday() {
			return today;
		}

		public void setToday(String today) {
			this.today = today;
		}

		public ArrayList<ProgramSportItem> getMatches() {
			return matches;
		}

		public void setMatches(ArrayList<ProgramSportItem> matches) {
			this.matches = matches;
		}
	}

	/**
	 * A match of the list has the keys of the match detail. is_ordering is set by the client
	 * while an order request for the match runs.
	 */
	public static class ProgramSportItem extends SportDetailContent.SprotInfoDataWrapper {
		private boolean is_ordering = false;

		public boolean getIs_ordering() {
			return is_ordering;
		}

		public void setIs_ordering(boolean is_ordering) {
			this.is_ordering = is_ordering;
		}
	}
}
