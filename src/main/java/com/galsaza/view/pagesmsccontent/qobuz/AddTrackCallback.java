/*
 * Handles the single add made when the chosen track was not found in the device queue. Both
 * outcomes close the loading indicator that addToPlayNext opened and show a toast.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.service.callback.ServiceCallback;

import java.util.Map;

class AddTrackCallback implements ServiceCallback {
    final PlayNextCallback  playNext;

    AddTrackCallback(PlayNextCallback playNext) {
        super();
        this.playNext = playNext;
    }

    @Override
    public void onFailure(Throwable error) {
        WAApplication.appInstance.showLoading(this.playNext.base.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.playNext.base.getActivity(), true, SkinResources.getString("qobuz_Added_failed"));
    }

    @Override
    public void onSuccess(Map data) {
        WAApplication.appInstance.showLoading(this.playNext.base.getActivity(), false, null);
        // The success toast is the localized prefix, a space and the chosen track's title, for
        // example prefix + " " + title.
        WAApplication.appInstance.showToast(this.playNext.base.getActivity(), true, SkinResources.getString("qobuz_Next_To_Play")+" " + this.playNext.info.title);
    }
}
