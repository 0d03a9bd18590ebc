package com.galsaza.model.qobuz.purchases;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

import java.util.ArrayList;
import java.util.List;

/** A bought album, with its genres' ids (the genre filter reads them). */
public class QobuzPurchasesAlbumItem extends QobuzNewReleasesItem {
    public List<Integer> genre_path = new ArrayList<>();
}
