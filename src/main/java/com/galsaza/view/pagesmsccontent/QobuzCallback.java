/*
 * Receives the user info that QobuzApi.getUserInfo fetches for
 * FragMenuContentAudioproLT.loginQobuz. Success calls showLoading with false, then posts a
 * QobuzResultTask. Failure logs the message and posts a QobuzFailTask for the toast.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.action.log.AppLogger;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;

class QobuzCallback implements QobuzApi.QobuzLoginCallback {
    final FragMenuContentAudioproLT owner;
    final int selectedIndex;

    QobuzCallback(FragMenuContentAudioproLT fragMenuContentAudioproLT, int position) {
        this.owner = fragMenuContentAudioproLT;
        selectedIndex = position;
    }


    @Override
    public void onSuccess(QobuzGetUserInfoItem item) {
        WAApplication.appInstance.showLoading(this.owner.getFragmentActivity(), false, null);
        if (this.owner.handler == null) return;
        this.owner.handler.post(new QobuzResultTask(this, item));
    }

    @Override
    public void onFailure(Throwable error) {
        AppLogger.info("MUZO-UI", "getUserInfo: " + error.getMessage());

        // The toast is posted to the handler, while the loading call runs on the callback's
        // thread, so the toast follows it.
        this.owner.handler.post(new QobuzFailTask(this));
        WAApplication.appInstance.showLoading(this.owner.getFragmentActivity(), false, null);

    }
}
