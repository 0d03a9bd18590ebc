/*
 * Runnable posted by AmazonCallback.onProfileReceived that places the prepared FragAlexaSplash in
 * the owner's R.id.vfrag container. It runs in the same order as AmazonReadyTask but also hides
 * the header before the replace. Selection, footer and header change even when the activity or
 * container is missing; only the replace and setLoadingVisible(true) are skipped.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;

class AmazonSplashTask implements Runnable {
    final AmazonCallback callback;
    final FragAlexaSplash splash;

    AmazonSplashTask(AmazonCallback callback, FragAlexaSplash fragment) {
        this.callback = callback;
        this.splash = fragment;

    }

    @Override
    public void run() {

        callback.owner.setSelectedIndex(callback.selectedIndex);
        callback.owner.hideLoading();
        FragMenuContentCT.setFooterHidden(callback.owner.getFragmentActivity(), true);
        FragMenuContentCT.setHeaderVisible(false);
        if (callback.owner.getFragmentActivity() == null || callback.owner.getFragmentActivity().findViewById(R.id.vfrag) == null)
            return;
        FragmentNavigator.replaceFragment(callback.owner.getFragmentActivity(), R.id.vfrag, splash, false);
        callback.owner.setLoadingVisible(true);
    }
}
