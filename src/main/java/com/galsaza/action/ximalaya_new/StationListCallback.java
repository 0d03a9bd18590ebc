package com.galsaza.action.ximalaya_new;

import com.galsaza.action.ximalaya.XimalayaAlbumCallback;

/** The answer to a live station list request. */
public interface StationListCallback extends XimalayaAlbumCallback {
}
