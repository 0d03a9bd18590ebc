/*
 * An album summary from a Ximalaya list: its id, title, intro, cover, play count and track count.
 */
package com.galsaza.model.ximalaya_new;

/** An album in a list. */
public class XmlyNewAlbumListHotItem extends XmlyNewBaseItem {
    public long id;
    public String album_title;
    public String album_intro;
    public String cover_url_large;
    public long play_count;
    public int include_track_count;
}
