/*
 * Serializable settings-row data: texts, a row type that chooses the click action, and an optional
 * more-icon.
 */
package com.galsaza.view.pagesmsccontent.menu_settings;

import java.io.Serializable;

public class ContentSettingItem implements Serializable{
	public String title = "";
	public String sub_desc = "";
	public SETTING_ITEM_TYPE item_type;
	public String icon_more_name = "";
	public boolean bvisibleMore = false;
}
