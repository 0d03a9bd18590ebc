package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.R;

/** Deezer playlists (or other entries with a picture) as grid cells. */
public class EntryGridAdapter extends EntryAdapter {

    public EntryGridAdapter(Fragment host) {
    }

    @Override
    protected int getItemLayout() {
        return R.layout.deezer_entry_grid_item;
    }
}
