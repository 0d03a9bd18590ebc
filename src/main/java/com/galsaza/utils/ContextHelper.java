package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.wiimusoftapsdklibrary.SoftApHelper;

import java.util.List;

/** The phone's Wi-Fi as the setup pages see it. */
public class ContextHelper {

    /** How a move of the phone onto a speaker's own hotspot ended. */
    public interface DeviceCallback {
        void onConnected(DeviceItem device);

        void onConnectFailed(DeviceItem device);

        void onConnectRejected(DeviceItem device);
    }

    private final Context context;
    private boolean switchEnabled;
    private DeviceCallback callback;

    public ContextHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Whether the phone is on the network of that name. */
    public static boolean isConnectedTo(Context context, String ssid) {
        if (ssid == null || !NetworkUtils2.isWifiConnected()) return false;
        return WAApplication.normalizeSsid(ssid).equals(WAApplication.normalizeSsid(NetworkUtils2.getWifiInfo().getSSID()));
    }

    public void enableSwitch(boolean enabled) {
        switchEnabled = enabled;
    }

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    /** The network of that name in the phone's last Wi-Fi scan, or null. */
    public ScanResult findScanResult(String ssid) {
        List<ScanResult> results = wifi().getScanResults();
        if (results == null || ssid == null) return null;
        for (ScanResult r : results) {
            if (WAApplication.normalizeSsid(ssid).equals(WAApplication.normalizeSsid(r.SSID))) return r;
        }
        return null;
    }

    /**
     * Moves the phone onto the speaker's own hotspot (its ssidName): joins the saved network, or
     * adds it from the scan, then waits up to 20 s for the phone to be on it. Refused while
     * switching is off.
     */
    public void switchTo(final DeviceItem device) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!switchEnabled || device == null) {
            if (callback != null) callback.onConnectRejected(device);
            return;
        }
        final DeviceCallback cb = callback;
        final String ssid = device.ssidName;
        WifiConfigBuilder builder = new WifiConfigBuilder(context);
        WifiConfiguration config = SoftApHelper.getConfiguration(context, ssid);
        if (config != null) {
            builder.enableNetwork(config);
        } else {
            ScanResult result = findScanResult(ssid);
            if (result != null) builder.addNetwork(builder.createConfig(ssid, "", SoftApHelper.getSecurity(result)));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + 20000;
                while (!isConnectedTo(context, ssid) && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                final boolean connected = isConnectedTo(context, ssid);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb == null) return;
                        if (connected) cb.onConnected(device);
                        else cb.onConnectFailed(device);
                    }
                });
            }
        }).start();
    }

    private WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
