package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/** An album row of search and favourites; the album page opens it like a new release. */
public class SearchAlbumsItem extends QobuzNewReleasesItem {
    /** the search page's row kind: 1 a section heading, 2 its see-all row, -1 a result */
    public int local_type = -1;
}
