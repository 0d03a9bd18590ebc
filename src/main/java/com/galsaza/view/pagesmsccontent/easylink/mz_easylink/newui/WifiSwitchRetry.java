/*
 * Runs 10 s after WifiConfigApplier: hides its wait dialog, then restarts the switch to the
 * current device through startWifiSwitch.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.app.WAApplication;

class WifiSwitchRetry implements Runnable {
  final WifiConfigApplier applier;

  WifiSwitchRetry(WifiConfigApplier applier) {
    this.applier = applier;
  }

  @Override
  public void run() {
    WAApplication.appInstance.showLoading(applier.task.network.getActivity(), false, null);
    applier.task.network.startWifiSwitch();
  }
}
