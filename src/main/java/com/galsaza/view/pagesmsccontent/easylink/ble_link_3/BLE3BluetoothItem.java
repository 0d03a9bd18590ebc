/*
 * Holds one scanned BLE device together with a long time value that starts at 0.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import com.ble.core.model.BleDevice;

import java.io.Serializable;

public class BLE3BluetoothItem implements Serializable {
    public BleDevice bluetoothDevice;
    public long time=0;
}
