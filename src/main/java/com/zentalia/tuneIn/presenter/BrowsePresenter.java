/*
 * Fetches a browse URL as a BrowseRootCallBack and hands the outcome to the FollowingView. The
 * view's empty state is shown before the request, and reload is called first in both callbacks,
 * before the data or the error.
 */
package com.zentalia.tuneIn.presenter;

import android.app.Activity;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.utils.TuneInHttp;
import com.zentalia.tuneIn.view.page.contract.FollowingView;

/** Loads the entries behind a browse URL. */
public class BrowsePresenter {
    private final FollowingView view;

    public BrowsePresenter(Activity activity, FollowingView view) {
        this.view = view;
    }

    /**
     * The url goes to TuneInHttp.fetch unchanged; the error callback passes 0 as onError's second
     * argument.
     */
    public void loadData(String url) {
        view.showEmptyState();
        TuneInHttp.fetch("GET", url, BrowseRootCallBack.class, new TuneInHttp.BeanCallback<BrowseRootCallBack>() {
            @Override
            public void onResult(BrowseRootCallBack bean) {
                view.reload();
                view.showBrowseData(bean);
            }

            @Override
            public void onError(Exception e) {
                view.reload();
                view.onError(e, 0);
            }
        });
    }
}
