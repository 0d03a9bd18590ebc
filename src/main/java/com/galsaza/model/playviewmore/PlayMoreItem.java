/*
 * Plain data for one entry in a "view more" list: title, subtitle, image URL, an action type from
 * EnumType, a position and a group from EnumMoreGroup.
 */
package com.galsaza.model.playviewmore;

public class PlayMoreItem {
	/**
	 * Defaults are empty strings, UNKNOW, position 0 and TYPE_NORMAL, so the getters return no
	 * null until a setter stores one.
	 */
	private String title = "";
	private String subtitle = "";
	private String imageUrl = "";
	private EnumType type = EnumType.UNKNOW;
	private int position = 0;
	
	private EnumMoreGroup group = EnumMoreGroup.TYPE_NORMAL;
	
	public void setGroup(EnumMoreGroup group) {
		this.group = group;
	}

	public EnumMoreGroup getGroup() {
		return group;
	}

	public enum EnumMoreGroup {
		TYPE_TOP_ITEM,TYPE_SPILT,TYPE_ROUND_TOP,TYPE_ROUND_BOTTOM,TYPE_ROUND_ALL,TYPE_NORMAL,TYPE_BOTTOM
	}
	
	public enum EnumType {
		UNKNOW,TYPE_FAV,TYPE_FAV_REMOVE,TYPE_PLAYLIST,TYPE_MYMUSIC,TYPE_MYMUSIC_REMOVE,TYPE_ALBUM,TYPE_ARTIST,TYPE_RADIO,TYPE_ALARM,TYPE_SLEEP,TYPE_PRESET
		
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public EnumType getType() {
		return type;
	}

	public int getPosition() {
		return position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setType(EnumType type) {
		this.type = type;
	}
}
