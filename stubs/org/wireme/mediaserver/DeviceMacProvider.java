/*
 * Replacement for the vendor media-server SDK's DeviceMacProvider (not served by any registry):
 * the phone's Wi-Fi MAC address, or Android's placeholder when the system hides it.
 */
package org.wireme.mediaserver;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceMacProvider {
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) break;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }
}
