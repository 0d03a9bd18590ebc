/*
 * Follows the same path as the ready task but builds the logout page. It is posted when the auth
 * status reports a logout state, and the two tasks differ only in which fragment they create.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;

class AlexaLogoutTask implements Runnable {

    final AlexaAuthCallback callback;

    AlexaLogoutTask(AlexaAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        FragAmazonLogout f = new FragAmazonLogout();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
        dataInfo.frameId = R.id.vfrag;
        f.setDataInfo(dataInfo);
        callback.menu.selectIndex(callback.position);
        // A zero delay runs the refresh after this task returns, so it sees the new selected
        // position.
        callback.menu.getHandler().postDelayed(callback.menu.pagerRunnable, 0);
        callback.menu.resetPager();
        FragMenuContentCT.setMenuShowing(false);
        if (callback.menu.getFragmentActivity() != null && callback.menu.getFragmentActivity().findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment(callback.menu.getFragmentActivity(), R.id.vfrag, f, false);
            callback.menu.showSourceFrame(true);
        }
    }
}
