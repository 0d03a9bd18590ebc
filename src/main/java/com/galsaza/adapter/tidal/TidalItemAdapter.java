package com.galsaza.adapter.tidal;

import android.content.Context;

import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.List;

/**
 * A list of one kind (playlists, albums or tracks) of a what's new section: a tap opens or plays
 * the entry, a track's "..." button opens its options.
 */
public class TidalItemAdapter extends TidalTracksAdapter {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public interface OnItemOptionsListener {
        void onOptionsClick(int index, List<TiDalTracksBaseItem> data);
    }

    public TidalItemAdapter(Context context) {
        super(context, -1);
    }

    /** The entries and the tab they are of (0 playlists, 1 artists, 2 albums, 3 tracks); only tracks have options. */
    public void setData(List<TiDalTracksBaseItem> data, int type) {
        setTracks(data);
        setShowMore(type == 3);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        setOnItemClickListener((ItemClickListener) listener::onItemClick);
    }

    public void setOnItemOptionsListener(final OnItemOptionsListener listener) {
        setOnItemAddListener(listener::onOptionsClick);
    }
}
