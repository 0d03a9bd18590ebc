/*
 * Lists the speakers paired before, and connects, disconnects or forgets one; each call names the
 * speaker whose transmitter acts and the Bluetooth speaker it acts on.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

/** The paired-before list's requests to the speaker's transmitter. */
public interface BTDevicePresenter {
    void requestDeviceList(DeviceItem device, BTDeviceItem item);

    void connectDevice(DeviceItem device, BTDeviceItem item);

    void disconnectDevice(DeviceItem device, BTDeviceItem item);

    void forgetDevice(DeviceItem device, BTDeviceItem item);
}
