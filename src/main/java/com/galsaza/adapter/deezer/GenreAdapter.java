/*
 * Deezer genre entries bound by EntryAdapter, using the grid-cell layout.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.R;

/** Deezer genres as grid cells. */
public class GenreAdapter extends EntryAdapter {

    public GenreAdapter(Fragment host) {
    }

    @Override
    protected int getItemLayout() {
        return R.layout.deezer_entry_grid_item;
    }
}
