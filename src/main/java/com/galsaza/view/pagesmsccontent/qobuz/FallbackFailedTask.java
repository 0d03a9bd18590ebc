package com.galsaza.view.pagesmsccontent.qobuz;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;

/**
 * Runs on the base handler when removeQueueTracks fails. It closes the loading indicator and reports the
 * add as failed.
 */
class FallbackFailedTask implements Runnable {
    final AddTrackFallbackCallback fallback;

    FallbackFailedTask(AddTrackFallbackCallback fallback) {
        super();
        this.fallback = fallback;
    }

    @Override
    public void run() {
        WAApplication.appInstance.showLoading(this.fallback.playNext.base.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.fallback.playNext.base.getActivity(), true, SkinResources.getString("qobuz_Added_failed"));
    }
}
