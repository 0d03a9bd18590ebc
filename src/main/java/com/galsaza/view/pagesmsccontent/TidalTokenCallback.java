/*
 * Handles the LpmsCallback outcome for the menu entry at position. onSuccess posts
 * TidalHomeRunnable and onLoginRequired posts TidalLoginRunnable with the given URL; each then
 * queues pagerRunnable. onFailed only logs the error and hides the loading view, leaving the
 * current page and selection as they were.
 */
package com.galsaza.view.pagesmsccontent;

import com.lpms.common.callback.LpmsCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;

class TidalTokenCallback implements LpmsCallback {
    final FragMenuContentLT fragment;
    final int position;

    @Override
    public void onLoginRequired(String str) {
        this.fragment.getHandler().post(new TidalLoginRunnable(this, str));
        FragMenuContentLT fVar = this.fragment;
        // pagerRunnable is queued after the login runnable, so on a shared handler queue it runs
        // after the page swap.
        fVar.getHandler().postDelayed(fVar.pagerRunnable, 0);
    }

    @Override
    public void onFailed(Exception exc) {
        exc.printStackTrace();
        AppLogger.log("MUZO-UI", "get user info error = " + exc.getMessage());
        // No toast and no page change; the user only sees the loading view go away.
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, "");
    }

    @Override
    public void onSuccess(String str) {
        this.fragment.getHandler().post(new TidalHomeRunnable(this));
        FragMenuContentLT fVar = this.fragment;
        fVar.getHandler().postDelayed(fVar.pagerRunnable, 0);
    }

    TidalTokenCallback(FragMenuContentLT fVar, int i) {
        this.fragment = fVar;
        this.position = i;
    }
}
