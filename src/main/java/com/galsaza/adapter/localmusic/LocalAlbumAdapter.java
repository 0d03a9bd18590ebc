/*
 * Binds each AlbumInfo's title, artist and cover into the item_album_info layout, recycling any
 * rows passed in. setSelectedIndex picks the one row whose title is drawn in the accent colour.
 * setPaused stops cover loading and shows the default image instead. Click handlers are reattached
 * on each bind, so they carry the row's current position and report the list held at click time.
 * None of the setters refresh the list, so a change appears only after the list redraws.
 */
package com.galsaza.adapter.localmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.ListStateListener;
import com.galsaza.model.AlbumInfo;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of a phone album or artist: title, artist and cover; the selected row is marked.
 * Tapping a row tells the item listener (a page plays from it), its more button the more listener
 * (a page shows the song's options). Covers wait while the list scrolls (paused).
 */
public class LocalAlbumAdapter extends BaseAdapter implements ListStateListener {

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumInfo> list);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> list);
    }

    private final Context context;
    private List<AlbumInfo> data = new ArrayList<>();
    /**
     * -1 means nothing is selected, since no row position equals it.
     */
    private int selectedIndex = -1;
    private boolean paused;
    private OnItemClickListener itemListener;
    private OnMoreClickListener moreListener;

    public LocalAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<AlbumInfo> list) {
        // Keeps the caller's list without copying, and turns null into an empty list so getCount
        // and getView can index it.
        data = list == null ? new ArrayList<>() : list;
    }

    public List<AlbumInfo> getDataList() {
        return data;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The picture a row shows until its cover is loaded. */
    public int getDefaultImageRes() {
        return R.drawable.icon_local_more_n;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than an exception.
        return position >= 0 && position < data.size() ? data.get(position) : null;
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
        AlbumInfo item = data.get(position);
        TextView title = row.findViewById(R.id.vsong_name);
        TextView artist = row.findViewById(R.id.vsinger_name);
        ImageView cover = row.findViewById(R.id.vcover);
        title.setText(item.title);
        // The mark is by position, so it stays on the same index if the list is reordered.
        title.setTextColor(position == selectedIndex ? ThemeColors.accentColor : ThemeColors.titleColor);
        artist.setText(item.artist);
        // While paused no image request starts, and rows drawn then keep the default picture until
        // they are bound again.
        if (!paused) GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        else cover.setImageResource(getDefaultImageRes());
        // Rebound on each bind, so a recycled row reports its new position along with the list
        // held at tap time.
        row.findViewById(R.id.vmore).setOnClickListener(v -> {
            if (moreListener != null) moreListener.onMoreClick(position, data);
        });
        row.setOnClickListener(v -> {
            if (itemListener != null) itemListener.onItemClick(position, data);
        });
        return row;
    }
}
