package com.galsaza.view.pagesmsccontent.qqfmlib.api;

import com.galsaza.view.pagesmsccontent.qqfm.model.QQFMBaseItem;

import java.util.List;

/** The answer to a QQ FM request, on the main thread. */
public interface QQFMCallback {
    void onSuccess(List<? extends QQFMBaseItem> items);

    void onFailure(Throwable throwable);
}
