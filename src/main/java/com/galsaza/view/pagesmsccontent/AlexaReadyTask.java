/*
 * Shows the Alexa ready-info page for the current device in the vfrag frame. It fills the page's
 * data with the device and frame id, selects the menu entry and queues a menu refresh. It then
 * resets the menu state, turns sliding off and replaces the frame's page.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;

class AlexaReadyTask implements Runnable {

    final AlexaAuthCallback callback;

    AlexaReadyTask(AlexaAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        FragAmazonAlexaReadyInfo f = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
        dataInfo.frameId = R.id.vfrag;
        f.setDataInfo(dataInfo);
        callback.menu.setSelectedPosition(callback.position);
        callback.menu.getHandler().postDelayed(callback.menu.refreshRunnable, 0);
        callback.menu.resetMenuState();
        FragMenuContentCT.setSlideEnabled(false);
        // The replace and the visibility change happen only when both the content view and its
        // vfrag frame exist; otherwise the new page is discarded.
        if (callback.menu.getContentView() != null && callback.menu.getContentView().findViewById(R.id.vfrag) != null) {
            PageNavigator.replaceFragment(callback.menu.getContentView(), R.id.vfrag, f, false, false);
            callback.menu.setContentVisible(true);
        }
    }
}
