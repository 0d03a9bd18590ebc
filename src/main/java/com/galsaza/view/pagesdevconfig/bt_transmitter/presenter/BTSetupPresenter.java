package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

/** Finding and pairing a new Bluetooth speaker through the speaker's transmitter. */
public interface BTSetupPresenter {
    void startDiscovery(DeviceItem device, BTDeviceItem item);

    /** the speakers found, until the scan is done */
    void loadDevices(DeviceItem device, BTDeviceItem item);

    void connectDevice(DeviceItem device, BTDeviceItem item);

    /** stops the scan (and its polling) */
    void cancelSetup(boolean stopScan);
}
