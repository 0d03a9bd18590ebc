/*
 * Runs on the menu fragment's handler when the Alexa check reports an existing login, and shows a
 * FragAmazonLogout page for the current device.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;

class AlexaLogoutRunnable implements Runnable {
    final AlexaLoginListener listener;

    AlexaLogoutRunnable(AlexaLoginListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        FragAmazonLogout frag = new FragAmazonLogout();
        DataInfo info = new DataInfo();
        info.deviceItem = WAApplication.appInstance.currentDevice;
        info.frameId = R.id.vfrag;
        frag.setDataInfo(info);
        // Selects the listener's menu entry and resets the pager before the swap, then hides the
        // footer and header so the page has the screen.
        this.listener.fragment.selectIndex(this.listener.position);
        this.listener.fragment.getHandler().postDelayed(this.listener.fragment.pagerRunnable, 0L);
        this.listener.fragment.resetPager();
        FragMenuContentCT.setFooterHidden(this.listener.fragment.getFragmentActivity(), true);
        FragMenuContentCT.setHeaderVisible(false);
        // Without an attached activity that holds the vfrag container, nothing is replaced and the
        // source frame is left as it was.
        if (this.listener.fragment.getFragmentActivity() != null && this.listener.fragment.getFragmentActivity().findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment(this.listener.fragment.getFragmentActivity(), R.id.vfrag, frag, false);
            this.listener.fragment.showSourceFrame(true);
        }
    }
}
