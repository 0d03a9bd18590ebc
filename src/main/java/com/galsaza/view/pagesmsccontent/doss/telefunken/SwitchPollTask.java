/*
 * Runs on the fragment's switch timer every 3 seconds to bring the phone onto the router the
 * device was told to join, then find the device there again. While the phone is not on the target
 * SSID, it enables a saved configuration for it. If there is none and the network shows in the
 * scan results, it adds a new configuration built from the password and the detected security.
 * Once connected, it looks the device up by uuid and posts DeviceFoundTask. After 45 seconds it
 * cancels the timer, reports failure and hands over to WifiApplyTask.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.zalsabex.SkinResources;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.ContextHelper;
import com.galsaza.utils.WifiConfigBuilder;
import com.wiimusoftapsdklibrary.SoftApHelper;

import java.util.Timer;
import java.util.TimerTask;

class SwitchPollTask extends TimerTask {
    final FragEasyLinkConnectNetwork_Telefunken owner;
    final long startTime;
    /**
     * The Timer that runs this task; cancelling it here or in DeviceFoundTask ends the polling.
     */
    final Timer timer;
    final String ssid;
    final WifiConfigBuilder builder;
    final String password;
    final String uuid;
    SwitchPollTask(
            final FragEasyLinkConnectNetwork_Telefunken fragment,
            final long start,
            final Timer t,
            final String ssidValue,
            final WifiConfigBuilder configBuilder,
            final String passwordValue,
            final String uuidValue) {
        owner = fragment;
        startTime = start;
        timer = t;
        ssid = ssidValue;
        builder = configBuilder;
        password = passwordValue;
        uuid = uuidValue;
    }

    @Override
    public void run() {
        // Wait 45 seconds total
        if (System.currentTimeMillis() - startTime > 45 * 1000) {
            // Timer.cancel stops the whole timer, so no later run of this task happens.
            this.timer.cancel();
            WAApplication.appInstance.showLoading(owner.getActivity(), false, null);
            WAApplication.appInstance.showToast(
                    owner.getActivity(),
                    true,
                    SkinResources.getString("Can not Switch to the device"));
            // The fallback goes through uiHandler because it may change the activity's step.
            owner.uiHandler.post(new WifiApplyTask(this));
        } else {
            boolean hasWifi = ContextHelper.isConnectedTo(
                    WAApplication.appInstance,
                    ssid);
            if (!hasWifi) {
                // Not current wifi network, try to manage network
                WifiConfiguration wconfig = SoftApHelper.getConfiguration(
                        WAApplication.appInstance, ssid);
                // With no saved configuration and no scan result for the SSID, nothing happens on
                // this tick and the next run tries again.
                if (wconfig == null) {
                    ScanResult result = owner.wifiHelper.findScanResult(ssid);
                    if (result != null) {
                        int security = SoftApHelper.getSecurity(result);
                        AppLogger.info("EZLINK", "wconfig == null security: " + security);
                        WifiConfiguration newconfig = builder.createConfig(ssid, password, security);
                        builder.addNetwork(newconfig);
                    }
                } else {
                    builder.enableNetwork(wconfig);
                }
            } else {
                // Connected to the target wifi, see if the device is available.
                DeviceItem dev = DeviceManager.getInstance().getDeviceByUuid(uuid);
                // Until the device is listed, polling continues. A found device replaces the
                // shared current device at once, and DeviceFoundTask runs one second later on
                // uiHandler to stop the timer.
                if (dev != null) {
                    WAApplication.appInstance.currentDevice = dev;
                    owner.uiHandler.postDelayed(new DeviceFoundTask(this, dev), 1000);
                }
            }
        }
    }
}
