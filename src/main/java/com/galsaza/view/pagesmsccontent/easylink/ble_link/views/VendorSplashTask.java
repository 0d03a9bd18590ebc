/*
 * Runnable posted when the user is not logged in to Alexa; it logs the step and opens the same
 * not-logged-in ready-info page that the failure task opens.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.action.log.AppLogger;

class VendorSplashTask implements Runnable {
    final AlexaLoginCallback callback;

    VendorSplashTask(AlexaLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:" + "vendorSplash");
        callback.fragment.showAlexaReadyInfo(callback.deviceItem, false);
    }
}
