package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/** The phone's own network: Wi-Fi, mobile data and its hotspot, as Android reports them. */
public class NetworkUtils2 {

    private static WifiManager wifiManager() {
        return (WifiManager) WAApplication.appInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) WAApplication.appInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkCapabilities activeCapabilities() {
        ConnectivityManager cm = connectivity();
        return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    /** The Wi-Fi the phone is joined to (its SSID in quotes, as Android gives it). */
    public static WifiInfo getWifiInfo() {
        return wifiManager().getConnectionInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkCapabilities caps = activeCapabilities();
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifiConnected() {
        NetworkCapabilities caps = activeCapabilities();
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isWifiDisconnected() {
        return !isWifiConnected();
    }

    public static boolean isMobileConnected() {
        NetworkCapabilities caps = activeCapabilities();
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /** Whether the user has mobile data switched on. */
    public static boolean isMobileDataEnabled() {
        return Settings.Global.getInt(WAApplication.appInstance.getContentResolver(), "mobile_data", 0) == 1;
    }

    public static void logMobileNetworkStatus() {
        AppLogger.log("NETWORK", "mobile connected: " + isMobileConnected() + ", mobile data enabled: " + isMobileDataEnabled()
                + ", wifi connected: " + isWifiConnected());
    }

    public static boolean isAndroidOOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** The signal strength in dBm as a share of 0..100: -100 dBm and below is 0, -50 dBm and above 100. */
    public static int rssiToPercent(int rssi) {
        return Math.max(0, Math.min(100, 2 * (rssi + 100)));
    }

    /** The SSID as the speaker takes it: its UTF-8 bytes in hex. */
    public static String encodeSsid(String ssid) {
        if (ssid == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : ssid.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    /** An access point without a real BSSID (none, or all zeros) is left out of the lists. */
    public static boolean isFilteredBssid(String bssid) {
        return bssid == null || bssid.trim().isEmpty() || bssid.equals("00:00:00:00:00:00");
    }

    /** Whether the phone can share its connection as a hotspot. */
    public static boolean isHotspotSupported() {
        return hotspotMethod() != null;
    }

    /** Whether the phone's own hotspot is on. */
    public static boolean isHotspotEnabled() {
        Method m = hotspotMethod();
        if (m == null) return false;
        try {
            return (Boolean) m.invoke(wifiManager());
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static Method hotspotMethod() {
        try {
            return WifiManager.class.getMethod("isWifiApEnabled");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
