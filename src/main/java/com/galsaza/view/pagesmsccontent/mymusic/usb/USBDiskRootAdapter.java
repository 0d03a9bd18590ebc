/*
 * Lists the entries of one USB disk folder in a ListView. Folders show only their name with the
 * folder icon, and tracks show title, artist and the track icon. Each row passes its position and
 * entry to a single click listener, which the owner sets.
 */
package com.galsaza.view.pagesmsccontent.mymusic.usb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/** The entries of a USB disk folder: folders by name, tracks by title and artist. */
public class USBDiskRootAdapter extends BaseAdapter {

    public interface RootItemClickListener {
        void onItemClick(int pos, USBDiskContentItem item);
    }

    private final Context context;
    /**
     * Never null: setItems swaps a null for an empty list.
     */
    private List<USBDiskContentItem> items = new ArrayList<>();
    private RootItemClickListener listener;

    public USBDiskRootAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<USBDiskContentItem> items) {
        // Keeps the caller's list itself rather than a copy, and does not refresh the view, so the
        // owner must notify the adapter after calling this.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public List<USBDiskContentItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(RootItemClickListener listener) {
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
        // Uses the position as the id, since entries carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        // Rows are recycled, so every field below is set again on each call.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_album_info, parent, false);
        }
        final USBDiskContentItem item = items.get(position);
        TextView title = row.findViewById(R.id.vsong_name);
        TextView artist = row.findViewById(R.id.vsinger_name);
        ImageView icon = row.findViewById(R.id.vcover);
        // Hidden rather than gone, so the row keeps its layout width.
        row.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        title.setText(item.name);
        title.setTextColor(ThemeColors.titleColor);
        // Folders clear the artist, so a recycled track row does not show a stale one.
        artist.setText(item.isMedia ? item.albumInfo.artist : "");
        icon.setImageResource(item.isMedia ? R.drawable.icon_mymusic_usb : R.drawable.icon_mymusic_define_song);
        // The listener is set again on each bind so a recycled row reports its current position
        // and entry; with no listener set, clicks do nothing.
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position, item);
        });
        return row;
    }
}
