/*
 * Holds the three strings BindingHandler fills from a binding response; each starts empty, so a
 * getter returns "" for any element the response left out.
 */
package com.solmevia.file;

public class BindingStatus {
	private String result = "";
	private String sinaNickname = "";
	private String tencentNickname = "";
	public void setResult(String result) {
		this.result = result;
	}
	public String getResult() {
		return result;
	}
	public void setSinaNickname(String sinaNickname) {
		this.sinaNickname = sinaNickname;
	}
	public String getSinaNickname() {
		return sinaNickname;
	}
	public void setTencentNickname(String tencentNickname) {
		this.tencentNickname = tencentNickname;
	}
	public String getTencentNickname() {
		return tencentNickname;
	}
}
