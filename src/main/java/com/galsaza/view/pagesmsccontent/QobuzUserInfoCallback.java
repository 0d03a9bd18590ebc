/*
 * Receives the QobuzApi answer for the menu entry at position. Success hides the loading view and
 * posts QobuzUserInfoRunnable with the item. Failure logs the message, posts
 * QobuzFailToastRunnable, then hides the loading view.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.action.log.AppLogger;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;

class QobuzUserInfoCallback implements QobuzApi.QobuzLoginCallback {
    final FragMenuContentLT fragment;
    final int position;

    @Override
    public void onSuccess(QobuzGetUserInfoItem item) {
        WAApplication.appInstance.showLoading(fragment.getFragmentActivity(), false, null);
        fragment.getHandler().post(new QobuzUserInfoRunnable(this, item));
    }

    @Override
    public void onFailure(Throwable th) {
        AppLogger.log("MUZO-UI", "getUserInfo: " + th.getMessage());
        // The toast is posted to the handler, while showLoading below is called directly, so the
        // loading view is hidden first.
        fragment.getHandler().post(new QobuzFailToastRunnable(this));
        WAApplication.appInstance.showLoading(fragment.getFragmentActivity(), false, null);
    }

    QobuzUserInfoCallback(FragMenuContentLT fvar, int i) {
        fragment = fvar;
        position = i;
    }
}
