package com.galsaza.model.model.albumitems;

import com.galsaza.model.model.album.StationAlbumItem;

/** A programme found by search; its station's programmes are its detail. */
public class ProgrammeItem extends StationAlbumItem {
}
