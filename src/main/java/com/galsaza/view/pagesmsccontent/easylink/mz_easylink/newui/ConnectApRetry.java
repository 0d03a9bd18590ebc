/*
 * Runnable that asks the owning callback's fragment to join Wi-Fi again for the app's current
 * device, reusing the callback's stored item and password.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

class ConnectApRetry implements Runnable {

    final ConnectApCallback owner;

    ConnectApRetry(final ConnectApCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        // Without a current device, no retry is made.
        if (device != null) owner.fragment.connectWifiForDevice(device.uuid, owner.item, owner.password);
    }
}
