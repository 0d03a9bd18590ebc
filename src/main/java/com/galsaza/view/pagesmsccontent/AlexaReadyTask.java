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
        callback.menu.selectIndex(callback.position);
        callback.menu.getHandler().postDelayed(callback.menu.pagerRunnable, 0);
        callback.menu.resetPager();
        FragMenuContentCT.setMenuShowing(false);
        // The replace and the visibility change happen only when both the content view and its
        // vfrag frame exist; otherwise the new page is discarded.
        if (callback.menu.getFragmentActivity() != null && callback.menu.getFragmentActivity().findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment(callback.menu.getFragmentActivity(), R.id.vfrag, f, false);
            callback.menu.showSourceFrame(true);
        }
    }
}
