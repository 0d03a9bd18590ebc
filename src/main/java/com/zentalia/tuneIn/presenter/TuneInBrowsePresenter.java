/*
 * Fetches the categories for a title from v2/categories and shows them through
 * IndexView.showBrowseResult.
 */
package com.zentalia.tuneIn.presenter;

import android.app.Activity;
import android.net.Uri;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.utils.TuneInHttp;
import com.zentalia.tuneIn.view.page.contract.IndexView;

/** Loads the browse page's categories (all of them, or those under a title). */
public class TuneInBrowsePresenter {
    private final IndexView view;

    public TuneInBrowsePresenter(Activity activity, IndexView view) {
        this.view = view;
    }

    /**
     * The title is URL-encoded into the query. The view gets onLoadFailed before the request and
     * onRetry first in both callbacks; a failure reports the error with 0 as the second argument
     * instead of showing a result.
     */
    public void loadBrowse(String title) {
        view.onLoadFailed();
        TuneInHttp.fetch("GET", "v2/categories?title=" + Uri.encode(title), BrowseRootCallBack.class, new TuneInHttp.BeanCallback<BrowseRootCallBack>() {
            @Override
            public void onResult(BrowseRootCallBack bean) {
                view.onRetry();
                view.showBrowseResult(bean);
            }

            @Override
            public void onError(Exception e) {
                view.onRetry();
                view.onError(e, 0);
            }
        });
    }
}
