package com.galsaza.model.spotify;

import com.galsaza.model.AlbumInfo;

/** A Spotify Connect track; skiplimit is non-zero while Spotify allows no seeking or skipping. */
public class SpotifyAlbumInfo extends AlbumInfo {
    public int skiplimit;
}
