/*
 * Fetches one page of a more list as a MoreDetailCallBack and shows it on the MoreView, with
 * reload called first in both callbacks.
 */
package com.zentalia.tuneIn.presenter;

import android.app.Activity;
import android.net.Uri;

import com.zentalia.tuneIn.bean.callback.MoreDetailCallBack;
import com.zentalia.tuneIn.utils.TuneInHttp;
import com.zentalia.tuneIn.view.page.contract.MoreView;

/** Loads one page of a "more" list: a URL, or a section's header text. */
public class MorePresenter {
    private final MoreView view;

    public MorePresenter(Activity activity, MoreView view) {
        this.view = view;
    }

    /**
     * showLoading false skips the empty state, so a page can be fetched without clearing what is
     * shown.
     */
    public void loadData(String contentId, boolean showLoading) {
        if (showLoading) view.showEmptyState();
        // contentId must not be null. A value starting with http is fetched as a full URL; any
        // other value is treated as a header, so "Top 40" becomes v2/browse?header=Top%2040.
        String path = contentId.startsWith("http") ? contentId : "v2/browse?header=" + Uri.encode(contentId);
        TuneInHttp.fetch("GET", path, MoreDetailCallBack.class, new TuneInHttp.BeanCallback<MoreDetailCallBack>() {
            @Override
            public void onResult(MoreDetailCallBack bean) {
                view.reload();
                view.showMoreDetail(bean);
            }

            @Override
            public void onError(Exception e) {
                view.reload();
                view.onError(e, 0);
            }
        });
    }
}
