/*
 * Fills the shared item_album_info row for each AlbumInfo, choosing which fields go into the two
 * text lines by the mode and loading covers only while loading is not paused. A page pauses the
 * adapter through ListStateListener while its list scrolls and unpauses it at rest, which redraws
 * the rows with their covers. Each row forwards a tap, a tap on its action button and a long press
 * to three separate listeners, each given the position and the adapter's whole list.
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
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tracks, or of the artists, albums or folders they make (setMode: 0 songs, 1 artists,
 * 2 albums, 3 folders). Tapping a row tells the click listener (a page shows the track's options),
 * the row's action button the action listener (a page plays the song or opens the artist, album
 * or folder), a long press the long-click listener. Covers are not loaded while the list is paused
 * (scrolling).
 */
public class AlbumListAdapter extends BaseAdapter implements ListStateListener {

    public interface ItemClickListener {
        void onItemClick(int position, List<AlbumInfo> items);
    }

    public interface ItemActionListener {
        void onItemAction(int position, List<AlbumInfo> items);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position, List<AlbumInfo> items);
    }

    private final Context context;
    private List<AlbumInfo> items = new ArrayList<>();
    private int mode;
    private boolean paused;
    private boolean loadingMore;
    /** Set by a page when its list's scroll state changed, so rows redraw their covers. */
    public boolean scrollStateChanged;
    private ItemClickListener clickListener;
    private ItemActionListener actionListener;
    private ItemLongClickListener longClickListener;

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null becomes an empty list; no redraw is requested here, so the caller calls
     * notifyDataSetChanged itself.
     */
    public void setData(List<AlbumInfo> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public List<AlbumInfo> getData() {
        return items;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
        // Only the switch back to unpaused redraws, so rows drawn with the placeholder during
        // scrolling get their real covers; pausing leaves the covers already shown in place.
        if (!paused) notifyDataSetChanged();
    }

    public int getPlaceholderResId() {
        return R.drawable.icon_local_more_n;
    }

    public void setItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setItemActionListener(ItemActionListener listener) {
        actionListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    /** The first row whose sort letter is the given one, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < items.size(); i++) {
            String letters = items.get(i).getSortLetters();
            // The section is a character code compared with the upper-cased first sort letter, so
            // section 'B' (66) matches a row sorted under "b"; rows with null or empty letters are
            // skipped, and the linear scan returns the earliest match.
            if (letters != null && !letters.isEmpty() && Character.toUpperCase(letters.charAt(0)) == section) return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing, unlike getView, which indexes the
        // list directly.
        return position >= 0 && position < items.size() ? items.get(position) : null;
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
        AlbumInfo item = items.get(position);
        TextView title = row.findViewById(R.id.vsong_name);
        TextView second = row.findViewById(R.id.vsinger_name);
        ImageView cover = row.findViewById(R.id.vcover);
        View action = row.findViewById(R.id.vmore);
        // Mode 1 shows only the artist, mode 2 the album over its artist, mode 3 the folder name
        // over its directory but only for LocalMusicAlbumInfo entries; other mode 3 entries fall
        // through to title over artist, as do mode 0 and any unknown value.
        if (mode == 1) {
            title.setText(item.artist);
            second.setText("");
        } else if (mode == 2) {
            title.setText(item.album);
            second.setText(item.artist);
        } else if (mode == 3 && item instanceof LocalMusicAlbumInfo) {
            title.setText(((LocalMusicAlbumInfo) item).folderName);
            second.setText(((LocalMusicAlbumInfo) item).firDir);
        } else {
            title.setText(item.title);
            second.setText(item.artist);
        }
        title.setTextColor(ThemeColors.titleColor);
        if (!paused) {
            GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        } else {
            // While paused, the placeholder replaces whatever cover the recycled row held, so no
            // image request is started mid-scroll.
            cover.setImageResource(getPlaceholderResId());
        }
        action.setOnClickListener(v -> {
            if (actionListener != null) actionListener.onItemAction(position, items);
        });
        row.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onItemClick(position, items);
        });
        row.setOnLongClickListener(v -> {
            // Returning false with no listener leaves the long press unconsumed, so the list's own
            // long-click handling can still run; true stops it once the listener has been told.
            if (longClickListener == null) return false;
            longClickListener.onItemLongClick(position, items);
            return true;
        });
        return row;
    }
}
