package com.galsaza.model.qobuz;

import com.galsaza.model.AlbumInfo;

/** Base of the rows the Qobuz API answers (albums, tracks, artists, playlists): an AlbumInfo with a cover. */
public class QobuzBaseItem extends AlbumInfo {

    public String getImageUrl() {
        return "";
    }
}
