/*
 * Shows a fixed list of PlaylistItem objects in the shared item_album_info row, name over song
 * count with the cover hidden. The list passed to the constructor is kept as the field and is the
 * same one handed to the listener, so deletions or renames made through it show after the caller
 * notifies the adapter.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.PlaylistItem;

import config.ThemeColors;

import java.util.List;

/**
 * My Playlists while edited: each playlist's row renames it when tapped and has a delete button
 * (the row's more button).
 */
public class BaseListAdapter extends BaseAdapter {

    public interface OnItemActionListener {
        void onDelete(int position, List<PlaylistItem> items);

        void onRename(int position, List<PlaylistItem> items);
    }

    private final Context context;
    private final List<PlaylistItem> items;
    private OnItemActionListener listener;

    public BaseListAdapter(Context context, List<PlaylistItem> items, ListView listView) {
        this.context = context;
        this.items = items;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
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
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_album_info, parent, false);
        }
        PlaylistItem item = items.get(position);
        TextView name = row.findViewById(R.id.vsong_name);
        TextView count = row.findViewById(R.id.vsinger_name);
        View delete = row.findViewById(R.id.vmore);
        // The cover is hidden on every bind because playlist rows never show one, including rows
        // recycled from elsewhere.
        row.findViewById(R.id.vcover).setVisibility(View.GONE);
        name.setText(item.name);
        name.setTextColor(ThemeColors.titleColor);
        // String.valueOf is needed because passing the int straight to setText would be read as a
        // string resource id.
        count.setText(String.valueOf(item.songCount));
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(v -> {
            if (listener != null) listener.onDelete(position, items);
        });
        // Rename is bound to the name text rather than the whole row, so a tap elsewhere in the
        // row reaches neither callback.
        name.setOnClickListener(v -> {
            if (listener != null) listener.onRename(position, items);
        });
        return row;
    }
}
