/*
 * Binds the queue's AlbumInfo entries to the platform two-line list row and marks the entry at
 * selectedIndex in bold. A page sets the data and the playing index, which getTrackPosition can
 * find from a play URI, and then redraws; a tap passes the position and the whole list to the
 * listener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/** The rows of a speaker's current play queue: title and artist, the playing one in bold; a tap plays that row. */
public class CurrentQueueAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumInfo> listData);
    }

    private final Context context;
    private List<AlbumInfo> data = new ArrayList<>();
    private int selectedIndex = -1;
    private OnItemClickListener listener;

    public CurrentQueueAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AlbumInfo> data) {
        // Null becomes empty; no redraw is requested, so setData and setSelectedIndex both need a
        // later notifyDataSetChanged.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public List<AlbumInfo> getData() {
        return data;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The row whose track plays from this URI, -1 when none. */
    public int getTrackPosition(String uri) {
        for (int i = 0; i < data.size(); i++) {
            // A null URI matches nothing, giving -1; with duplicate URIs the first row wins, e.g.
            // a track queued at rows 2 and 5 gives 2.
            if (uri != null && uri.equals(data.get(i).playUri)) return i;
        }
        return -1;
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
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        AlbumInfo item = data.get(position);
        TextView title = row.findViewById(android.R.id.text1);
        title.setText(item.title);
        // Both typefaces are set explicitly so a recycled row that was bold before goes back to
        // normal; the default -1 matches no row.
        title.setTypeface(null, position == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.artist);
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position, data);
        });
        return row;
    }
}
