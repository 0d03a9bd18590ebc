package com.galsaza.utils;

import android.content.Context;

import com.galsaza.app.WAApplication;

/** The phone's Wi-Fi as the setup pages see it. */
public class ContextHelper {

    private final Context context;

    public ContextHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Whether the phone is on the network of that name. */
    public static boolean isConnectedTo(Context context, String ssid) {
        if (ssid == null || !NetworkUtils2.isWifiConnected()) return false;
        return WAApplication.normalizeSsid(ssid).equals(WAApplication.normalizeSsid(NetworkUtils2.getWifiInfo().getSSID()));
    }
}
