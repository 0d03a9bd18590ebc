/*
 * Flattens a list of station categories into one list view, with each category's name as a header
 * row followed by its stations. Header rows are drawn here as plain text views. Station rows are
 * handed to one inner BaseAlbumAdapter, which is reloaded on every station draw with only the
 * current category's stations plus this adapter's alarm mode and listeners. Because of that
 * reload, setAlarmMode and the listener setters take effect at the next draw without any refresh.
 */
package com.galsaza.adapter.iheartradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.model.newiheartradio.model.StationCategory;
import com.galsaza.model.newiheartradio.model.StationItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * A "Perfect For" activity's stations under their category names. A station's row reports its
 * position within its category and the category's stations to the listeners.
 */
public class IHeartRadioStationAdapter extends BaseAdapter {

    private final Fragment fragment;
    /**
     * Mixed rows: a String is a category header and anything else is a StationItem; the type of
     * each entry decides both its view type and how it is drawn.
     */
    private final List<Object> rows = new ArrayList<>();
    private boolean alarmMode;
    private BaseAlbumAdapter.OnItemClickListener2<StationItem> onItemClickListener;
    private BaseAlbumAdapter.ItemClickListener<StationItem> itemClickListener;
    /**
     * One drawer is shared by every station row; its data is replaced on each station getView, so
     * it only ever holds the category drawn last.
     */
    private final BaseAlbumAdapter<StationItem> rowDrawer;

    public IHeartRadioStationAdapter(Fragment fragment) {
        this.fragment = fragment;
        rowDrawer = new BaseAlbumAdapter<StationItem>(fragment.getActivity()) {
            @Override
            protected String title(StationItem item) {
                return item.name;
            }

            @Override
            protected String subtitle(StationItem item) {
                return item.description;
            }

            @Override
            protected String image(StationItem item) {
                return item.imageUrl;
            }
        };
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    /**
     * Rebuilds rows from scratch, so a null list leaves the adapter empty. A category whose
     * stations are null still gets its header row. Example: categories A[s1, s2] and B[s3] give
     * the rows A, s1, s2, B, s3.
     */
    public void setData(List<StationCategory> categories) {
        rows.clear();
        if (categories != null) {
            for (StationCategory category : categories) {
                rows.add(category.name);
                if (category.stations != null) rows.addAll(category.stations);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BaseAlbumAdapter.OnItemClickListener2<StationItem> listener) {
        onItemClickListener = listener;
    }

    public void setItemClickListener(BaseAlbumAdapter.ItemClickListener<StationItem> listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle header text views only for headers and station views
        // only for stations.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof String) {
            // A recycled view is reused only if it is a TextView; otherwise a new one is built
            // from the parent's context.
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            header.setText((String) row);
            header.setTextColor(ThemeColors.textColorPrimary);
            return header;
        }
        // the category's stations: from the header above this row to the next header
        int start = position;
        while (start > 0 && !(rows.get(start - 1) instanceof String)) start--;
        // Walks forward to the last station before the next header or the end of rows.
        int end = position;
        while (end + 1 < rows.size() && !(rows.get(end + 1) instanceof String)) end++;
        List<StationItem> stations = new ArrayList<>();
        for (int i = start; i <= end; i++) stations.add((StationItem) rows.get(i));
        // All four setters run before getView, so the drawer draws with the adapter's current
        // state.
        rowDrawer.setData(stations);
        rowDrawer.setAlarmMode(alarmMode);
        rowDrawer.setItemClickListener(itemClickListener);
        rowDrawer.setOnItemClickListener(onItemClickListener);
        // position - start is the station's index within its category. With rows A, s1, s2, B, s3
        // and position 2, start walks back to 1 and end stays 2, so the drawer gets [s1, s2] and
        // draws index 1.
        return rowDrawer.getView(position - start, convertView, parent);
    }
}
