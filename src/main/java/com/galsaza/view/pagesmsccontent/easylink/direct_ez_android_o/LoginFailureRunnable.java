/*
 * Shows the ready screen as not logged in after the profile request failed; this is the same
 * screen the not-logged-in case uses, with a different log line.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.action.log.AppLogger;

/**
 * 运行在主线程，不用考虑线程问题
 */
class LoginFailureRunnable implements Runnable {
    private final AlexaLoginCallback callback;

    LoginFailureRunnable(AlexaLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:onFailure");
        callback.fragment.showAlexaReadyInfo(callback.deviceItem, false);
    }
}
