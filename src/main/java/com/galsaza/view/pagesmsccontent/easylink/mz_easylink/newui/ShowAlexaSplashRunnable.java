/*
 * Carries a received profile from AlexaLoginCallback.onProfileReceived to the fragment's handler,
 * where it opens the splash page for the callback's device with that profile.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.amazon.AlexaProfileInfo;

class ShowAlexaSplashRunnable implements Runnable {
    final AlexaLoginCallback callback;
    final AlexaProfileInfo info;

    ShowAlexaSplashRunnable(AlexaLoginCallback callback, AlexaProfileInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        callback.fragment.showAlexaSplash(callback.deviceItem, info);
    }
}
