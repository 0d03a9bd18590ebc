/*
 * Scans the favorites list fetched after PlayControlFavoriteAddCallback succeeds for a Station
 * item with the stored StationId. The result decides which of two PlayControlFragment methods is
 * called.
 */
package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResources;
import com.galsaza.action.vtuner.TrackListCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;

import java.util.List;

class PlayControlFavoriteStationCheckCallback implements TrackListCallback {

    final PlayControlFavoriteAddCallback addCallback;

    PlayControlFavoriteStationCheckCallback(PlayControlFavoriteAddCallback add) {
        this.addCallback = add;
    }

    @Override
    public void onFailure(Throwable th) {
        // Repeats the add callback's failure steps, so a failed list fetch is reported exactly
        // like a failed add.
        WAApplication.appInstance.showLoading(this.addCallback.fragment.getActivity(), false, null);
        this.addCallback.fragment.setProgressUpdateEnabled(false);
        WAApplication.appInstance.showToast(this.addCallback.fragment.getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
    }

    @Override
    public void onSuccess(List<VTunerBaseItem> list) {
        boolean found = false;
        int size = list.size();
        // Look for the station among the returned items
        for (int i = 0; !found && i < size; i++) {
            VTunerBaseItem vTunerBaseItem = list.get(i);
            // Because && short-circuits, the cast happens only for Station items. The loop
            // condition ends the scan at the first match. For example, with items [Station 7,
            // Station 42] and stationId 42, i=0 gives false and i=1 gives true.
            found = vTunerBaseItem.ItemType.equals("Station") && ((VTunerStationItem) vTunerBaseItem).StationId == this.addCallback.stationId;
        }
        // No match, including an empty list, falls through to addToFavorites. A match dispatches
        // with the stored uuid and a null middle argument.
        if (found) {
            this.addCallback.fragment.dispatchFavoriteAction(this.addCallback.uuid, null, this.addCallback.stationId);
        } else {
            this.addCallback.fragment.addToFavorites(this.addCallback.stationId);
        }
    }
}
