/*
 * Second step of toggling a vTuner favorite. It takes the favorites list fetched after
 * VTunerTokenCallback succeeds, offers to remove the station if it is listed, and adds it
 * otherwise.
 */
package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResources;
import com.galsaza.action.vtuner.TrackListCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;

import java.util.List;

class VTunerStationListCallback implements TrackListCallback {

    final VTunerTokenCallback callback;

    VTunerStationListCallback(VTunerTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Throwable error) {
        // On failure, loading is hidden, the favorite icon is set to false and a toast is shown.
        WAApplication.appInstance.showLoading(callback.fragment.getActivity(), false, null);
        callback.fragment.postFavoriteIcon(false);

        WAApplication.appInstance.showToast(callback.fragment.getActivity(),
                true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
    }

    @Override
    public void onSuccess(List<VTunerBaseItem> items) {
        boolean exist = false;

        // Only items whose ItemType is "Station" are checked. The first with a StationId equal to
        // stationId sets exist. For example, if station 42 is listed, confirmRemoveFavorite runs,
        // and if it is absent, addSongFavorite runs.
        for (int i = 0, len = items.size(); i < len; i++) {
            VTunerBaseItem baseItem = items.get(i);
            if (baseItem.ItemType.equals("Station")) {
                VTunerStationItem stationItem = (VTunerStationItem) baseItem;
                if (stationItem.StationId == callback.stationId) {
                    exist = true;
                    break;
                }
            }
        }

        if (exist == true) {
            callback.fragment.confirmRemoveFavorite(callback.itemKey, null, callback.stationId);
        } else {
            callback.fragment.addSongFavorite(callback.stationId);
        }
    }

}
