package com.galsaza.model.model.album;

import com.galsaza.model.model.StationItem;

/** A search result: a station, an album or a programme; detailType names what its detail is. */
public class AlbumDetail extends StationItem {
    public int albumId;
    public String detailType;
}
