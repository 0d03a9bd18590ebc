package com.galsaza.model.qobuz;

import com.galsaza.model.AlbumInfo;

/** Base of the rows the Qobuz API answers (albums, tracks, artists, playlists): an AlbumInfo with a cover. */
public class QobuzBaseItem extends AlbumInfo {

    public String getImageUrl() {
        return "";
    }

    /** The row's id at the service ("" for rows without one). */
    public String getId() {
        return "";
    }

    /** Whether the rights holders let the row be streamed. */
    public boolean displayable() {
        return true;
    }
}
