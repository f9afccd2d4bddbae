/*
 * Holds an episode's name, type, editor value and webview text. Each starts as "" and is stored as
 * given by its setter.
 */
package com.solmevia.file;

public class EpisodeInfo {
	private String name = "";
	private String type = "";
	private String editorValue = "";
	private String webview = "";

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setEditorValue(String editorValue) {
		this.editorValue = editorValue;
	}

	public void setWebview(String webview) {
		this.webview = webview;
	}
}
