/*
 * Handles the playlist-name dialog. On confirm it closes the dialog and drops an empty name.
 * Otherwise it shows the loader in the view's fragment activity and asks SpotifyApiManager to
 * create the playlist. The JSON reply becomes a playlist item for the view's listener; errors and
 * unusable replies go to onFailed.
 */
package com.zentalia.lpmsspotifyui.view

import android.text.TextUtils
import com.musicsdk.config.MusicConfig
import com.musicsdk.common.util.JsonConverter
import com.lpms.spotify.SpotifyApiManager
import com.lpms.spotify.callback.SpotifyRequestCallback
import com.galsaza.R
import com.musicsdk.widget.SearchCancelHelper
import com.zentalia.lpmsspotify.bean.ItemBean
import com.zentalia.view.ConfirmDialog

class PlaylistNameCallback(private val dialog: ConfirmDialog, private val playlistView: SpotifyCreatePlaylistView) : ConfirmDialog.InputListener {

    override fun onNameEntered(name: String?) {
        dialog.dismiss()

        // The dialog is already dismissed, so a null or empty name ends the flow with no request
        // and no listener call.
        if (TextUtils.isEmpty(name)) {
            return
        }

        SearchCancelHelper.setLoading(playlistView.fragment?.activity, true, 10000, MusicConfig.getString(R.string.spotify_Please_wait))
        SpotifyApiManager.createPlaylist(name, object : SpotifyRequestCallback {
            override fun onError(e: Exception?) {
                e?.printStackTrace()
                SearchCancelHelper.setLoading(playlistView.fragment?.activity, false, 10000, "")
                playlistView.listener?.onFailed(e)
            }

            override fun onSuccess(response: String?) {
                SearchCancelHelper.setLoading(playlistView.fragment?.activity, false, 10000, "")
                // If parsing or createPlayItem returns null, the let is skipped and onError(null)
                // runs. The listener then gets onFailed with a null exception. The return leaves
                // onSuccess after a successful hand-off.
                JsonConverter.fromJson(response, ItemBean::class.java)?.createPlayItem()?.let {
                    playlistView.listener?.onPlaylistCreated(it)
                    return
                }
                onError(null)
            }
        })
    }


    override fun onCancel() {
        dialog.dismiss()
    }

}
