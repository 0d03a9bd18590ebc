package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Moves the phone between networks during setup: builds a network's configuration from its
 * name, password and security (SoftApHelper's values: 0 open, 1 WEP, 2 PSK), adds and joins it,
 * joins a saved one, or forgets one.
 */
public class WifiConfigBuilder {

    private final WifiManager wifiManager;

    public WifiConfigBuilder(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiConfiguration createConfig(String ssid, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (security == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else if (security == 2) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /** Adds the network and joins it. */
    public void addNetwork(WifiConfiguration config) {
        int id = wifiManager.addNetwork(config);
        if (id != -1) {
            wifiManager.enableNetwork(id, true);
        }
    }

    /** Joins a saved network. */
    public void enableNetwork(WifiConfiguration config) {
        wifiManager.enableNetwork(config.networkId, true);
    }

    /** Forgets the saved network of that name ("name" with or without quotes). */
    public void removeNetwork(String ssid) {
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        if (saved == null) return;
        String quoted = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";
        for (WifiConfiguration config : saved) {
            if (quoted.equals(config.SSID)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }
}
