package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

/**
 * What a browse presenter tells its page. The home page and the browse page take the answer
 * under different names, so each has a do-nothing default and a page overrides its own.
 */
public interface IndexView {
    default void showBrowseData(BrowseRootCallBack browseRootCallBack) {}

    default void showBrowseResult(BrowseRootCallBack browseRootCallBack) {}

    default void showEmptyState() {}

    default void onLoadFailed() {}

    default void reload() {}

    default void onRetry() {}

    void onError(Exception e, int id);
}
