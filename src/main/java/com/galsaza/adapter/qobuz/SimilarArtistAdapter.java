package com.galsaza.adapter.qobuz;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** An artist's similar artists. */
public class SimilarArtistAdapter extends QobuzRowAdapter {

    public SimilarArtistAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    /** Shows at most that many rows (the artist page's previews). */
    public void setMode(int count) {
        maxCount = count;
    }
}
