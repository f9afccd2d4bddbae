package com.gardatra.content;

import java.util.ArrayList;

/**
 * Vote counts of the choices after a guess, in choice order.
 */
public class GuessResultContent extends BaseContent {
	private ArrayList<ChoiceResult> data = new ArrayList<ChoiceResult>();

	public ArrayList<ChoiceResult> getData() {
		return data;
	}

	public void setData(ArrayList<ChoiceResult> data) {
		this.data = data;
	}

	public static class ChoiceResult {
		private String count = "";

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}
	}
}
