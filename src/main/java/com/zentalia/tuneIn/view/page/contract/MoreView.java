/*
 * Callbacks for the "more" page: its detail, an empty result, a reload, or an error with an id.
 */
package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.bean.callback.MoreDetailCallBack;

/** What MorePresenter tells the "more" page. */
public interface MoreView {
    void showMoreDetail(MoreDetailCallBack moreDetailCallBack);

    void showEmptyState();

    void reload();

    void onError(Exception e, int id);
}
