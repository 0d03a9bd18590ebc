/* Stand-in for the BLE setup SDK (not served by any registry): how joining a network ended. */
package com.lp.ble.manager;

public interface ConnectApCallback {
    /** On success the body carries code "0" and the speaker's ip and uuid. */
    void onResult(BLEConnectApResult result, String responseBody);

    /** The request could not reach the speaker. */
    default void onError(Exception e) {
    }
}
