/* Stand-in for the BLE setup SDK (not served by any registry): told of each speaker a scan finds. */
package com.lp.ble.manager;

import com.ble.core.model.BleDevice;

public interface BleScanCallback {
    void onDeviceFound(BleDevice device);

    void onScanFinished();
}
