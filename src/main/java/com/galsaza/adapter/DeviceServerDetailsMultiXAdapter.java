/*
 * Binds each BrowseItem held in ArrayAdapter's own storage into the shared item_album_info row.
 * Containers show only their title and no more button; other entries also show the artist read
 * from their DIDL object and offer the more button, whose tap goes to the more listener with that
 * entry.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.BrowseItem;

import config.ThemeColors;

import org.wireme.mediaserver.utils.DIDLContentScanner;

/**
 * The entries of a media server's folder: sub-folders by title, tracks by title and artist with a
 * more button for their options.
 */
public class DeviceServerDetailsMultiXAdapter extends ArrayAdapter<BrowseItem> {

    public interface OnItemClickListener {
        void onItemClick(int position, BrowseItem item);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, BrowseItem item);
    }

    private OnItemClickListener itemListener;
    private OnMoreClickListener moreListener;

    public DeviceServerDetailsMultiXAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreListener = listener;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_album_info, parent, false);
        }
        // getItem reads ArrayAdapter's stored list, so the position must be within getCount.
        final BrowseItem item = getItem(position);
        TextView title = row.findViewById(R.id.vsong_name);
        TextView artist = row.findViewById(R.id.vsinger_name);
        View more = row.findViewById(R.id.vmore);
        row.findViewById(R.id.vcover).setVisibility(View.GONE);
        title.setText(item.getDidlObject().o());
        title.setTextColor(ThemeColors.titleColor);
        // Containers get an explicit empty string so a recycled row does not keep a previous
        // track's artist.
        artist.setText(item.isContainer() ? "" : DIDLContentScanner.getMediaInfo(item.getDidlObject(), DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ARTIST));
        // INVISIBLE keeps the layout space; the listener below is still attached, but a hidden
        // view receives no taps.
        more.setVisibility(item.isContainer() ? View.INVISIBLE : View.VISIBLE);
        more.setOnClickListener(v -> {
            if (moreListener != null) moreListener.onMoreClick(position, item);
        });
        // without a listener the row takes no click, so the list's own item click gets it
        if (itemListener != null) row.setOnClickListener(v -> itemListener.onItemClick(position, item));
        return row;
    }
}
