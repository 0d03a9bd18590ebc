/*
 * Shows one tab's Tidal search results from the list given to setData, which it keeps itself. Row
 * taps and "..." taps go to two listeners, each given the position and that whole list. tabType
 * and selectMode decide, for each row as it is drawn, whether the row gets a "..." handler.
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
 * Tidal search results of one tab (tabType 0 playlists, 1 tracks, 2 albums, 3 artists): a tap
 * opens or plays the entry, the "..." button (tracks only, not in select mode) opens its options.
 */
public class SearchAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, List<TiDalTracksBaseItem> list);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List<TiDalTracksBaseItem> list);
    }

    private final Context context;
    private List<TiDalTracksBaseItem> data = new ArrayList<>();
    private int tabType;
    private boolean selectMode;
    private OnItemClickListener itemClickListener;
    private OnMoreClickListener moreClickListener;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TiDalTracksBaseItem> data) {
        // A null list becomes an empty one, so getCount returns 0.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public List<TiDalTracksBaseItem> getData() {
        return data;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TiDalTracksBaseItem item = data.get(position);
        // Only tabType 1 outside select mode gets a handler; any other tab, or select mode, passes
        // null. Example: tabType 2 gives null, while tabType 1 with selectMode false gives the
        // handler.
        View.OnClickListener more = tabType != 1 || selectMode ? null : v -> {
            if (moreClickListener != null) moreClickListener.onMoreClick(position, data);
        };
        View row = TidalRows.row(context, convertView, item.title, TidalRows.subtitle(item), more);
        row.setOnClickListener(v -> {
            // Both handlers capture the position when the row is drawn, so a recycled row reports
            // its new position.
            if (itemClickListener != null) itemClickListener.onItemClick(position, data);
        });
        return row;
    }
}
