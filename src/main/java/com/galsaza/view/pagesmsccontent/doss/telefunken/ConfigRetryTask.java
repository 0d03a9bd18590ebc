/*
 * This is the delayed step after a failed check: it starts switch polling with the current
 * device's uuid and the access point and password that ConfigCheckTask carries.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import com.galsaza.app.WAApplication;

class ConfigRetryTask implements Runnable {
    final ConfigCheckTask parent;
    ConfigRetryTask(ConfigCheckTask task) {
        parent = task;
    }

    @Override
    public void run() {
        parent.owner.startSwitchPolling(
                WAApplication.appInstance.currentDevice.uuid,
                parent.info,
                parent.password);
    }
};
