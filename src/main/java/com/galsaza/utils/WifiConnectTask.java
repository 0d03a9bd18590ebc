/*
 * Runs on its own thread and first points the phone at the named network. It reuses the saved
 * configuration if there is one. Otherwise it builds one from the matching scan result's security
 * and the given password. It then polls every 2 s, for up to 45 s, until the phone is on that
 * network and the refreshed device list holds the uuid. The result is posted to the listener on
 * the main thread.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.wiimusoftapsdklibrary.SoftApHelper;

/**
 * Moves the phone onto the network a speaker has just joined (its saved configuration, or one made
 * from the scan and the password) and waits, up to 45 s, for the speaker (by uuid) to turn up there.
 */
public class WifiConnectTask extends Thread {

    public interface WifiConnectTaskListener {
        void onFailure();

        void onSuccess(DeviceItem device);
    }

    private static final long WAIT_MS = 45000;

    private final Context context;
    private final String uuid;
    private final String ssid;
    private final String password;
    private final WifiConnectTaskListener listener;
    /**
     * Both listener calls go through this main-looper handler, so listener code may touch views.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public WifiConnectTask(Context context, String uuid, String ssid, String password, WifiConnectTaskListener listener) {
        // Keeps the application context, so a task that outlives its page holds no activity.
        this.context = context.getApplicationContext();
        this.uuid = uuid;
        this.ssid = ssid;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public void run() {
        WifiConfigBuilder builder = new WifiConfigBuilder(context);
        WifiConfiguration saved = SoftApHelper.getConfiguration(context, ssid);
        if (saved != null) {
            builder.enableNetwork(saved);
        } else {
            ScanResult result = new ContextHelper(context).findScanResult(ssid);
            // With no matching scan result nothing is added, yet the loop below still waits out
            // the full 45 s unless the phone reaches the network some other way.
            if (result != null) builder.addNetwork(builder.createConfig(ssid, password, SoftApHelper.getSecurity(result)));
        }
        // Wall-clock deadline; with 2 s sleeps that is about 23 checks.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            if (ContextHelper.isConnectedTo(context, ssid)) {
                DeviceManager.getInstance().refreshDevices();
                final DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(uuid);
                if (device != null) {
                    main.post(() -> listener.onSuccess(device));
                    return;
                }
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and, like the timeout, reports failure.
                break;
            }
        }
        main.post(listener::onFailure);
    }
}
