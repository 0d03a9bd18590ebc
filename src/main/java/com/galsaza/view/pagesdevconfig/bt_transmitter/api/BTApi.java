package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

/** The speaker's Bluetooth transmitter: its service state, the Bluetooth speakers it paired before, finding, pairing and leaving them. */
public interface BTApi {
    /** answers a BTStatus */
    void getBTStatus(DeviceItem device, BTStatus status, BTCallback callback);

    /** starts the transmitter service in status.mServer's mode */
    void startBTServer(DeviceItem device, BTStatus status, BTCallback callback);

    /** answers the List of BTDeviceItem paired before */
    void getBTHistory(DeviceItem device, BTDeviceItem item, BTCallback callback);

    /** "OK" once the speaker plays to item (paired first if new) */
    void connect(DeviceItem device, BTDeviceItem item, BTCallback callback);

    void disconnect(DeviceItem device, BTDeviceItem item, BTCallback callback);

    /** forgets the pairing */
    void forget(DeviceItem device, BTDeviceItem item, BTCallback callback);

    void startDiscovery(DeviceItem device, BTCallback callback);

    /** answers an Object[]: the BTDiscoveryResultItem, then the scan state ("scanning" or "done") */
    void getDiscoveryResult(DeviceItem device, BTCallback callback);

    void stopDiscovery(DeviceItem device, BTCallback callback);
}
