package com.galsaza.adapter.qobuz;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** The Qobuz playlists tab (the grid's own item click opens a playlist). */
public class PlaylistListAdapter extends QobuzRowAdapter {

    public PlaylistListAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<? extends QobuzBaseItem> items) {
        rows(items);
    }
}
