/*
 * Reads the phone's DHCP info from WifiManager and turns its own address, netmask and gateway into
 * dotted text. Each getter returns null when no WifiManager is available.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;

/** The phone's Wi-Fi address, subnet mask and router address, as dotted text. */
public class WifiIPUtil {

    private static DhcpInfo dhcp(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getDhcpInfo();
    }

    /**
     * DhcpInfo holds the first octet in the lowest byte, so bytes are read low to high; e.g.
     * 0x0101A8C0 gives 192.168.1.1.
     */
    private static String dotted(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    public static String getLocalIP(Context context) {
        DhcpInfo d = dhcp(context);
        return d == null ? null : dotted(d.ipAddress);
    }

    public static String getSubnetMask() {
        // Takes no context and reads through the application instance instead.
        DhcpInfo d = dhcp(WAApplication.appInstance);
        return d == null ? null : dotted(d.netmask);
    }

    /** The router (DHCP gateway) address. */
    public static String makeDHCPIP(Context context) {
        DhcpInfo d = dhcp(context);
        return d == null ? null : dotted(d.gateway);
    }
}
