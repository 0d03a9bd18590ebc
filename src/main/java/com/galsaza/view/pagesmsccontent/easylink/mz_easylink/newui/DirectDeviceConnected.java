/*
 * Runs on the main thread one second after WifiSwitchTask finds the phone on the target network
 * and the device by uuid, and decides the next setup step. It hands the switch password and the
 * device to the host activity, stops the switch timer, then branches on the device's voice support
 * and on whether it still lacks a custom name.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.MessageObservable;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

class DirectDeviceConnected implements Runnable {
  final WifiSwitchTask task;
  final DeviceItem item;

  DirectDeviceConnected(WifiSwitchTask task, DeviceItem item) {
    this.task = task;
    this.item = item;
  }

  @Override
  public void run() {

    AppLogger.log("EZLINK",
        "FragEasyLinkNewConnectNetwork direct FragEasySpeakerWirelesses device = " + item.ssidName);
    WAApplication.appInstance.showLoading(task.network.getActivity(), false, null);
    // Everything below, including cancelling the switch timer, happens only when the host is a
    // LinkDeviceAddActivity; until the timer is cancelled, WifiSwitchTask posts this runnable
    // again on each tick while the phone stays connected.
    if (task.network.getActivity() != null && task.network.getActivity() instanceof LinkDeviceAddActivity) {

      ((LinkDeviceAddActivity) task.network.getActivity()).setWifiPassword(task.password);
      ((LinkDeviceAddActivity) task.network.getActivity()).setLinkedDevice(item);

      task.timer.cancel();
      DeviceItem tDevice = WAApplication.appInstance.currentDevice;

      if (tDevice.devStatus.isSupportAmazonAlexa()) {
        // A name equal to the SSID name, or blank, counts as not yet set; request code 1 routes
        // the alias screen's result to onActivityResult.
        if (tDevice.ssidName.equals(tDevice.Name) || tDevice.Name.trim().length() == 0) {
          Intent intent = new Intent(task.network.getActivity(), AliasSettingActivity.class);
          intent.putExtra("fromWPS", "fromWPS");
          task.network.startActivityForResult(intent, 1);
        } else {
          task.network.startAmazonLogin(tDevice);
        }
      } else {

        if (AppConfig.duerosEnabled && !TextUtils.isEmpty(tDevice.devStatus.dueros_ver)) {

          task.network.requestAlexaLogin(tDevice);
        } else {
          if (tDevice.ssidName.equals(tDevice.Name) || tDevice.Name.trim().length() == 0) {
            Intent intent = new Intent(task.network.getActivity(), AliasSettingActivity.class);
            task.network.startActivity(intent);
            task.network.getActivity().finish();
          } else {
            MessageObservable.getInstance().notifyMessage(null);
            task.network.getActivity().finish();
          }
        }
      }
    }
  }
}
