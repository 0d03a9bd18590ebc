package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

/** The answer to a Ximalaya list request, on the main thread. */
public interface XmlyListCallback {
    void onSuccess(List<XmlyNewBaseItem> items);

    void onFailure(Throwable error);
}
