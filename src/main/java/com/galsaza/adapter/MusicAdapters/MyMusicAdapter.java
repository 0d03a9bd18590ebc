package com.galsaza.adapter.MusicAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.adapter.tidal.TidalRows;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tidal My Music's list or grid of one tab (0 playlists, 1 albums, 2 artists, 3 tracks): a track's
 * "..." button (not in local mode, choosing an alarm's music) opens its options through the
 * listener with the tab's entries; the page handles taps on the rows.
 */
public class MyMusicAdapter extends BaseAdapter {

    public interface MyMusicAdapterListener {
        void onItemClick(int position, List<TiDalTracksBaseItem> items);
    }

    private final Context context;
    private List<TiDalTracksBaseItem> items = new ArrayList<>();
    private int tab;
    private boolean localMode;
    private MyMusicAdapterListener listener;

    public MyMusicAdapter(Context context) {
        this.context = context;
    }

    public void setTabItems(int tab, List<TiDalTracksBaseItem> items) {
        this.tab = tab;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public void setListener(MyMusicAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TiDalTracksBaseItem item = items.get(position);
        View.OnClickListener more = tab != 3 || localMode ? null : v -> {
            if (listener != null) listener.onItemClick(position, items);
        };
        return TidalRows.row(context, convertView, item.title, TidalRows.subtitle(item), more);
    }
}
