/*
 * Fetches the favourites list for the current category and shows it on the FavoritesView;
 * changeCategory replaces the category and fetches again.
 */
package com.zentalia.tuneIn.presenter;

import android.app.Activity;
import android.net.Uri;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.utils.TuneInHttp;
import com.zentalia.tuneIn.view.page.contract.FavoritesView;

/** Loads the signed-in account's favourites, all or of one category. */
public class FavoritesPresenter {
    private final FavoritesView view;
    /**
     * Kept across calls, so loadFavorites repeats the last category; it stays empty until
     * changeCategory sets one.
     */
    private String category = "";

    public FavoritesPresenter(Activity activity, FavoritesView view) {
        this.view = view;
    }

    public void loadFavorites() {
        view.onLoadFailed();
        // The category is URL-encoded, so "talk radio" becomes category=talk%20radio; a failure
        // shows null favourites instead of an error.
        TuneInHttp.fetch("GET", "favorites?category=" + Uri.encode(category), BrowseRootCallBack.class, new TuneInHttp.BeanCallback<BrowseRootCallBack>() {
            @Override
            public void onResult(BrowseRootCallBack bean) {
                view.onRetry();
                view.showFavorites(bean);
            }

            @Override
            public void onError(Exception e) {
                view.onRetry();
                view.showFavorites(null);
            }
        });
    }

    public void changeCategory(String path) {
        category = path;
        loadFavorites();
    }
}
