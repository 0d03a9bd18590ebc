package com.galsaza.adapter.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

/** A page's track list (at most maxCount rows); the radio.net pages keep one and only redraw it. */
public class ContentListAdapter extends BaseAdapter {

    private final Context context;
    private final int maxCount;
    private final List<AlbumInfo> tracks = new ArrayList<>();
    private TracksLoadListener tracksLoadListener;
    private TrackClickListener trackClickListener;
    private final List<TiDalTracksBaseItem> tidalTracks = new ArrayList<>();
    private boolean selectMode;

    /** Told which row was tapped. */
    public interface TrackClickListener {
        void onTrackClick(int index);
    }

    public void setOnTrackClickListener(TrackClickListener listener) {
        trackClickListener = listener;
    }

    /** The Tidal tracks the list shows; a row's "..." button hands them to the TracksLoadListener. */
    public void setData(List<TiDalTracksBaseItem> data) {
        tidalTracks.clear();
        tracks.clear();
        if (data != null) {
            tidalTracks.addAll(data);
            tracks.addAll(data);
        }
    }

    /** In select mode (choosing an alarm's music) rows have no "..." button. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /** Told a row's track list once it is loaded: the row and its tracks. */
    public interface TracksLoadListener {
        void onTracksLoaded(int pos, List<TiDalTracksBaseItem> tracks);
    }

    public void setTracksLoadListener(TracksLoadListener listener) {
        tracksLoadListener = listener;
    }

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
        if (!tidalTracks.isEmpty()) {
            View.OnClickListener more = selectMode ? null : v -> {
                if (tracksLoadListener != null) tracksLoadListener.onTracksLoaded(position, tidalTracks);
            };
            View row = com.galsaza.adapter.tidal.TidalRows.row(context, convertView, tracks.get(position).title, tracks.get(position).artist, more);
            row.setOnClickListener(v -> {
                if (trackClickListener != null) trackClickListener.onTrackClick(position);
            });
            return row;
        }
        android.widget.TextView row = convertView instanceof android.widget.TextView ? (android.widget.TextView) convertView : new android.widget.TextView(context);
        row.setText(tracks.get(position).title);
        return row;
    }
}
