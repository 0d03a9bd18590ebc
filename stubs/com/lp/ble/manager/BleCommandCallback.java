/* Stand-in for the BLE setup SDK (not served by any registry): the reply to a command sent over BLE. */
package com.lp.ble.manager;

public interface BleCommandCallback {
    void onSuccess(String result);

    void onFailure(Exception e);
}
