/*
 * Draws search hits in the item_album_info layout and chooses the title field by searchType:
 * artist for 1, album for 2, and the song title otherwise. getCount caps the list at FOLDED rows
 * while it is collapsed, so the list view never asks for later rows. While paused through
 * ListStateListener, rows show the default image instead of loading covers. Both listeners receive
 * the position and the full list, and the row listener also receives the search type.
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
 * Phone music search results of one kind (setSearchType: 0 songs, 1 artists, 2 albums). A folded
 * list (setExpanded(false)) shows the first three. Tapping a row tells the listener the row and
 * the kind; its more button tells the more listener.
 */
public class AlbumSearchAdapter extends BaseAdapter implements ListStateListener {

    public interface OnItemClickListener2 {
        void onItemClick(int position, int searchType, List<AlbumInfo> list);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> list);
    }

    /**
     * Rows shown while folded. With 10 results and expanded false, getCount returns min(3, 10) =
     * 3; with 2 results it returns 2.
     */
    private static final int FOLDED = 3;
    private final Context context;
    private List<AlbumInfo> data = new ArrayList<>();
    private int searchType;
    /**
     * Starts expanded, so a new adapter shows all results.
     */
    private boolean expanded = true;
    private boolean paused;
    private OnItemClickListener2 itemListener;
    private OnMoreClickListener moreListener;

    public AlbumSearchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AlbumInfo> list) {
        // Keeps the caller's list without copying, and turns null into an empty list; nothing is
        // refreshed here.
        data = list == null ? new ArrayList<>() : list;
    }

    public List<AlbumInfo> getData() {
        return data;
    }

    public void setSearchType(int type) {
        searchType = type;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The picture a row shows until its cover is loaded. */
    public int getDefaultImageRes() {
        return R.drawable.icon_local_more_n;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreListener = listener;
    }

    @Override
    public int getCount() {
        return expanded ? data.size() : Math.min(FOLDED, data.size());
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing. The bound checked is the full
        // list, not the folded count.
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
        TextView second = row.findViewById(R.id.vsinger_name);
        ImageView cover = row.findViewById(R.id.vcover);
        // Any type other than 1 or 2, including 0, shows the song title.
        title.setText(searchType == 1 ? item.artist : searchType == 2 ? item.album : item.title);
        title.setTextColor(ThemeColors.titleColor);
        // For artist hits the artist is already the title, so the second line is left empty.
        second.setText(searchType == 1 ? "" : item.artist);
        // A row bound while paused keeps the default picture until it is bound again after
        // resuming.
        if (!paused) GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        else cover.setImageResource(getDefaultImageRes());
        // Handlers are rebound on each bind so a recycled row reports its current position; the
        // full list is passed even when the list is folded.
        row.findViewById(R.id.vmore).setOnClickListener(v -> {
            if (moreListener != null) moreListener.onMoreClick(position, data);
        });
        row.setOnClickListener(v -> {
            if (itemListener != null) itemListener.onItemClick(position, searchType, data);
        });
        return row;
    }
}
