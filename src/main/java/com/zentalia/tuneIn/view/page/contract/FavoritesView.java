/*
 * Callbacks for the favourites page: the list, a failed load and retry, visibility changes and a
 * refresh request.
 */
package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;

/** What FavoritesPresenter tells the favourites page. */
public interface FavoritesView {
    void showFavorites(BrowseRootCallBack favoritesCallBack);

    void onLoadFailed();

    void onRetry();

    void onVisible();

    void onInvisible();

    void refreshData();
}
