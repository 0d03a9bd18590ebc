/*
 * Handles the result of a favorite-add request for PlayControlFragment. A failure ends the flow
 * with a message. A success fetches the favorites list and passes it to
 * PlayControlFavoriteStationCheckCallback, which reads this object's fields.
 */
package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResources;
import com.galsaza.action.vtuner.RequestCallback;
import com.galsaza.action.vtuner.RequestHelper;
import com.galsaza.action.vtuner.VTunerUrlConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.vtuner.VTunerTokerItem;

class PlayControlFavoriteAddCallback implements RequestCallback {

    final PlayControlFragment fragment;
    final long stationId;
    final String uuid;

    PlayControlFavoriteAddCallback(PlayControlFragment playControlFragment, long stationId, String uuid) {
        this.fragment = playControlFragment;
        this.stationId = stationId;
        this.uuid = uuid;
    }

    @Override
    public void onFailure(Throwable th) {
        // Hides the loading indicator and stops progress updates before showing the cannot-add
        // message.
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        this.fragment.setProgressUpdateEnabled(false);
        WAApplication.appInstance.showToast(this.fragment.getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
    }

    @Override
    public void onSuccess() {
        // Appends the vTuner_initialize value as the mac parameter. This object is passed along so
        // the check callback can reach fragment, stationId and uuid.
        RequestHelper.requestList(VTunerUrlConfig.getFavoritesUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), new PlayControlFavoriteStationCheckCallback(this));
    }
}
