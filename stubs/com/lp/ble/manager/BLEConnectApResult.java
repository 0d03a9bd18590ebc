/* Stand-in for the BLE setup SDK (not served by any registry): how joining a network ended. */
package com.lp.ble.manager;

public enum BLEConnectApResult {
    LP_CONNECT_AP_SUCCESS, LP_CONNECT_AP_PASSWORD_ERROR, LP_CONNECT_AP_FAILED
}
