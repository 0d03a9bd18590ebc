/*
 * Receives the outcome of the Alexa profile request that startAlexaLogin starts for one device.
 * Each outcome first hides the loading indicator. It then posts a runnable to the owner fragment's
 * main-looper handler, so the page change runs on the UI thread. The runnables read owner and item
 * back through this object.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import com.voice.alexa.login.AlexaCallback;
import com.zalsabex.SkinResources;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;

class AmazonLoginCallback implements AlexaCallback {
    final FragDirectEZ3Success owner;
    final DeviceItem item;

    AmazonLoginCallback(FragDirectEZ3Success owner, DeviceItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onProfileReceived(AlexaProfileInfo profileInfo) {
        WAApplication.appInstance.showLoading(owner.getActivity(), false, null);
        // A null profile only hides loading and posts no page, so the user stays on the current
        // page.
        if (profileInfo == null) {
            return;
        }
        owner.handler.post(new AlexaSplashRunnable(this, profileInfo));
    }

    @Override
    public void onNotLoggedIn() {
        WAApplication.appInstance.showLoading(owner.getActivity(), false, null);

        owner.handler.post(new AlexaReadyRunnable(this));
    }

    @Override
    public void onLoggedIn() {
        WAApplication.appInstance.showLoading(owner.getActivity(), false, null);

        owner.handler.post(new AlexaReadyWithAccountRunnable(this));
    }

    @Override
    public void onError(Exception e) {
        // On error a fail toast is shown and the ready page still follows, marked as not logged
        // in. The log line is skipped when the exception is null.
        if (e != null)
            AppLogger.log("AMAZON-ALEXA", owner.getPageName() + " clickAmazonWithAccount getUserInfo failed: " + e.getLocalizedMessage());
        WAApplication.appInstance.showLoading(owner.getActivity(), false, null);
        WAApplication.appInstance.showToast(owner.getActivity(), true, SkinResources.getString("adddevice_Fail"));
        owner.handler.post(new AlexaFailRunnable(this));
    }
}
