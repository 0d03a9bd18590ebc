/*
 * Builds the pop-up menu for one row of a list and runs the chosen action. show reads the list
 * header to decide whether the list is the favourites (its path contains "/favorites/") and
 * whether it is one of the account's own playlists, then offers two or three options and
 * dispatches the tap. Play goes back through the callback. The favourite toggle and the playlist
 * removal go to the TidalApi singleton, whose results show a toast and, for removals, reload the
 * list through callback.refreshList. The class holds no state; everything it needs is passed in.
 */
package com.zentalia.lpmstidalui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.callback.ResultCallback;
import com.musicsdk.tidalui.listener.TidalItemCallback;
import com.zalsabex.SkinResources;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row's menu: play it, or add it to / remove it from the account's favourites (My Music);
 * a list of favourites offers the removal, one of the account's own playlists taking the track out.
 */
public class TidalItemMenu {

    /**
     * host supplies the activity for the dialog and the toasts, and index is the row's position,
     * which only the playlist removal uses. callback is read before the dialog opens whenever
     * header is one of the account's playlists, so it must be non-null then.
     */
    public static void show(final Fragment host, final TidalHeader header, final TidalPlayItem item, final int index,
                            final TidalItemCallback callback) {
        // Without an attached activity there is nothing to build the dialog on, so the tap is
        // ignored.
        if (host == null || host.getActivity() == null) return;
        // The favourites list is told apart only by its header path. A null header or null path
        // counts as not favourites, so the second option then offers adding.
        final boolean inFavorites = header != null && header.getPath() != null && header.getPath().contains("/favorites/");
        // a track of one of the account's own playlists can also be taken out of it
        final boolean inOwnPlaylist = header != null && header.isMyPlaylists() && !TextUtils.isEmpty(callback.getCurrentUuid())
                && item.itemType != 1 && item.itemType != 2 && item.itemType != 3;
        // Option order matters: onClick branches on the tapped index, with 0 for play, 1 for the
        // favourite toggle and 2 for delete.
        String[] options = {SkinResources.getString("tidal_Play"),
                SkinResources.getString(inFavorites ? "tidal_Remove_from_My_Music" : "tidal_Add_to_My_Music"),
                SkinResources.getString("tidal_Delete")};
        // Dropping the third entry puts the removal out of reach unless inOwnPlaylist holds, so
        // the else branch below runs only for an own playlist with a current uuid.
        if (!inOwnPlaylist) options = Arrays.copyOf(options, 2);
        new AlertDialog.Builder(host.getActivity()).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Playback gets a one-item list carrying the row's header, so the queue holds
                    // only the tapped item.
                    LPPlayMusicList list = new LPPlayMusicList();
                    list.setHeader(header);
                    List<LPPlayItem> items = new ArrayList<>();
                    items.add(item);
                    list.setList(items);
                    callback.playList(list, item);
                } else if (which == 1) {
                    // inFavorites doubles as the remove flag: inside the favourites list the
                    // toggle removes, and elsewhere it adds.
                    favorite(host, item, inFavorites, callback);
                } else {
                    removeFromPlaylist(host, callback.getCurrentUuid(), index, callback);
                }
            }
        }).show();
    }

    /**
     * Removes the entry at index from the playlist named by uuid. On success the list is reloaded,
     * so the rows and their indexes match the playlist again.
     */
    private static void removeFromPlaylist(final Fragment host, String uuid, int index, final TidalItemCallback callback) {
        TidalApi.getInstance().removePlaylistItem(uuid, index, new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                WAApplication.appInstance.showToast(host.getActivity(), true, SkinResources.getString("tidal_Delete_success"));
                callback.refreshList();
            }

            @Override
            public void onError(Exception e) {
                WAApplication.appInstance.showToast(host.getActivity(), true, SkinResources.getString("tidal_Delete_fail"));
            }
        });
    }

    /**
     * Maps itemType to the favourites category and id: 1 is a playlist by uuid, 2 an album, 3 an
     * artist, and anything else a track. For example, itemType 2 with a null album id falls
     * through to the track id, still under "albums".
     */
    private static void favorite(final Fragment host, TidalPlayItem item, final boolean remove, final TidalItemCallback callback) {
        String category = item.itemType == 1 ? "playlists" : item.itemType == 2 ? "albums" : item.itemType == 3 ? "artists" : "tracks";
        String id = item.itemType == 1 ? item.uuid : item.itemType == 2 && item.getAlbumId() != null ? item.getAlbumId()
                : item.itemType == 3 && item.getArtistId() != null ? item.getArtistId() : item.getTrackId();
        ResultCallback done = new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                WAApplication.appInstance.showToast(host.getActivity(), true,
                        SkinResources.getString(remove ? "tidal_Delete_success" : "tidal_Added_successfully"));
                // Only a removal reloads, since the removed row has to leave the list; an add
                // leaves the current list as it is.
                if (remove) callback.refreshList();
            }

            @Override
            public void onError(Exception e) {
                WAApplication.appInstance.showToast(host.getActivity(), true,
                        SkinResources.getString(remove ? "tidal_Delete_fail" : "tidal_Added_failed"));
            }
        };
        if (remove) {
            TidalApi.getInstance().removeFavorite(category, id, done);
        } else {
            TidalApi.getInstance().addFavorite(category, id, done);
        }
    }
}
