/*
 * Runs on the fragment's handler once polling has timed out. With device-AP reconnection enabled,
 * it tries once more to join the target SSID and then schedules a restart of the Wi-Fi switch.
 * Otherwise it sends the setup activity to the device settings step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.wiimusoftapsdklibrary.SoftApHelper;

import config.AppConfig;

class WifiConfigRunnable implements Runnable {

    final WifiPollTask task;

    WifiConfigRunnable(WifiPollTask  task) {
        this.task = task ;
    }

    @Override
    public void run() {
        if (AppConfig.reconnectDeviceAp) {
            WifiConfiguration wconfig = SoftApHelper.getConfiguration(WAApplication.appInstance, task.ssid);
            // A saved configuration is enabled directly. Only when none exists is one built from a
            // scan result, using the scanned security type and the task's password.
            if (wconfig != null) {
                task.builder.enableNetwork(wconfig);
            } else {
                ScanResult scanResult = task.outer.wifiHelper.findScanResult(task.ssid);
                if (scanResult != null) {
                    int security = SoftApHelper.getSecurity(scanResult);
                    WifiConfiguration conf = task.builder.createConfig(task .ssid, task .password, security);
                    task.builder.addNetwork(conf);
                }
            }
            // The restart is scheduled 10000 ms (10 s) later, whether or not a network was found.
            task.outer.handler.postDelayed(new RefreshRunnable(this), 10000);
        } else {
            ((LinkDeviceAddActivity) task.outer.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
        }
    }
}
