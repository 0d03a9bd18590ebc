package com.galsaza.model.ximalaya_new;

/** A province (or the country, or the net) of live stations. */
public class XmlyNewZhiboItemInfo extends XmlyNewBaseItem {
    public long id;
    public long province_code;
    public String province_name;
    public String radio_name;
    public String cover_url_large;
}
