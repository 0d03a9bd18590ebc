package com.galsaza.view.pagesmsccontent.mymusic;

import com.galsaza.model.AlbumInfo;

/** The track a page last took out of its list, for the pages that show the same list. */
public class MusicDataHolder {
    public static AlbumInfo removedItem;
}
