package com.galsaza.model.qobuz.purchases;

import com.galsaza.model.qobuz.search.SearchTracksItem;

/** A bought track. */
public class QobuzPurchasesTrackItem extends SearchTracksItem {
}
