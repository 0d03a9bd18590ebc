package com.galsaza.model.model.albumitems;

import com.galsaza.model.model.album.AlbumDetail;

/** An album found by search. */
public class AlbumItem extends AlbumDetail {
}
