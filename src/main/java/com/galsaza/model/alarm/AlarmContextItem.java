/*
 * Serializable description of what an alarm plays: a type with an untyped extras payload, plus
 * optional name, search URL and preset index. Type and extras have no setters, so they are fixed
 * once constructed.
 */
package com.galsaza.model.alarm;

import java.io.Serializable;

public class AlarmContextItem implements Serializable {

	String type = "";
	Object extras = "";
	String name;
	String searchUrl;
	int presetIndex;

	public AlarmContextItem(String type, Object extras, String name, String searchUrl) {
		super();
		this.type = type;
		this.extras = extras;
		this.name = name;
		this.searchUrl = searchUrl;
	}

	/**
	 * Leaves name and searchUrl null and presetIndex 0; type and extras take the passed values,
	 * replacing their "" defaults even with null.
	 */
	public AlarmContextItem(String type, Object extras) {
		super();
		this.type = type;
		this.extras = extras;
	}

	public Object getExtras() {
		return extras;
	}

	public String getName() {
		return name;
	}

	public int getPresetIndex() {
		return presetIndex;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public String getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPresetIndex(int presetIndex) {
		this.presetIndex = presetIndex;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

}
