/*
 * Ends the flow as failed when the speaker's router request fails.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

class ConnectApFailureRunnable implements Runnable {
    final ConnectApCallback callback;

    ConnectApFailureRunnable(ConnectApCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Acts only with automatic Wi-Fi switching and only while the fragment is attached;
        // otherwise the failure is only logged by the callback and the page stays as it is.
        if (AppConfig.autoSwitchWifi) {
            if (callback.fragment.getActivity() == null || !callback.fragment.isAdded())
                return;
            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig setupIsFailed ---onFailure");
            LinkDeviceAddActivity.linkSuccess = false;
            ((LinkDeviceAddActivity) callback.fragment.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }
    }
}
