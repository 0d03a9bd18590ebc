package com.galsaza.view.pagesmsccontent.mymusic.content.util;

import com.galsaza.model.BrowseItem;

/**
 * The row type of a media server's entry: 2 for a folder (the server itself when there is no
 * entry), 5 for a track.
 */
public class ItemTypeResolver {
    public static final int TYPE_FOLDER = 2;
    public static final int TYPE_TRACK = 5;

    public static int resolveItemType(BrowseItem item) {
        return item == null || item.isContainer() ? TYPE_FOLDER : TYPE_TRACK;
    }
}
