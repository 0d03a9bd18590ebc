/*
 * Shows the ready screen as not logged in when the profile request reports no signed-in account;
 * the failure case shows the same screen.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.action.log.AppLogger;

/**
 * 运行在主线程，不用考虑线程问题
 */
class VendorSplashRunnable implements Runnable {
    private final AlexaLoginCallback callback;

    VendorSplashRunnable(AlexaLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:northwindSplash");
        callback.fragment.showAlexaReadyInfo(callback.deviceItem, false);
    }
}
