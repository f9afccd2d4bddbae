/*
 * Carries a response payload of two integer coin counts beside the status fields inherited from
 * BaseContent.
 */
package com.gardatra.content;

public class AddCoinResult extends BaseContent {
	public static class DataWrapper { 
		private int coin_getted = 0;
		private int coin_canget = 0;
		public int getCoin_getted() {
			return coin_getted;
		}
		public void setCoin_getted(int coinGetted) {
			coin_getted = coinGetted;
		}
		public int getCoin_canget() {
			return coin_canget;
		}
		public void setCoin_canget(int coinCanget) {
			coin_canget = coinCanget;
		}
		
	}
	
	/**
	 * Null until setData runs; a new wrapper starts with both counts at 0.
	 */
	private DataWrapper data = null;

	public void setData(DataWrapper data) {
		this.data = data;
	}

	public DataWrapper getData() {
		return data;
	}
	
}
