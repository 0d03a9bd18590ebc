/*
 * Builds the option dialog behind an entry's more button from the visibility flags in
 * ItemMenuOptions; only options whose flag is View.VISIBLE are added, in the order like, remove,
 * add to playlist, share. Like and remove both go through save, which calls
 * SpotifyApiManager.setSaved and on success asks the listener to refresh the page. Add to playlist
 * fetches the account's playlists, turns them into rows through SpotifyRequestResult, and shows a
 * second dialog on the UI thread. Picking a playlist sends the entry's URIs to it, and a failure
 * shows a short toast through showError.
 */
package com.zentalia.lpmsspotifyui.view;

import android.content.Intent;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galsaza.view.dialog.OptionDialog;
import com.lpms.spotify.SpotifyApiManager;
import com.lpms.spotify.callback.SpotifyRequestCallback;
import com.media.spotifyui.options.ItemMenuOptions;
import com.musicsdk.common.util.JsonConverter;
import com.sdk.spotify.listener.SpotifyItemListener;
import com.zalsabex.SkinResources;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An entry's more menu: the entries the options show: share its link, add it to the library
 * (like) or take it out (remove), add its tracks to one of the account's playlists. A change to
 * the library makes the page reload.
 */
public class SpotifyMoreMenu {

    public static void show(final Fragment host, final SpotifyPlayItem item, ItemMenuOptions options, final SpotifyItemListener listener) {
        // Nothing is shown when the fragment is detached, because both dialogs need its activity.
        if (host == null || host.getActivity() == null) return;
        OptionDialog dialog = new OptionDialog(host.getActivity());
        dialog.initView();
        dialog.setShowTitle(true);
        dialog.setTitleText(item.getTrackName());
        dialog.setShowCancel(true);
        dialog.setCancelText(SkinResources.getString("Cancel"));
        if (options.showLike == View.VISIBLE) {
            dialog.addOption(SkinResources.getString("Like"), Color.BLACK, which -> save(item, true, listener));
        }
        if (options.showRemove == View.VISIBLE) {
            dialog.addOption(SkinResources.getString("Remove"), Color.BLACK, which -> save(item, false, listener));
        }
        if (options.showAddToPlaylist == View.VISIBLE) {
            dialog.addOption(SkinResources.getString("Add to playlist"), Color.BLACK, which -> pickPlaylist(host, item));
        }
        if (options.showShare == View.VISIBLE) {
            dialog.addOption(SkinResources.getString("Share"), Color.BLACK, which -> {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                // The shared text is the entry's name and its URI joined by a space; the chooser's
                // title is the name.
                send.putExtra(Intent.EXTRA_TEXT, item.getTrackName() + " " + item.getUri());
                host.startActivity(Intent.createChooser(send, item.getTrackName()));
            });
        }
        dialog.showDialog();
    }

    /**
     * Errors are dropped, so a failed save leaves the page unchanged; with a null listener a
     * successful save refreshes nothing.
     */
    private static void save(SpotifyPlayItem item, boolean saved, final SpotifyItemListener listener) {
        SpotifyApiManager.setSaved(item, saved, new SpotifyRequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (listener != null) listener.onRefresh();
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /** The account's playlists to choose from; the entry's tracks (or the entry itself) go into the chosen one. */
    private static void pickPlaylist(final Fragment host, final SpotifyPlayItem item) {
        // A failed decode or a detached fragment ends the flow with no message, while a failed
        // request shows the toast.
        SpotifyApiManager.requestPath("me/playlists", new SpotifyRequestCallback() {
            @Override
            public void onSuccess(String response) {
                SpotifyRequestResult result = JsonConverter.fromJson(response, SpotifyRequestResult.class);
                if (result == null || host.getActivity() == null) return;
                // item is passed only as the list's parent, to fill the header; the rows
                // themselves are the account's playlists.
                final LPPlayMusicList mine = result.getLPPlayMusicList(item);
                // The dialog must be built on the UI thread, and this callback may arrive on
                // another one.
                host.getActivity().runOnUiThread(() -> {
                    OptionDialog picker = new OptionDialog(host.getActivity());
                    picker.initView();
                    picker.setShowCancel(true);
                    picker.setCancelText(SkinResources.getString("Cancel"));
                    for (LPPlayItem playlist : mine.getList()) {
                        final String id = playlist.getTrackId();
                        picker.addOption(playlist.getTrackName(), Color.BLACK, which -> {
                            // A prepared AddToPlaylistTracksBean takes precedence; otherwise the
                            // entry's own URI is sent as a one-element list.
                            List<String> uris = item.getAddToPlaylistItems() != null ? item.getAddToPlaylistItems().getUris()
                                    : new ArrayList<>(Collections.singletonList(item.getUri()));
                            SpotifyApiManager.addTracksToPlaylist(id, uris, new SpotifyRequestCallback() {
                                // A successful add gives no feedback; only a failure shows the
                                // toast.
                                @Override
                                public void onSuccess(String r) {
                                }

                                @Override
                                public void onError(Exception e) {
                                    showError(host);
                                }
                            });
                        });
                    }
                    picker.showDialog();
                });
            }

            @Override
            public void onError(Exception e) {
                showError(host);
            }
        });
    }

    private static void showError(final Fragment host) {
        // The activity is read once and the toast is posted to its UI thread; a detached fragment
        // gets no message.
        final Activity activity = host.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> Toast.makeText(activity, SkinResources.getString("Failed"), Toast.LENGTH_SHORT).show());
    }
}
