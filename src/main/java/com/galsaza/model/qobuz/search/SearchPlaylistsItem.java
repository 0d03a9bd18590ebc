package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzPlaylistItem;

/** A playlist row of search. */
public class SearchPlaylistsItem extends QobuzPlaylistItem {
    /** the search page's row kind */
    public int local_type;

    /** The playlist as the playlist page takes it. */
    public QobuzPlaylistItem covert(SearchPlaylistsItem item) {
        return item;
    }
}
