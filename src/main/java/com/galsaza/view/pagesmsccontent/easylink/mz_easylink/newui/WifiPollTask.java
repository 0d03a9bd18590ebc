/*
 * Timer task that checks, on each run, whether the phone has joined the speaker's SSID. Once it
 * has and the device manager knows the device, it gives the password and device to the setup
 * activity, sets the shared success flag and shows the direct-link success step. Until then, each
 * run enables a saved configuration for the SSID, or adds one built from a scan result. After 45
 * seconds it cancels the fragment's timer and hands a final attempt to WifiConfigRunnable.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.ContextHelper;
import com.galsaza.utils.WifiConfigBuilder;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.wiimusoftapsdklibrary.SoftApHelper;

import java.util.TimerTask;

class WifiPollTask extends TimerTask {

    final FragEasyLinkNetWorkConfig outer;
    /**
     * Wall-clock milliseconds at which polling began; every run measures the timeout from this
     * value.
     */
    final long startTime;
    final String ssid;
    final WifiConfigBuilder builder;
    final String password;
    final String uuid;
    WifiPollTask(FragEasyLinkNetWorkConfig fragment, long startTime, String ssid, WifiConfigBuilder builder, String password, String uuid)  {
        this.outer = fragment;
        this.startTime = startTime; this.ssid = ssid;
        this.builder = builder;
        this.password = password;
        this.uuid = uuid;
    }


    @Override
    public void run() {
        // Example: with startTime 1000, a run at 46001 gives 45001 > 45000 and stops polling. The
        // timeout applies only while the fragment is added; when it is not, the branches below
        // also do nothing.
        if (System.currentTimeMillis() - this.startTime > 45000 && outer.isAdded()) {
            // 45秒超时
            outer.timer.cancel();
            // The final attempt is posted to the fragment's handler instead of running on this
            // timer thread.
            outer.handler.post(new WifiConfigRunnable(this));
            return;
        }

            if (outer.getActivity() != null && outer.isAdded() && ContextHelper.isConnectedTo(WAApplication.appInstance, ssid)) {
                DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(uuid);
                // If the device is not yet registered, this run ends here and the next run checks
                // again.
                if (device != null) {
                    WAApplication.appInstance.currentDevice = device;
                    AppLogger.log("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasySpeakerWirelesses device = " + device.ssidName);
                    if (outer.getActivity() == null || !(outer.getActivity() instanceof LinkDeviceAddActivity))
                        return;
                    ((LinkDeviceAddActivity) outer.getActivity()).setWifiPassword(password);
                    ((LinkDeviceAddActivity) outer.getActivity()).setLinkedDevice(device);

                    // The timer is stopped before the step changes, so later runs cannot repeat
                    // the success path.
                    if(outer.timer != null){
                        outer.timer.cancel();
                    }
                    LinkDeviceAddActivity.linkSuccess = true;
                    AppLogger.log("DIRECT-LINK","FragEasyLinkNetWorkConfig ezlink setupIsFailed ---setup");

                    ((LinkDeviceAddActivity) outer.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);


                    return;
                }

            } else if (outer.getActivity() != null && outer.isAdded()) {
                // Not yet connected: prefer enabling an existing saved configuration. If none
                // exists and the SSID appears in the scan results, a new configuration is created
                // with the scanned security type.
                WifiConfiguration wconfig = SoftApHelper.getConfiguration(WAApplication.appInstance, ssid);
                if (wconfig == null) {
                    ScanResult scanResult = outer.wifiHelper.findScanResult(ssid);
                    if (scanResult != null) {
                        int security = SoftApHelper.getSecurity(scanResult);
                        AppLogger.log("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink wconfig == null security: " + security);
                        WifiConfiguration conf = builder.createConfig(ssid, password, security);
                        builder.addNetwork(conf);
                    }
                } else {
                    builder.enableNetwork(wconfig);
                }
            }

    }
}
