/*
 * Callbacks for a following list: its items, an empty result, a reload, or an error with an id.
 */
package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

/** What BrowsePresenter tells a following list. */
public interface FollowingView {
    void showBrowseData(BrowseRootCallBack browseRootCallBack);

    void showEmptyState();

    void reload();

    void onError(Exception e, int id);
}
