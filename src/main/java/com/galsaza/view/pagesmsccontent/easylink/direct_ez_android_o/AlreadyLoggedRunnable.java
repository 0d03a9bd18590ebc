/*
 * Shows the ready screen marked as logged in, for the case where the profile request reports that
 * an account is already signed in.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.action.log.AppLogger;

/**
 * 运行在主线程，不用考虑线程问题
 */
class AlreadyLoggedRunnable implements Runnable {
    private final AlexaLoginCallback callback;

    AlreadyLoggedRunnable(AlexaLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:userAlreadyLogged");
        callback.fragment.showAlexaReadyInfo(callback.deviceItem, true);
    }
}
