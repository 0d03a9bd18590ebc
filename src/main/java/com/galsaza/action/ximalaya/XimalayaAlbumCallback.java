package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

/** The answer to a paged request: the page info and its entries, on the main thread. */
public interface XimalayaAlbumCallback {
    void onSuccess(XmlyNewAlbumListItem page, List<XmlyNewBaseItem> items);

    void onError(Throwable e);
}
