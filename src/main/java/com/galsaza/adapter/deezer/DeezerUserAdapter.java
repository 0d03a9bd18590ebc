package com.galsaza.adapter.deezer;

import com.galsaza.R;

/** Deezer users (followers, followings), one a row. */
public class DeezerUserAdapter extends EntryAdapter {

    public DeezerUserAdapter() {
    }

    @Override
    protected int getItemLayout() {
        return R.layout.deezer_entry_item;
    }
}
