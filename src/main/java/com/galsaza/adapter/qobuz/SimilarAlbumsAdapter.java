/*
 * Shows an album's similar albums in QobuzRowAdapter rows, with no click handling of its own.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** An album page's similar albums (the first few). */
public class SimilarAlbumsAdapter extends QobuzRowAdapter {

    public SimilarAlbumsAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setAlbums(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    public void setMaxCount(int count) {
        // getCount caps the rows: 10 albums with a count of 4 show 4, and a negative count shows
        // all.
        maxCount = count;
    }
}
