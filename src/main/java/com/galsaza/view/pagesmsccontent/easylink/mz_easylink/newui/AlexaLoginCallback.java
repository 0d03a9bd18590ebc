/*
 * Receives the result of the profile request that FragEasyLinkNewSuccess.connectAlexa starts. In
 * every case it first hides the wait dialog, then posts one of four runnables to the fragment's
 * handler, so the follow-up page is switched on that handler's thread. Errors also show a failure
 * toast.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.voice.alexa.login.AlexaCallback;
import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;

class AlexaLoginCallback implements AlexaCallback {
    final FragEasyLinkNewSuccess fragment;
    final DeviceItem deviceItem;

    AlexaLoginCallback(FragEasyLinkNewSuccess fragment, DeviceItem deviceItem) {
        this.fragment = fragment;
        this.deviceItem = deviceItem;
    }

    @Override
    public void onProfileReceived(AlexaProfileInfo info) {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        // A null profile leaves the user on the success screen with the dialog hidden and no page
        // pushed.
        if (info == null)
            return;

        fragment.handler.post(new ShowAlexaSplashRunnable(this, info));
    }

    @Override
    public void onNotLoggedIn() {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        // Not logged in and a failed request both end on the ready page with login marked as not
        // done.
        fragment.handler.post(new ShowAlexaReadyRunnable(this));

    }

    @Override
    public void onLoggedIn() {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        fragment.handler.post(new ShowAlexaReadyOkRunnable(this));
    }

    @Override
    public void onError(Exception e) {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        WAApplication.appInstance.showToast(fragment.getActivity(), true, SkinResources.getString("adddevice_Fail"));
        fragment.handler.post(new ShowAlexaReadyFailRunnable(this));
    }
}
