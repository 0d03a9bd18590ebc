/*
 * Runnable that restarts the fragment's Wi-Fi switch by going through the poll task's fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

class RefreshRunnable implements Runnable {

    final WifiConfigRunnable runnable;

    RefreshRunnable(WifiConfigRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.task.outer.startWifiSwitch();
    }
}
