/*
 * Runs on the menu fragment's handler when the Alexa check reports no login, and opens a
 * FragAmazonAlexaReadyInfo page for the current device in the vfrag container.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;

class AlexaSplashRunnable implements Runnable {
    final AlexaLoginListener listener;

    AlexaSplashRunnable(AlexaLoginListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        DataInfo info = new DataInfo();
        info.deviceItem = WAApplication.appInstance.currentDevice;
        // frameId names the container that the replace below puts the new page into.
        info.frameId = R.id.vfrag;
        frag.setDataInfo(info);
        this.listener.fragment.selectIndex(this.listener.position);
        // The pager runnable is queued behind this task rather than run at once, so resetPager
        // runs before it fires.
        this.listener.fragment.getHandler().postDelayed(this.listener.fragment.pagerRunnable, 0L);
        this.listener.fragment.resetPager();
        FragMenuContentCT.setFooterHidden(this.listener.fragment.getFragmentActivity(), true);
        FragMenuContentCT.setHeaderVisible(false);
        // If the activity is detached, the page is built but never shown.
        if (this.listener.fragment.getFragmentActivity() != null && this.listener.fragment.getFragmentActivity().findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment(this.listener.fragment.getFragmentActivity(), R.id.vfrag, frag, false);
            this.listener.fragment.showSourceFrame(true);
        }
    }
}
