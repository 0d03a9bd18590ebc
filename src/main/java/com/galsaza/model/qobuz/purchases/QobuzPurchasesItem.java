package com.galsaza.model.qobuz.purchases;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

/** purchase/getUserPurchases as one row: the albums and the tracks bought. */
public class QobuzPurchasesItem extends QobuzBaseItem {
    public List<QobuzBaseItem> mPurchasesAlbumList = new ArrayList<>();
    public List<QobuzBaseItem> mPurchasesTrackList = new ArrayList<>();
}
