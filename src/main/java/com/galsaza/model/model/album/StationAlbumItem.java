package com.galsaza.model.model.album;

/** A station's programme list, as a programme search result opens it. */
public class StationAlbumItem extends AlbumDetail {
    public String albumName;
}
