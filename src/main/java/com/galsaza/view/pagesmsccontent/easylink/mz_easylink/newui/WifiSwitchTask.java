/*
 * Timer task, scheduled by scheduleWifiSwitch every 3 s after a 3 s delay, that moves the phone
 * onto the network named by ssid and waits for the device with the given uuid. Each tick either
 * gives up after 45 s, reports a found device to the main thread, or nudges the Wi-Fi settings
 * again. DirectDeviceConnected and WifiConfigApplier read the timer, password and builder back
 * from this task.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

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

class WifiSwitchTask extends TimerTask {
  final FragEasyLinkNewConnectNetwork network;

  final long startTime;
  final Timer timer;
  final String ssid;
  final WifiConfigBuilder builder;
  final String password;
  final String uuid;

  WifiSwitchTask(FragEasyLinkNewConnectNetwork network,
      long startTime, Timer timer, String ssid, WifiConfigBuilder builder, String password, String uuid) {
    this.network = network;
    this.startTime = startTime;
    this.timer = timer;
    this.ssid = ssid;
    this.builder = builder;
    this.password = password;
    this.uuid = uuid;
  }

  @Override
  public void run() {
    // Measured from startTime, so with ticks at 3, 6, 9 s and so on, about the fifteenth or
    // sixteenth tick is the last before the limit passes.
    if (System.currentTimeMillis() - startTime > 45000) {

      timer.cancel();
      WAApplication.appInstance.showLoading(network.getActivity(), false, null);
      WAApplication.appInstance.showToast(network.getActivity(), true,
          SkinResources.getString("wifi_switch_forbidden"));

      network.uiHandler.post(new WifiConfigApplier(this));
      return;
    }

    if (ContextHelper.isConnectedTo(WAApplication.appInstance, ssid)) {

      DeviceManager mgr = DeviceManager.getInstance();
      DeviceItem device = mgr.getDeviceByUuid(uuid);

      // Ticks go on until DirectDeviceConnected cancels the timer; a device not yet known to
      // DeviceManager just waits for the next tick.
      if (device != null) {
        WAApplication.appInstance.currentDevice = device;
        network.uiHandler.postDelayed(new DirectDeviceConnected(this, device), 1000);
      }
    } else {

      WifiConfiguration wconfig = SoftApHelper.getConfiguration(WAApplication.appInstance, ssid);
      if (wconfig == null) {

        // With no saved configuration, one is built only if the SSID shows up in a scan; otherwise
        // this tick does nothing and the next one tries again.
        ScanResult scanResult = network.wifiSwitcher.findScanResult(ssid);
        if (scanResult != null) {
          int security = SoftApHelper.getSecurity(scanResult);
          AppLogger.log("EZLINK","FragEasyLinkNewConnectNetwork direct wconfig == null security: " + security );
          wconfig = builder.createConfig(ssid, password,
              security);

          builder.addNetwork(wconfig);
        }
      } else {

        builder.enableNetwork(wconfig);
      }
    }
  }
}
