/*
 * Runs every 3 s on the fragment's Timer thread when no scan result was found for the router. Each
 * tick either gives up after 45 s, or pushes the phone toward the router by reconnecting a saved
 * network or adding one built from a scan result. Once the phone is on the router, the tick waits
 * for the device with the stored uuid to appear in DeviceManager and reports success.
 * ApplyWifiConfigRunnable reads this task's fields after the time limit.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.WifiConfigBuilder;
import com.galsaza.utils.ContextHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.wiimusoftapsdklibrary.SoftApHelper;

import java.util.TimerTask;

class DevicePollTask extends TimerTask {
    final FragEasyLinkNetWorkConfig fragment;
    /**
     * Wall-clock time when polling began, set by startDevicePollTimer.
     */
    final long startTime;
    final String ssid;
    final WifiConfigBuilder configManager;
    final String password;
    final String uuid;

    DevicePollTask(FragEasyLinkNetWorkConfig networkConfig, long startMillis, String devssi, WifiConfigBuilder wCMgr, String devpwd, String upnpUuid) {
        fragment = networkConfig;
        startTime = startMillis;
        ssid = devssi;
        configManager = wCMgr;
        password = devpwd;
        uuid = upnpUuid;
    }

    @Override
    public void run() {
        // 15000 * 3 is 45 s. The limit applies only while the fragment is added; if it is not, the
        // second branch also fails and the tick does nothing. The timer is cancelled before
        // posting so no further tick runs alongside the fallback.
        if (System.currentTimeMillis() - startTime > 15000 * 3 && fragment.isAdded()) {
            fragment.timer.cancel();
            fragment.handler.post(new ApplyWifiConfigRunnable(this));
        } else if (fragment.getActivity() != null && fragment.isAdded()) {
            if (!ContextHelper.isConnectedTo(WAApplication.appInstance, ssid)) {
                if (fragment.getActivity() != null && fragment.isAdded()) {
                    // A network already saved for the SSID is reconnected. With none saved, a
                    // config is built with the security type read from the scan result and then
                    // added. If the SSID is not in the scan results either, this tick does nothing
                    // and the next one tries again.
                    WifiConfiguration newWifiConfig = SoftApHelper.getConfiguration(WAApplication.appInstance, ssid);

                    if (newWifiConfig == null) {
                        ScanResult result = fragment.wifiHelper.findScanResult(ssid);
                        if (result != null) {
                            int security = SoftApHelper.getSecurity(result);
                            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink wconfig == null security: " + security);
                            WifiConfiguration config = configManager.createConfig(ssid, password, security);
                            configManager.addNetwork(config);
                        }
                    } else {
                        configManager.enableNetwork(newWifiConfig);
                    }
                }
            } else {

                // When the phone is on the router but the device is not yet discovered, nothing
                // happens and the next tick checks again.
                DeviceItem deviceItem = DeviceManager.getInstance().getDeviceByUuid(uuid);
                if (deviceItem != null) {

                WAApplication.appInstance.currentDevice = deviceItem;
                ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasySpeakerWirelesses device = " + deviceItem.ssidName);
                if (fragment.getActivity() != null && fragment.getActivity() instanceof LinkDeviceAddActivity) {
                    ((LinkDeviceAddActivity) fragment.getActivity()).setWifiPassword(password);
                    ((LinkDeviceAddActivity) fragment.getActivity()).setLinkedDevice(deviceItem);
                    // The timer is cancelled before the step switch so no later tick repeats the
                    // success.
                    if (fragment.timer != null)
                        fragment.timer.cancel();
                    LinkDeviceAddActivity.linkSuccess = true;
                    ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---setup");
                    ((LinkDeviceAddActivity) fragment.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                }
                }
            }
        }
    }
}
