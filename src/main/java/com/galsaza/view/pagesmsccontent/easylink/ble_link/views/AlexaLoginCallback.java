/*
 * Turns the result of an Alexa profile request for one device into the next setup page. Each
 * method first hides the loading indicator, then posts the page change onto the fragment's
 * handler. A profile leads to the splash page. A not-logged-in result or an error leads to
 * ready-info marked as not logged in, and an existing login leads to ready-info marked as logged
 * in.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.voice.alexa.login.AlexaCallback;
import com.zalsabex.SkinResources;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;

class AlexaLoginCallback implements AlexaCallback {
    final FragBLECheckUpgradeStatus fragment;
    final DeviceItem deviceItem;

    AlexaLoginCallback(FragBLECheckUpgradeStatus fragment, DeviceItem deviceItem) {
        this.fragment = fragment;
        this.deviceItem = deviceItem;
    }

    @Override
    public void onProfileReceived(AlexaProfileInfo profile) {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        // A null profile goes on to the ready-info page, marked as not logged in.
        if (profile == null) {
            fragment.handler.post(new LoginFailureTask(this));
            return;
        }
        fragment.handler.post(new AmazonSplashTask(this, profile));
    }

    @Override
    public void onNotLoggedIn() {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        fragment.handler.post(new VendorSplashTask(this));
    }

    @Override
    public void onLoggedIn() {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        // An existing login skips the splash and goes straight to ready-info with the logged-in
        // flag set.
        fragment.handler.post(() -> {
            AppLogger.log("BLE-SETUP", "AlexaPresenter.getUserInfo:"+ "userAlreadyLogged");
            fragment.showAlexaReadyInfo(deviceItem, true);
        });
    }

    @Override
    public void onError(Exception ex) {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        // An error also shows a failure toast before leading to the same not-logged-in page as a
        // missing profile.
        WAApplication.appInstance.showToast(fragment.getActivity(), true, SkinResources.getString("adddevice_Fail"));
        fragment.handler.post(new LoginFailureTask(this));
    }
}
