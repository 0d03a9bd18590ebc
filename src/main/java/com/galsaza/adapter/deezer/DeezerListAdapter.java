package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.R;

/** Deezer mixes (or a user's flow), one a row. */
public class DeezerListAdapter extends EntryAdapter {

    public DeezerListAdapter(Fragment host) {
    }

    @Override
    protected int getItemLayout() {
        return R.layout.deezer_entry_item;
    }
}
