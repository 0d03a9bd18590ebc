/*
 * Fallback after switch polling timed out. When AppConfig.reconnectOnSwitchFailure is set, it
 * makes one more attempt to join the router's network, either by enabling a saved configuration or
 * by adding one built from the scan result. It then shows a wait message, and ten seconds later
 * ApplyDelayTask switches the phone back to the device. Otherwise the host activity returns to the
 * device-settings step.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.wiimusoftapsdklibrary.SoftApHelper;

import config.AppConfig;

class WifiApplyTask implements Runnable {
    final SwitchPollTask parent;
    WifiApplyTask(SwitchPollTask task) {
        parent = task;
    }

    @Override
    public void run() {
        if (AppConfig.reconnectOnSwitchFailure) {
            WifiConfiguration newconfig = SoftApHelper.getConfiguration(
                    WAApplication.appInstance, parent.ssid);
            // Same choice as in SwitchPollTask: an existing configuration is enabled, and a new
            // one is added only when none exists and the scan finds the SSID.
            if (newconfig != null) {
                parent.builder.enableNetwork(newconfig);
            } else {
                ScanResult result = parent.owner.wifiHelper.findScanResult(parent.ssid);
                if (result != null) {
                    int security = SoftApHelper.getSecurity(result);
                    newconfig = parent.builder.createConfig(
                            parent.ssid, parent.password, security);
                    parent.builder.addNetwork(newconfig);
                }
            }
            String message = SkinResources.getString("adddevice_Please_wait");
            WAApplication.appInstance.showLoading(
                    parent.owner.getActivity(), true, message);
            parent.owner.uiHandler.postDelayed(
                    new ApplyDelayTask(this), 10000);
        } else {
            ((LinkDeviceAddActivity)parent.owner.getActivity()).showStep(
                    LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
        }
    }
}
