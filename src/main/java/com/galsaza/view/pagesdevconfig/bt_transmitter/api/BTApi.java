package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

/** The speaker's Bluetooth transmitter: its service state and the Bluetooth speakers it paired before. */
public interface BTApi {
    /** answers a BTStatus */
    void getBTStatus(DeviceItem device, BTStatus status, BTCallback callback);

    /** starts the transmitter service in status.mServer's mode */
    void startBTServer(DeviceItem device, BTStatus status, BTCallback callback);

    /** answers the List of BTDeviceItem paired before */
    void getBTHistory(DeviceItem device, BTDeviceItem item, BTCallback callback);
}
