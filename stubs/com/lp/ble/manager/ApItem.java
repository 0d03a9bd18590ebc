package com.lp.ble.manager;

/**
 * Stand-in for the BLE setup SDK (not served by any registry): one Wi-Fi network as a speaker
 * reports it over Bluetooth LE.
 */
public class ApItem {
}
