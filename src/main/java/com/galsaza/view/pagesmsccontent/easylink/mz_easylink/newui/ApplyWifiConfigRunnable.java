/*
 * Posted to the main handler once DevicePollTask passes 45 s. It makes a last attempt to put the
 * phone on the router, then 10 s later falls back to reconnecting the phone to the speaker.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.wiimusoftapsdklibrary.SoftApHelper;

import config.AppConfig;

class ApplyWifiConfigRunnable implements Runnable {
    final DevicePollTask task;

    ApplyWifiConfigRunnable(DevicePollTask pollTask) {
        task = pollTask;
    }

    @Override
    public void run() {
        // Without automatic switching, the user is sent to the manual LINK_DEVICES_SETTING step
        // instead.
        if (AppConfig.autoSwitchWifi) {
            WifiConfiguration config = SoftApHelper.getConfiguration(WAApplication.appInstance, task.ssid);
            if (config != null) {
                // An existing saved network is enabled; otherwise one is added from the scan
                // result, if the SSID is found there.
                task.configManager.enableNetwork(config);
            } else {
                ScanResult scanResult = task.fragment.wifiHelper.findScanResult(task.ssid);
                if (scanResult != null) {
                    int security = SoftApHelper.getSecurity(scanResult);
                    WifiConfiguration config1 = task.configManager.createConfig(task.ssid, task.password, security);
                    task.configManager.addNetwork(config1);
                }
            }
            task.fragment.handler.postDelayed(new StartWifiSwitchRunnable(this), 10000);
        } else {
            ((LinkDeviceAddActivity) task.fragment.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
        }
    }
}
