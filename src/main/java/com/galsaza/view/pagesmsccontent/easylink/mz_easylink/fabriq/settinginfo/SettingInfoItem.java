package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

/** A row of a speaker's setting page: its title and value, and their colours (0: the row's own). */
public class SettingInfoItem {
    public String strTitle = "";
    public String strContent = "";
    public int iTitleColor;
    public int iContentColor;
}
