/*
 * Fetches the fixed v2/browse path as a BrowseRootCallBack and shows it on the IndexView.
 */
package com.zentalia.tuneIn.presenter;

import android.app.Activity;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.utils.TuneInHttp;
import com.zentalia.tuneIn.view.page.contract.IndexView;

/** Loads the TuneIn home page's sections. */
public class IndexPresenter {
    private final IndexView view;

    public IndexPresenter(Activity activity, IndexView view) {
        this.view = view;
    }

    /**
     * The empty state is shown before the request; both callbacks call reload first, then show
     * either the data or the error with 0 as the second argument.
     */
    public void loadData() {
        view.showEmptyState();
        TuneInHttp.fetch("GET", "v2/browse", BrowseRootCallBack.class, new TuneInHttp.BeanCallback<BrowseRootCallBack>() {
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
