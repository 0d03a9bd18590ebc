package com.musicsdk.tidalui.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.musicsdk.config.MusicConfig;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.callback.ResultCallback;
import com.musicsdk.widget.SearchCancelHelper;

/**
 * The My Music pages' saved choices (sort order per list, which playlists show: 1 the account's
 * own, the default, 0 its favourites), and adding entries to a playlist.
 */
public class TidalUiHelper {
    private static SharedPreferences prefs() {
        return MusicConfig.context.getSharedPreferences("tidal_ui", Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 1);
    }

    /** A list's sort order; the service's own order when none was chosen. */
    public static String getString(String key) {
        return prefs().getString(key, "DATE");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Adds the tracks (ids, comma separated) to the playlist, then closes the page that picked it. */
    public static void addItemsToPlaylist(final Fragment host, String uuid, String itemIds, boolean navigationEnabled) {
        TidalApi.getInstance().addPlaylistItems(uuid, itemIds, new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                done(host, "tidal_Added_successfully");
            }

            @Override
            public void onError(Exception e) {
                done(host, "tidal_Added_failed");
            }
        });
    }

    private static void done(final Fragment host, final String message) {
        SearchCancelHelper.runOnUiThread(() -> {
            SearchCancelHelper.setLoading(host.getActivity(), false, 0, "");
            WAApplication.appInstance.showToast(host.getActivity(), true, com.zalsabex.SkinResources.getString(message));
            FragmentNavigator.goBack(host);
        });
    }
}
