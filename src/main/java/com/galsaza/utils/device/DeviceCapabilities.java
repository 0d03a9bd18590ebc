package com.galsaza.utils.device;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.NetworkUtils2;

/** What the phone's surroundings allow during setup. */
public class DeviceCapabilities {

    /** Routers of the BT Smart Hub family, whose settings can keep a new speaker from being found. */
    public static class SmartHubCapability {
        /** Whether the phone is on a Smart Hub's network (their networks are named "BT-..."). */
        public static boolean isSupported() {
            String ssid = WAApplication.normalizeSsid(NetworkUtils2.getWifiInfo().getSSID());
            return ssid.startsWith("BT-");
        }
    }
}
