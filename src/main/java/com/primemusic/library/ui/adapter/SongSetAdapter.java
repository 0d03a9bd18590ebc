package com.primemusic.library.ui.adapter;

import android.content.Context;

import com.primemusic.lib.view.adapter.NodeAdapter;

/** Tiles of playlists, albums and stations (the page lays them out two to a row). */
public class SongSetAdapter extends NodeAdapter {

    public SongSetAdapter(Context context) {
        super(context);
    }
}
