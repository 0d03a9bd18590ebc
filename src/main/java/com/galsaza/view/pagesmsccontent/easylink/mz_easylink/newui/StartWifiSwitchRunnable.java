/*
 * Posted 10 s after ApplyWifiConfigRunnable runs, this reaches the fragment through the poll task
 * and calls startWifiSwitch.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

class StartWifiSwitchRunnable implements Runnable {

    final ApplyWifiConfigRunnable applyConfig;

    StartWifiSwitchRunnable(ApplyWifiConfigRunnable rnb) {
        applyConfig = rnb;
    }

    @Override
    public void run() {
        applyConfig.task.fragment.startWifiSwitch();
    }

}
