package com.galsaza.model.deezer;

import com.galsaza.model.AlbumInfo;

/** What plays from Deezer; on a Deezer station skiplimit is how many skips are left to wait for (0: next may skip). */
public class DeezerAlbumInfo extends AlbumInfo {
    public int skiplimit;
}
