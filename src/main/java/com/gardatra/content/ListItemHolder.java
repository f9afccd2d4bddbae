/*
 * Pairs one list row's RelativeLayout and CheckBox with a label and a checked flag, all set and
 * read through plain accessors.
 */
package com.gardatra.content;

import android.widget.CheckBox;
import android.widget.RelativeLayout;

public class ListItemHolder {
	
	private RelativeLayout layout;
	/**
	 * Stored apart from the CheckBox; nothing here keeps the two in step.
	 */
	private boolean checked = false;
	
	private CheckBox checkBox;
	
	private String label = "";
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}
	public RelativeLayout getLayout() {
		return layout;
	}
	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}
	public CheckBox getCheckBox() {
		return checkBox;
	}

}
