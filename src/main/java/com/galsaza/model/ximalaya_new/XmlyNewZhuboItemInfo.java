package com.galsaza.model.ximalaya_new;

/** A category of announcers. */
public class XmlyNewZhuboItemInfo extends XmlyNewBaseItem {
    public long id;
    public String vcategory_name;
}
