/*
 * Deezer album entries bound by EntryAdapter, which only swaps in the grid-cell layout.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.R;

/** Deezer albums as grid cells. */
public class AlbumGridAdapter extends EntryAdapter {

    public AlbumGridAdapter(Fragment host) {
    }

    @Override
    protected int getItemLayout() {
        return R.layout.deezer_entry_grid_item;
    }
}
