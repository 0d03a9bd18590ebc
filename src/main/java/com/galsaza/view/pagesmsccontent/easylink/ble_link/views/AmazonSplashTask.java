/*
 * Runnable posted by the Alexa login callback when a profile arrives; on the handler it logs the
 * step and opens the Alexa splash page for the callback's device with that profile.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.action.log.AppLogger;
import com.galsaza.model.amazon.AlexaProfileInfo;

class AmazonSplashTask implements Runnable {
    final AlexaLoginCallback callback;
    final AlexaProfileInfo profileInfo;

    AmazonSplashTask(AlexaLoginCallback callback, AlexaProfileInfo profileInfo) {
        this.callback = callback;
        this.profileInfo = profileInfo;
    }

    @Override
    public void run() {
        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:" + "amazonSplash");
        callback.fragment.showAlexaSplash(callback.deviceItem, profileInfo);
    }
}
