package com.galsaza.model.ximalaya_new;

/** A page of a list: where it stands (page, pages, total). */
public class XmlyNewAlbumListItem extends XmlyNewBaseItem {
    public long id;
    public int current_page;
    public int total_page;
    public int total_count;
    public String radio_name;
}
