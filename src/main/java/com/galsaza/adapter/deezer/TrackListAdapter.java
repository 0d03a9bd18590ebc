package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.R;

/** The tracks of a Deezer album, playlist or chart, one a row. */
public class TrackListAdapter extends EntryAdapter {

    public TrackListAdapter(Fragment host) {
    }

    @Override
    protected int getItemLayout() {
        return R.layout.deezer_entry_item;
    }
}
