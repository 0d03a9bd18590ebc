/*
 * Drives a program page: loadDetail fetches the profile, loadContents fetches the contents as a
 * browse answer, and addFavorite or removeFavorite go through a FavoriteManager. The presenter is
 * that manager's FavoriteListener, so each follow result comes back through the four overrides at
 * the end and is passed to the matching DetailView add or remove callback.
 */
package com.zentalia.tuneIn.presenter;

import android.app.Activity;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.ProgramDetailCallBack;
import com.zentalia.tuneIn.control.FavoriteManager;
import com.zentalia.tuneIn.utils.TuneInHttp;
import com.zentalia.tuneIn.view.page.contract.DetailView;
import com.zentalia.tuneIn.view.page.favorite.FavoriteListener;

/** Loads a program's profile and its contents, and follows or unfollows it. */
public class DetailPresenter implements FavoriteListener {
    private final DetailView view;
    private final FavoriteManager favoriteManager;

    public DetailPresenter(Activity activity, DetailView view) {
        this.view = view;
        // Passing this makes the overrides below the route by which follow results reach the view.
        favoriteManager = new FavoriteManager(activity, this);
    }

    /**
     * The view gets onLoadFailed before the request; on failure it still gets showDetail, with
     * null, and then the error with 0 as the second argument.
     */
    public void loadDetail(String url) {
        view.onLoadFailed();
        TuneInHttp.fetch("GET", url, ProgramDetailCallBack.class, new TuneInHttp.BeanCallback<ProgramDetailCallBack>() {
            @Override
            public void onResult(ProgramDetailCallBack bean) {
                view.showDetail(bean);
            }

            @Override
            public void onError(Exception e) {
                view.showDetail(null);
                view.onError(e, 0);
            }
        });
    }

    /**
     * Unlike loadDetail, nothing is sent to the view before the request; both outcomes call
     * onRetry first, and a failure shows null contents instead of an error.
     */
    public void loadContents(String url) {
        TuneInHttp.fetch("GET", url, BrowseRootCallBack.class, new TuneInHttp.BeanCallback<BrowseRootCallBack>() {
            @Override
            public void onResult(BrowseRootCallBack bean) {
                view.onRetry();
                view.showContents(bean);
            }

            @Override
            public void onError(Exception e) {
                view.onRetry();
                view.showContents(null);
            }
        });
    }

    public void addFavorite(String guideId) {
        favoriteManager.addFavorite(guideId);
    }

    public void removeFavorite(String guideId) {
        favoriteManager.removeFavorite(guideId);
    }

    /**
     * Each override forwards one manager result to the view method of matching meaning, so delete
     * maps to remove.
     */
    @Override
    public void onAddFavoriteSuccess() { view.onAddFavoriteSuccess(); }

    @Override
    public void onAddFavoriteError() { view.onAddFavoriteFail(); }

    @Override
    public void onDeleteFavoriteSuccess() { view.onRemoveFavoriteSuccess(); }

    @Override
    public void onDeleteFavoriteError() { view.onRemoveFavoriteFail(); }
}
