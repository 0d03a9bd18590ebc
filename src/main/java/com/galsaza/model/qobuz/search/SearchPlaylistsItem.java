package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzPlaylistItem;

/** A playlist row of search. */
public class SearchPlaylistsItem extends QobuzPlaylistItem {
    /** the search page's row kind: 1 a section heading, 2 its see-all row, -1 a result */
    public int local_type = -1;

    /** The playlist as the playlist page takes it. */
    public QobuzPlaylistItem covert(SearchPlaylistsItem item) {
        return item;
    }
}
