/*
 * Runs on the main thread after WifiSwitchTask gives up at 45 s. With the config API flag on, it
 * makes one more attempt to join the target network, enabling a saved configuration or adding one
 * built from the scan result's security, then hands off to WifiSwitchRetry 10 s later; with the
 * flag off it sends the activity to the device-settings step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.wiimusoftapsdklibrary.SoftApHelper;

import config.AppConfig;

class WifiConfigApplier implements Runnable {
  final WifiSwitchTask task;

  WifiConfigApplier(WifiSwitchTask task){
    this.task = task;
  }

  @Override
  public void run() {
    if (AppConfig.useWifiConfigApi) {

      WifiConfiguration wconfig = SoftApHelper.getConfiguration(WAApplication.appInstance, task.ssid);
      if (wconfig != null) {
        task.builder.enableNetwork(wconfig);
      } else {
        ScanResult scanResult = task.network.wifiSwitcher.findScanResult(task.ssid);
        // With no saved config and no scan hit nothing is added, but the 10 s retry still runs.
        if (scanResult != null) {
          int security = SoftApHelper.getSecurity(scanResult);
          wconfig = task.builder.createConfig(task.ssid, task.password, security);

          task.builder.addNetwork(wconfig);
        }
      }
      WAApplication.appInstance.showLoading(task.network.getActivity(), true, SkinResources.getString("adddevice_Please_wait"));
      task.network.uiHandler.postDelayed(new WifiSwitchRetry(this), 10000);
    } else {
      ((LinkDeviceAddActivity) task.network.getActivity())
          .showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }
  }
}
