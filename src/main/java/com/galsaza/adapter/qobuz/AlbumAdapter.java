package com.galsaza.adapter.qobuz;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** An artist's albums, the discography and an album's similar albums: one cell per album. */
public class AlbumAdapter extends QobuzRowAdapter {

    public AlbumAdapter(Context context) {
        super(context);
    }

    public AlbumAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    public void setAlbumList(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    /** Shows at most that many rows (the artist page's previews). */
    public void setMode(int count) {
        maxCount = count;
    }
}
