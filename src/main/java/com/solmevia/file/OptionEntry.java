/*
 * Key/value entry with an enabled flag and an extra string; either constructor sets them and the
 * setters change them.
 */
package com.solmevia.file;

public class OptionEntry {

	/**
	 * Boxed Boolean: the constructors always store a non-null value, but setEnabled(null) is
	 * allowed, and then getEnabled returns null, which throws NullPointerException if unboxed.
	 */
	private Boolean enabled = false;
	private String key;
	private String value;
	private String extra;

	public OptionEntry(String key, String value, boolean enabled) {

		this.key = key;
		this.value = value;
		this.enabled = enabled;

		this.extra = "";
	}

	public OptionEntry(String key, String value, String extra,
			boolean enabled) {

		this.key = key;
		this.value = value;
		this.enabled = enabled;

		this.extra = extra;
	}

	public String getKey() {

		return key;
	}

	public void setKey(String key) {

		this.key = key;
	}

	public String getValue() {

		return value;
	}

	public void setValue(String value) {

		this.value = value;
	}

	public Boolean getEnabled() {

		return enabled;
	}

	public void setEnabled(Boolean enabled) {

		this.enabled = enabled;
	}

	public String getExtra() {

		return extra;
	}

	public void setExtra(String extra) {

		this.extra = extra;
	}

}
