package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/** An artist row of search and favourites. */
public class SearchArtistsItem extends QobuzBaseItem {
    public String id = "";
    public String name = "";
    public String albums_count = "";
    public String image_large = "";
    /** the search page's row kind: 1 a section heading, 2 its see-all row, -1 a result */
    public int local_type = -1;

    /** The artist as the artist page takes it (a release item naming the artist). */
    public QobuzNewReleasesItem coverReleaseItem(SearchArtistsItem item) {
        QobuzNewReleasesItem release = new QobuzNewReleasesItem();
        release.artist_id = item.id;
        release.artist_name = item.name;
        release.image_large = item.image_large;
        return release;
    }

    @Override
    public String getImageUrl() {
        return image_large;
    }

    @Override
    public String getId() {
        return id;
    }
}
