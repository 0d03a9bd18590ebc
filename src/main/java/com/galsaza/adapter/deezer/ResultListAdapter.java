package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.R;

/** Search results of one kind (tracks, albums, artists or playlists), one a row. */
public class ResultListAdapter extends EntryAdapter {

    public ResultListAdapter(Fragment host) {
    }

    @Override
    protected int getItemLayout() {
        return R.layout.deezer_entry_item;
    }
}
