/*
 * Backs a grid of Tidal entries, each tile a TidalRows row with the entry's title and a subtitle
 * from TidalRows.subtitle. getCount caps the tiles at maxCount unless maxCount is negative. Each
 * tile's tap passes its position to the listener unless the refreshing flag is set. setData,
 * setOnTrackClickListener and setRefreshing change state that the next getView and the next tap
 * read.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A Tidal grid of albums, playlists or artists (type names which): a tap on a tile opens it
 * (OnTrackClickListener). maxCount -1 shows every tile.
 */
public class TidalGridAdapter extends BaseAdapter {

    public interface OnTrackClickListener {
        void onTrackClick(int position);
    }

    private final Context context;
    private final String type;
    private final int maxCount;
    private List<TiDalTracksBaseItem> items = new ArrayList<>();
    private OnTrackClickListener trackClickListener;
    private boolean refreshing;

    public TidalGridAdapter(Context context, String type, int maxCount) {
        this.context = context;
        this.type = type;
        this.maxCount = maxCount;
    }

    public void setData(List<TiDalTracksBaseItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public List<TiDalTracksBaseItem> getData() {
        return items;
    }

    public void setOnTrackClickListener(OnTrackClickListener listener) {
        trackClickListener = listener;
    }

    /** While the page refreshes the grid, taps on tiles are ignored. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public int getCount() {
        // A negative maxCount shows every entry; otherwise the smaller of the two counts, e.g.
        // maxCount 6 gives 6 tiles for 10 entries and 4 tiles for 4, and maxCount 0 shows none.
        return maxCount < 0 ? items.size() : Math.min(maxCount, items.size());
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
        // Positions come from getCount, so they stay below both maxCount and the list size.
        TiDalTracksBaseItem item = items.get(position);
        View tile = TidalRows.row(context, convertView, item.title, TidalRows.subtitle(item), null);
        // The listener and the flag are read when the tap happens, not when the tile is built, so
        // a listener set or a refresh begun later still applies to tiles already on screen.
        tile.setOnClickListener(v -> {
            if (trackClickListener != null && !refreshing) trackClickListener.onTrackClick(position);
        });
        return tile;
    }
}
