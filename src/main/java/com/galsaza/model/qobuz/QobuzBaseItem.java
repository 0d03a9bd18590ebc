package com.galsaza.model.qobuz;

import java.io.Serializable;

/** Base of the rows the Qobuz API answers (albums, tracks, artists, playlists): its title and cover. */
public class QobuzBaseItem implements Serializable {
    public String title = "";

    public String getImageUrl() {
        return "";
    }
}
