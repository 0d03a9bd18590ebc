package com.galsaza.model.ximalaya_new;

/** A tag of a category. */
public class XmlyNewTagListItem extends XmlyNewBaseItem {
    public long id;
    public String tag_name;
    public String cover_url_large;
}
