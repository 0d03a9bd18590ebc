/*
 * Receives the result of the Alexa profile request started by FragDirectCheckUpgradeStatus and
 * turns each outcome into a screen change. Every method first hides the loading indicator the
 * fragment showed, then posts a runnable to the fragment's handler so the next screen is shown on
 * the main thread. Runnables still queued are dropped when the fragment's view is destroyed.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.voice.alexa.login.AlexaCallback;
import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;

class AlexaLoginCallback implements AlexaCallback {
    final FragDirectCheckUpgradeStatus fragment;
    final DeviceItem deviceItem;

    AlexaLoginCallback(FragDirectCheckUpgradeStatus fragment, DeviceItem deviceItem) {
        this.fragment = fragment;
        this.deviceItem = deviceItem;
    }

    @Override
    public void onProfileReceived(AlexaProfileInfo profileInfo) {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        // A null profile only hides the indicator, and no next screen is posted.
        if (profileInfo == null) {
            return;
        }
        fragment.handler.post(new AmazonSplashRunnable(this, profileInfo));
    }

    @Override
    public void onNotLoggedIn() {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        fragment.handler.post(new VendorSplashRunnable(this));
    }

    @Override
    public void onLoggedIn() {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        fragment.handler.post(new AlreadyLoggedRunnable(this));
    }

    @Override
    public void onError(Exception e) {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        // An error also shows a failure toast before the logged-out ready screen appears.
        WAApplication.appInstance.showToast(fragment.getActivity(), true, SkinResources.getString("adddevice_Fail"));
        fragment.handler.post(new LoginFailureRunnable(this));
    }
}
