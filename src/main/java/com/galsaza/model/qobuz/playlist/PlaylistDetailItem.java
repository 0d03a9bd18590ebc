package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.qobuz.search.SearchTracksItem;

/** A track of a playlist's page. */
public class PlaylistDetailItem extends SearchTracksItem {
}
