/*
 * Runs 3 s after the speaker accepts the router details and starts the phone-side join for the
 * current device, doing nothing when no current device is set.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

class ConnectApSuccessRunnable implements Runnable {
    final ConnectApCallback callback;

    ConnectApSuccessRunnable(ConnectApCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        DeviceItem deviceItem =WAApplication.appInstance.currentDevice;
        if (deviceItem != null) {
            callback.fragment.connectWifiForDevice(deviceItem.uuid, callback.item, callback.password);
        }
    }
}
