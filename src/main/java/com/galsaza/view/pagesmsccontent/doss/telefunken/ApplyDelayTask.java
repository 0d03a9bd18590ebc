/*
 * Runs after WifiApplyTask's ten-second delay: it hides the loading indicator and has the fragment
 * switch the phone back to the device.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import com.galsaza.app.WAApplication;

class ApplyDelayTask implements Runnable {
    final WifiApplyTask parent;
    ApplyDelayTask(WifiApplyTask task) {
        parent = task;
    }
    @Override
    public void run() {
        WAApplication.appInstance.showLoading(
                parent.parent.owner.getActivity(), false, null);
        parent.parent.owner.switchToDevice();
    }
}
