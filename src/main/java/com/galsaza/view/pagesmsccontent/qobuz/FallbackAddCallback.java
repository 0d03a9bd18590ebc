/*
 * Handles the add that AddTrackFallbackCallback makes after removeQueueTracks has taken the
 * already-queued copy of the chosen track out. It reaches the fragment and the track through
 * fallback.playNext.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.service.callback.ServiceCallback;

import java.util.Map;

class FallbackAddCallback implements ServiceCallback {
    final AddTrackFallbackCallback fallback;

    FallbackAddCallback(AddTrackFallbackCallback fallback) {
        super();
        this.fallback = fallback;
    }

    @Override
    public void onFailure(Throwable error) {
        // A failed re-add ends like the direct path: the loading indicator closes and the
        // add-failed toast shows.
        WAApplication.appInstance.showLoading(this.fallback.playNext.base.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.fallback.playNext.base.getActivity(), true, SkinResources.getString("qobuz_Added_failed"));
    }

    @Override
    public void onSuccess(Map data) {
        WAApplication.appInstance.showLoading(this.fallback.playNext.base.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.fallback.playNext.base.getActivity(), true, SkinResources.getString("qobuz_Next_To_Play")+" "+ this.fallback.playNext.info.title);
    }
}
