/*
 * Fills the shared QingTingBaseAdapter row layout with an album's or station's items; the base
 * class builds each row, and this class supplies the subtitle, turns the per-row action on and
 * connects two listeners. Both listeners get the row position together with the item list as it
 * stands at tap time, so the page can look up the tapped item itself.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.model.model.StationItem;

import java.util.ArrayList;
import java.util.List;

/** Programs or tracks of a QingTing album or station: a row tap and its play button go to their listeners. */
public class TrackListAdapter extends QingTingBaseAdapter<StationItem> {
    private String coverUrl;
    private String albumName;
    private OnItemClickListener itemClickListener;
    private OnItemActionListener itemActionListener;

    public interface OnItemClickListener {
        void onItemClick(int position, List<StationItem> data);
    }

    public interface OnItemActionListener {
        void onItemAction(int position, List<StationItem> data);
    }

    public TrackListAdapter(Context context) {
        super(context);
    }

    public void setCoverUrl(String url) {
        coverUrl = url;
    }

    public void setAlbumName(String name) {
        albumName = name;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    public List<StationItem> getData() {
        return items;
    }

    public void setData(List<StationItem> data) {
        // Keeps the caller's list itself, not a copy, and turns null into an empty list so counts
        // and lookups never meet null.
        items = data == null ? new ArrayList<StationItem>() : data;
    }

    @Override
    protected String subtitleOf(StationItem item) {
        // A set album name takes over every row's subtitle; with albumName null each row falls
        // back to its own artist.
        return albumName == null ? item.artist : albumName;
    }

    @Override
    protected boolean hasAction() {
        return true;
    }

    @Override
    protected boolean onAction(int position) {
        // The listener gets the items field as it is when the action fires, so a list swapped in
        // by setData is what it receives.
        if (itemActionListener != null) itemActionListener.onItemAction(position, items);
        return true;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = super.getView(position, view, parent);
        // The listener is set again on each call, so a recycled row reports the position it now
        // shows, not the one it was first built for.
        row.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(position, items);
        });
        return row;
    }
}
