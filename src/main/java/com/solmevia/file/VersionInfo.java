/*
 * Holds the seven version strings that VersionHandler fills; each starts as "", so a missing
 * element reads as empty rather than null.
 */
package com.solmevia.file;

public class VersionInfo {
	/**
	 * No field is parsed or validated here: forceUpdate and versionCode keep the exact trimmed
	 * text, and no version comparison happens in this class.
	 */
	private String id = "", system = "", program = "", version = "", versionCode = "", notice = "", forceUpdate = "";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSystem() {
		return system;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	public String getProgram() {
		return program;
	}
	public void setProgram(String program) {
		this.program = program;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
