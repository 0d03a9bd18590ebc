/*
 * Receives the result of TidalConnectCheck.getUserInfo for FragMenuContentAudioproLT.loginTidal.
 * Success posts a TidalHomeTask to the owner's handler, and onLoginRequired posts a TidalLoginTask
 * carrying the given string. Failure only logs and calls showLoading with false, so the menu stays
 * as it was.
 */
package com.galsaza.view.pagesmsccontent;

import com.lpms.common.callback.LpmsCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;

class TidalCallback implements LpmsCallback {
    final FragMenuContentAudioproLT owner;
    final int selectedIndex;

    TidalCallback(FragMenuContentAudioproLT fragMenuContentAudioproLT, int position) {
        this.owner = fragMenuContentAudioproLT;
        this.selectedIndex = position;
    }

    @Override
    public void onFailed(Exception s) {
        // No toast and no page change on failure; only the log entry and the loading call.
        s.printStackTrace();
        AppLogger.info("MUZO-UI", "get user info error = " + s.getMessage());
        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, "");
    }

    @Override
    public void onSuccess(String json) {
        this.owner.handler.post(new TidalHomeTask(this));
    }

    @Override
    public void onLoginRequired(String s) {
        // The string from the device is handed on unchanged, and TidalLoginTask gives it to
        // setLoginUrl.
        this.owner.handler.post(new TidalLoginTask(this, s));
    }
}
