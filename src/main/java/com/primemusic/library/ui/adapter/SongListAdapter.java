package com.primemusic.library.ui.adapter;

import android.content.Context;

import com.primemusic.lib.view.adapter.NodeAdapter;

/** Rows of songs: title, then the artist. */
public class SongListAdapter extends NodeAdapter {

    public SongListAdapter(Context context) {
        super(context);
    }
}
