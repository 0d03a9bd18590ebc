package com.zentalia.lpmsspotifyui.view

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.musicsdk.config.MusicConfig
import com.galsaza.R
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.view.ConfirmDialog

/**
 * Suppressed because the only constructor takes a listener and a fragment, so the view cannot be
 * built from XML.
 */
@SuppressLint("ViewConstructor")
class SpotifyCreatePlaylistView(listener: PlaylistListener?,fragment:Fragment?)   : RelativeLayout(MusicConfig.context) {
    val listener:PlaylistListener? = listener
    val fragment : Fragment? = fragment
    var dlg : ConfirmDialog? = null
    init {
        val view = inflate(MusicConfig.context, R.layout.view_spotify_create_new_playlist, this)

        // The icon is a square one seventh of the screen width, for example 1080 px gives 154 px.
        val icon_w = MusicConfig.resources.displayMetrics.widthPixels / 7


        val icon =  view?.findViewById(R.id.spotify_create_new_playlist_icon) as ImageView?
        icon?.layoutParams = LinearLayout.LayoutParams(icon_w, icon_w)


        view.setOnClickListener {
            addPlaylistDlg();
        }
    }


    private fun addPlaylistDlg() {
        // Each click builds a new dialog, and dlg keeps the latest one. The owner comes from the
        // fragment's activity.
        dlg = ConfirmDialog(
            fragment?.activity, R.style.CustomDialog,
            MusicConfig.getString(R.string.spotify_Give_your_playlist_a_name),
            MusicConfig.getString(R.string.spotify_Confirm),
            MusicConfig.getString(R.string.spotify_Cancel)
        )

        this.dlg?.let { nonNullDlg ->
            nonNullDlg.setDialogCancelable(false)
            // The callback gets the dialog to dismiss it, and this view to reach its listener and
            // fragment.
            nonNullDlg.setListener(PlaylistNameCallback(nonNullDlg, this))
            nonNullDlg.show()
        }
    }

    interface PlaylistListener {
        fun onPlaylistCreated(itemBean: SpotifyPlayItem)

        fun onFailed(e: Exception?)
    }
}
