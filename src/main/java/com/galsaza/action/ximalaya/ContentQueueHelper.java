package com.galsaza.action.ximalaya;

/** The answer to an announcer or search request. */
public interface ContentQueueHelper extends XimalayaAlbumCallback {
}
