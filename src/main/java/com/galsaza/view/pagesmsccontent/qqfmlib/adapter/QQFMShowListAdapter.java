package com.galsaza.view.pagesmsccontent.qqfmlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/** The playable shows of an album; a tap goes to the listener with the position and the shows. */
public class QQFMShowListAdapter extends QQFMListAdapter<AlbumInfo> {
    private OnItemClickListener listener;
    private boolean refreshing;

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumInfo> list);
    }

    public QQFMShowListAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<AlbumInfo> list) {
        items = list == null ? new ArrayList<AlbumInfo>() : new ArrayList<>(list);
    }

    public List<AlbumInfo> getAlbumInfos() {
        return items;
    }

    /** Whether the list is being pulled to refresh. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    protected String nameOf(AlbumInfo item) {
        return item.title;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = super.getView(position, view, parent);
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position, items);
        });
        return row;
    }
}
