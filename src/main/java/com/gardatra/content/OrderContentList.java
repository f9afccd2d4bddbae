/*
 * Holds a list of wrappers, each carrying one ProgramCheckinContent. The list starts empty rather
 * than null, though setItem can replace it with any list, including null.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class OrderContentList extends BaseContent{
	private ArrayList<OrderContentWapper> item = new ArrayList<OrderContentWapper>();

	public ArrayList<OrderContentWapper> getItem() {
		return item;
	}

	public void setItem(ArrayList<OrderContentWapper> item) {
		this.item = item;
	}
	
	
	public static class OrderContentWapper{
		private ProgramCheckinContent programOrder;

		public ProgramCheckinContent getProgramOrder() {
			return programOrder;
		}

		public void setProgramOrder(ProgramCheckinContent programOrder) {
			this.programOrder = programOrder;
		}
	}
	
}
