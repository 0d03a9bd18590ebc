/*
 * A Ximalaya category entry: its numeric id, name and small cover URL.
 */
package com.galsaza.model.ximalaya_new;

/** A Ximalaya category. */
public class XmlyNewCategoriesListItem extends XmlyNewBaseItem {
    public int id;
    public String category_name;
    public String cover_url_small;
}
