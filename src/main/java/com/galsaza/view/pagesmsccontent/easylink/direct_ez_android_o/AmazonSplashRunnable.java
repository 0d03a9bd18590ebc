/*
 * Shows the Alexa splash screen with the profile the login callback received; onProfileReceived
 * posts this only after checking that the profile is not null.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.action.log.AppLogger;
import com.galsaza.model.amazon.AlexaProfileInfo;

/**
 * 运行在主线程，不用考虑线程问题
 */
class AmazonSplashRunnable implements Runnable {
    private final AlexaLoginCallback callback;
    private final AlexaProfileInfo profileInfo;

    AmazonSplashRunnable(AlexaLoginCallback callback, AlexaProfileInfo profileInfo) {
        this.callback = callback;
        this.profileInfo = profileInfo;
    }

    @Override
    public void run() {
        AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:amazonSplash");
        callback.fragment.showAlexaSplash(callback.deviceItem, profileInfo);
    }
}
