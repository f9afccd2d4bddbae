/*
 * Holds one reject id filled by RejectHandler; it reads "" until set.
 */
package com.solmevia.file;

public class RejectNotice {
	private String rejectId = "";

	public String getRejectId() {
		return rejectId;
	}

	public void setRejectId(String rejectId) {
		this.rejectId = rejectId;
	}

}
