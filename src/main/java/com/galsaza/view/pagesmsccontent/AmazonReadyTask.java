/*
 * Runnable posted by AmazonCallback.onNotLoggedIn that places the prepared
 * FragAmazonAlexaReadyInfo in the owner's R.id.vfrag container. It marks the clicked entry, shows
 * the pager and hides the footer. When the activity and container exist, it then replaces the page
 * and hides the grid.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;

class AmazonReadyTask implements Runnable {
    final AmazonCallback callback;
    final FragAmazonAlexaReadyInfo info;

    AmazonReadyTask(AmazonCallback callback, FragAmazonAlexaReadyInfo info) {

        this.callback = callback;
        this.info = info;

    }

    @Override
    public void run() {

        this.callback.owner.setSelectedIndex(this.callback.selectedIndex);
        callback.owner.hideLoading();

        FragMenuContentCT.setFooterHidden(callback.owner.getFragmentActivity(), true);
        if (callback.owner.getFragmentActivity() == null || callback.owner.getFragmentActivity().findViewById(R.id.vfrag) == null)
            return;
        FragmentNavigator.replaceFragment(callback.owner.getFragmentActivity(), R.id.vfrag, info, false);
        callback.owner.setLoadingVisible(true);
    }
}
