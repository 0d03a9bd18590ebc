package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

/** An artist row of search and favourites. */
public class SearchArtistsItem extends QobuzBaseItem {
    public String id = "";
    public String name = "";
    public String albums_count = "";
    public String image_large = "";
    /** the search page's row kind */
    public int local_type;

    @Override
    public String getImageUrl() {
        return image_large;
    }
}
