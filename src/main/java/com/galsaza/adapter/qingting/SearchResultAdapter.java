/*
 * Holds AlbumDetail search hits in the base class's items list and draws them with its row layout.
 * A whole-row click is then added, which passes the position and the current list to
 * itemClickListener. setItems stores the caller's list, turning null into an empty list, and
 * triggers no refresh.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.model.model.album.AlbumDetail;

import java.util.ArrayList;
import java.util.List;

/** Search results: 0 all, 1 stations, 2 albums, 3 programmes. A row tap goes to the item listener. */
public class SearchResultAdapter extends QingTingBaseAdapter<AlbumDetail> {
    private int listType;
    private OnItemClickListener itemClickListener;
    private ActionListener actionListener;

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumDetail> stations);
    }

    /** What the rows' own buttons do; the search page sets none of its own. */
    public interface ActionListener {
    }

    public SearchResultAdapter(Context context) {
        super(context);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setItems(List<AlbumDetail> list) {
        // Replaces the base class's shared list, so base-class drawing and long presses see the
        // new items at the next redraw.
        items = list == null ? new ArrayList<AlbumDetail>() : list;
    }

    public List<AlbumDetail> getItems() {
        return items;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = super.getView(position, view, parent);
        // Set after super.getView, so the base class's long press and action button stay in place;
        // the handler is rebound each bind for the current position.
        row.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(position, items);
        });
        return row;
    }
}
