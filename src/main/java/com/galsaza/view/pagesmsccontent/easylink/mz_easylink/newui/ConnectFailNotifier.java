/*
 * Runnable that reports a failed direct link, but only when device-AP reconnection is enabled and
 * the fragment is still attached to an activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.action.log.AppLogger;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

class ConnectFailNotifier implements Runnable {

    final ConnectApCallback owner;

    ConnectFailNotifier(ConnectApCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        if (AppConfig.reconnectDeviceAp && owner.fragment.getActivity() != null && owner.fragment.isAdded()) {

            AppLogger.log("DIRECT-LINK", "FragEasyLinkNetWorkConfig setupIsFailed ---onFailure");
            // The shared success flag is cleared before the activity switches to the direct-link
            // failure step.
            LinkDeviceAddActivity.linkSuccess = false;
            ((LinkDeviceAddActivity) owner.fragment.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }
    }
}
