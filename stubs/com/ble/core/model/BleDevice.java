/*
 * Stand-in for the BLE setup SDK (not served by any registry): a speaker found by a Bluetooth LE
 * scan, known by its name and MAC address, and the loopback address the stand-in reaches it at.
 */
package com.ble.core.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final String name;
    private final String mac;
    final String host;

    public BleDevice(String name, String mac, String host) {
        this.name = name;
        this.mac = mac;
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    /** The key a scan reports the device under. */
    public String getKey() {
        return name + mac;
    }

    /** The address the stand-in speaks to the device at. */
    public String getHost() {
        return host;
    }

    /** Whether the device is told apart by its MAC address (it advertises one). */
    public boolean isMacIdentified() {
        return mac != null && !mac.isEmpty();
    }

    /** Whether the device can report the networks it sees (the stand-in speakers all can). */
    public boolean isWifiListSupported() {
        return true;
    }

    /** The product id the device advertises (0: the stand-in speakers advertise none). */
    public int getShortPid() {
        return 0;
    }

    /** Whether the device takes its setup in the Google Cast way (the stand-in speakers don't). */
    public boolean isGoogle() {
        return false;
    }

    /** The phone's Bluetooth handle of the device, by its MAC address. */
    public BluetoothDevice getDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase());
    }
}
