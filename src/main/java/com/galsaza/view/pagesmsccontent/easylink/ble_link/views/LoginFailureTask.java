/*
 * Runnable posted on a missing profile or a login error; it logs the failure and opens the Alexa
 * ready-info page for the callback's device as not logged in.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.action.log.AppLogger;

class LoginFailureTask implements Runnable {
    final AlexaLoginCallback callback;

    LoginFailureTask(AlexaLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:" + "onFailure");
        callback.fragment.showAlexaReadyInfo(callback.deviceItem, false);
    }
}
