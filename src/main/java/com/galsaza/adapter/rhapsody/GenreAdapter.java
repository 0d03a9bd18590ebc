/*
 * Shows the given Napster genres through RhapsodyRowAdapter's row; the list passed in becomes the
 * adapter's data.
 */
package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.Genre;

import java.util.List;

/** Napster genres in a grid. */
public class GenreAdapter extends RhapsodyRowAdapter<Genre> {
    public GenreAdapter(Fragment fragment, List<Genre> genres) {
        super(fragment);
        setData(genres);
    }
}
