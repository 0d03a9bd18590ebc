/*
 * Shows FolderItem playlists in the shared album-row layout of a ListView, filling in the name,
 * song count and icon. The adapter sets no click handlers, so taps are left to the ListView.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.FolderItem;

import config.ThemeColors;

import java.util.List;

/** My Playlists: each playlist with its icon and its number of songs. */
public class SongListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list is kept as it is; there is no refresh method here, so callers call
     * notifyDataSetChanged after changing it.
     */
    private final List<FolderItem> items;

    public SongListAdapter(Context context, List<FolderItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<FolderItem> getItems() {
        return items;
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
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_album_info, parent, false);
        }
        FolderItem item = items.get(position);
        TextView name = row.findViewById(R.id.vsong_name);
        TextView count = row.findViewById(R.id.vsinger_name);
        ImageView icon = row.findViewById(R.id.vcover);
        // Hidden with INVISIBLE so the row keeps the same spacing as the other adapters that use
        // this layout.
        row.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        name.setText(item.name);
        name.setTextColor(ThemeColors.titleColor);
        // The count is shown as it is, so 0 appears as "0" and is never blanked.
        count.setText(String.valueOf(item.songCount));
        icon.setImageResource(item.iconId);
        return row;
    }
}
