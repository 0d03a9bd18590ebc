/*
 * Receives the favorites list fetched after FavoriteAddCallback succeeds and scans it for an item
 * of type Station whose StationId equals the stored id. The result picks which
 * NewPlayControlFragment method runs next.
 */
package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResources;
import com.galsaza.action.vtuner.TrackListCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;

import java.util.List;

class FavoriteStationCheckCallback implements TrackListCallback {
    final FavoriteAddCallback addCallback;

    FavoriteStationCheckCallback(FavoriteAddCallback favoriteAddCallback) {
        this.addCallback = favoriteAddCallback;
    }

    @Override
    public void onFailure(Throwable th) {
        // Either request failing ends in the same cleanup and cannot-add message.
        WAApplication.appInstance.showLoading(this.addCallback.fragment.getActivity(), false, null);
        this.addCallback.fragment.setProgressUpdateEnabled(false);
        WAApplication.appInstance.showToast(this.addCallback.fragment.getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
    }

    @Override
    public void onSuccess(List<VTunerBaseItem> list) {
        int index = 0;
        int size = list.size();
        boolean found = false;
        // Look for the station among the returned items
        while (!found && index < size) {
            VTunerBaseItem vTunerBaseItem = list.get(index);
            index += 1;
            // The type test runs first, so the cast happens only for Station items, and the loop
            // stops at the first match. For example, items [Folder, Station 42] with stationId 42
            // give false, then true, and the loop ends with index 2.
            found = vTunerBaseItem.ItemType.equals("Station") && ((VTunerStationItem) vTunerBaseItem).StationId == this.addCallback.stationId;
        }
        // An empty list or no match leaves found false, so addFavoriteById runs. A match calls
        // dispatchFavoriteAction with the stored uuid and a null middle argument.
        if (found) {
            this.addCallback.fragment.dispatchFavoriteAction(this.addCallback.uuid, null, this.addCallback.stationId);
        } else {
            this.addCallback.fragment.addFavoriteById(this.addCallback.stationId);
        }
    }
}
