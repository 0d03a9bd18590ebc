/*
 * Stand-in for the vendor soft-AP SDK (not served by any registry): the phone-side Wi-Fi helpers
 * the setup pages use to move the phone between the speaker's hotspot and the home network, over
 * Android's WifiManager (Robolectric's shadow under test).
 */
package com.wiimusoftapsdklibrary;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class SoftApHelper {

    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    /** The phone's saved network of that name, or null. */
    public static WifiConfiguration getConfiguration(Context context, String ssid) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        if (saved == null || ssid == null) return null;
        for (WifiConfiguration config : saved) {
            if (("\"" + ssid + "\"").equals(config.SSID) || ssid.equals(config.SSID)) return config;
        }
        return null;
    }

    /** The security a scanned network asks for, as one of the SECURITY_ values. */
    public static int getSecurity(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities;
        if (caps.contains("WEP")) return SECURITY_WEP;
        if (caps.contains("PSK")) return SECURITY_PSK;
        if (caps.contains("EAP")) return SECURITY_EAP;
        return SECURITY_NONE;
    }
}
