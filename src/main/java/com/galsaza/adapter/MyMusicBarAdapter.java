/*
 * Binds a list of MyMusicBarItem rows into the shared album-row layout for a ListView and sends
 * taps to a listener chosen by each row's bar type. getView fills in the name, count and icon, and
 * greys the name of rows whose valid flag is false. It also attaches onRowClick, which drops a tap
 * when no listener is set or the row is not valid. The adapter keeps the caller's list itself, so
 * whoever changes that list must call refresh to redraw.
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
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;

import config.ThemeColors;

import java.util.List;

/**
 * The rows of the My Music page: icon, name and how many entries a row holds; spacer rows are
 * blank. Tapping a row that can be opened tells the listener which kind it was.
 */
public class MyMusicBarAdapter extends BaseAdapter {

    /**
     * Receives taps on valid rows; onRowClick picks the method from the row's musicBarType.
     */
    public interface MyMusicBarListener {
        void onShareClick(MyMusicBarItem item);

        void onPlaylistClick(MyMusicBarItem item);

        void onPhoneMusicClick(MyMusicBarItem item);

        void onUsbClick(MyMusicBarItem item);

        void onFolderClick(MyMusicBarItem item);

        void onRecentlyPlayedClick(MyMusicBarItem item);

        void onLastPlayedClick(MyMusicBarItem item);
    }

    private final Context context;
    private final List<MyMusicBarItem> items;
    /**
     * Stays null until setListener is called, and taps are ignored while it is null.
     */
    private MyMusicBarListener listener;

    public MyMusicBarAdapter(Context context, List<MyMusicBarItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(MyMusicBarListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list, so changes made through it show after refresh.
     */
    public List<MyMusicBarItem> getItems() {
        return items;
    }

    /**
     * Needed after the list changes, because the ListView only rebinds rows when notified.
     */
    public void refresh() {
        notifyDataSetChanged();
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
        // The id is the position, so it names a slot rather than an item and shifts when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Inflates only when the ListView has no recycled row to hand back; otherwise the old row
        // is refilled.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_album_info, parent, false);
        }
        final MyMusicBarItem item = items.get(position);
        TextView name = row.findViewById(R.id.vsong_name);
        TextView count = row.findViewById(R.id.vsinger_name);
        ImageView icon = row.findViewById(R.id.vcover);
        // INVISIBLE rather than GONE keeps the button's space, so the text lines up with the other
        // rows that use this layout.
        row.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        boolean spacer = item.musicBarType == MyMusicBarType.TYPE_EMPTY;
        name.setText(item.barName);
        name.setTextColor(item.valid ? ThemeColors.titleColor : ThemeColors.disabledColor);
        // The count is blank for spacers and for negative capacities: -1 gives "", 0 gives "0" and
        // 12 gives "12".
        count.setText(spacer || item.barCapacity < 0 ? "" : String.valueOf(item.barCapacity));
        icon.setVisibility(spacer ? View.INVISIBLE : View.VISIBLE);
        // Only rows that are not spacers set an image; a recycled row turned into a spacer keeps
        // its old image, but the icon is hidden.
        if (!spacer) icon.setImageResource(item.iconId);
        // The listener is set on every bind so that a recycled row reports the item it shows now.
        row.setOnClickListener(v -> onRowClick(item));
        return row;
    }

    private void onRowClick(MyMusicBarItem item) {
        if (listener == null || !item.valid) return;
        switch (item.musicBarType) {
            case TYPE_LOCAL_PHONE: listener.onPhoneMusicClick(item); break;
            case TYPE_USB_DISK:
            // USB disk and TF card rows both go to onUsbClick.
            case TYPE_TF_CARD: listener.onUsbClick(item); break;
            case TYPE_WLAN: listener.onShareClick(item); break;
            case TYPE_DEFINED_ALL: listener.onPlaylistClick(item); break;
            case TYPE_DEFINED_SONG_LIST: listener.onFolderClick(item); break;
            case TYPE_LAST_PLAYED: listener.onLastPlayedClick(item); break;
            // Any other type, spacers included, does nothing.
            default: break;
        }
    }
}
