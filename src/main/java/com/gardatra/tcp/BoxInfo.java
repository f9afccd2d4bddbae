package com.gardatra.tcp;

/**
 * A box's announcement: its address and its product name.
 */
public class BoxInfo {
	private String boxip;
	private String productinfo;

	public String getBoxip() {
		return boxip;
	}

	public void setBoxip(String boxip) {
		this.boxip = boxip;
	}

	public String getProductinfo() {
		return productinfo;
	}

	public void setProductinfo(String productinfo) {
		this.productinfo = productinfo;
	}
}
