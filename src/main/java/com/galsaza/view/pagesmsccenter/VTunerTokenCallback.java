/*
 * First step of toggling a station favorite for LPRPlayControlFragment. On success it requests the
 * vTuner favorites list with a VTunerStationListCallback, which reads the fragment, stationId and
 * itemKey from this object.
 */
package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResources;
import com.galsaza.action.vtuner.RequestCallback;
import com.galsaza.action.vtuner.RequestHelper;
import com.galsaza.action.vtuner.VTunerUrlConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.vtuner.VTunerTokerItem;

class VTunerTokenCallback implements RequestCallback {

    final LPRPlayControlFragment fragment;
    final long stationId;
    final String itemKey;

    VTunerTokenCallback(LPRPlayControlFragment fragment, long stationId, String itemKey) {
        this.fragment = fragment;
        this.stationId = stationId;
        this.itemKey = itemKey;
    }

    @Override
    public void onFailure(Throwable error) {
        // A failure here is handled the same way as a failed favorites-list request.
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        fragment.postFavoriteIcon(false);

        WAApplication.appInstance.showToast(fragment.getActivity(),
                true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
    }

    @Override
    public void onSuccess() {
        // The mac query parameter is the value returned by VTunerTokerItem's vTuner_initialize().
        String url = VTunerUrlConfig.getFavoritesUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize();
        RequestHelper.requestList(url, new VTunerStationListCallback(this));
    }

}
