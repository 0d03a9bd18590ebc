package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.search.SearchArtistsItem;

/** An artist like the one shown. */
public class SimilarArtistItem extends SearchArtistsItem {
}
