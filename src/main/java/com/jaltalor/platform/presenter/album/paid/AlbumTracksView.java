package com.jaltalor.platform.presenter.album.paid;

import com.jaltalor.platform.album.paid.TrackListView;

/** The track list of a paid album as its page shows it. */
public interface AlbumTracksView extends TrackListView {
}
