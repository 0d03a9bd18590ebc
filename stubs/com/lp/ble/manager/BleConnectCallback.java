/* Stand-in for the BLE setup SDK (not served by any registry): the course of a Bluetooth LE connection. */
package com.lp.ble.manager;

import android.bluetooth.BluetoothGatt;

public interface BleConnectCallback {
    void onStartConnect();

    void onFailed(int code, String message);

    void onConnectFail(Exception e);

    void onConnectSuccess(BluetoothGatt gatt, int status);

    void onDisConnected(boolean isActiveDisConnected, BluetoothGatt gatt, int status);
}
