/*
 * Keeps a process-wide connected flag fed by a connectivity broadcast receiver: start registers
 * the receiver once on the application context from AppSettings, and isConnected reads the flag
 * from any thread.
 */
package com.jaltalor.platform.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltalor.platform.config.AppSettings;
import com.jaltalor.platform.utils.Logger;

/** Follows the connectivity of the device while the SDK runs on a large screen. */
public class NetworkMonitor {
    /**
     * Starts true, so callers see connected until the first broadcast says otherwise; volatile
     * because the receiver writes it on the main thread while other threads read it.
     */
    private static volatile boolean connected = true;
    private static BroadcastReceiver receiver;

    public static synchronized void start() {
        // A second call, or a call before AppSettings has a context, does nothing.
        if (receiver != null || AppSettings.getContext() == null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                // No active network, or one not yet connected, counts as disconnected.
                connected = info != null && info.isConnected();
                Logger.debug("NetworkMonitor", "connected =", connected);
            }
        };
        AppSettings.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isConnected() {
        return connected;
    }
}
