package com.galsaza.adapter.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/** A page's track list (at most maxCount rows); the radio.net pages keep one and only redraw it. */
public class ContentListAdapter extends BaseAdapter {

    private final Context context;
    private final int maxCount;
    private final List<AlbumInfo> tracks = new ArrayList<>();

    public ContentListAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        return Math.min(maxCount, tracks.size());
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        android.widget.TextView row = convertView instanceof android.widget.TextView ? (android.widget.TextView) convertView : new android.widget.TextView(context);
        row.setText(tracks.get(position).title);
        return row;
    }
}
