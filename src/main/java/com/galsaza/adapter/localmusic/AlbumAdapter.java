/*
 * Binds AlbumInfo rows into the item_album_info layout, reusing a recycled row when one is given.
 * A row counts as a folder only when folder mode is on and the item is a LocalMusicAlbumInfo with
 * isFolder set. Folder rows show their folder name, no artist and no more button. The row at
 * selectedPosition is coloured with the accent. Taps on the row and on its more button hand the
 * position and the whole current list to the two listeners.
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
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone folder's entries: sub-folders (folder mode, LocalMusicAlbumInfo.isFolder) by name and
 * songs by title and artist; the selected row is marked. Tapping a row tells the item listener;
 * its more button (hidden while the list is edited) tells the load listener.
 */
public class AlbumAdapter extends BaseAdapter {

    public interface OnAlbumItemClickListener {
        void onAlbumItemClick(int position, List<AlbumInfo> list);
    }

    public interface OnAlbumLoadListener {
        void onAlbumLoad(int position, List<AlbumInfo> list);
    }

    private final Context context;
    private List<AlbumInfo> data = new ArrayList<>();
    private boolean editMode;
    private boolean folderMode;
    /**
     * -1 means nothing is selected, since no row position equals it.
     */
    private int selectedPosition = -1;
    private OnAlbumItemClickListener itemListener;
    private OnAlbumLoadListener loadListener;

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AlbumInfo> list) {
        // Keeps the caller's list itself rather than a copy, and turns null into an empty list. No
        // refresh is triggered, so the change shows at the next redraw.
        data = list == null ? new ArrayList<>() : list;
    }

    public List<AlbumInfo> getData() {
        return data;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Folder mode: folder rows among the songs, at the given depth of the folder tree. */
    public void setFolderMode(boolean folderMode, int dirLevel) {
        // Only the flag is stored, and, like the other setters, it does not refresh the list.
        this.folderMode = folderMode;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnAlbumItemClickListener(OnAlbumItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnAlbumLoadListener(OnAlbumLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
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
        // Folder mode alone is not enough: a plain AlbumInfo fails the instanceof test, so it
        // always draws as a song.
        boolean folder = folderMode && item instanceof LocalMusicAlbumInfo && ((LocalMusicAlbumInfo) item).isFolder;
        TextView title = row.findViewById(R.id.vsong_name);
        TextView second = row.findViewById(R.id.vsinger_name);
        ImageView cover = row.findViewById(R.id.vcover);
        View more = row.findViewById(R.id.vmore);
        title.setText(folder ? ((LocalMusicAlbumInfo) item).folderName : item.title);
        title.setTextColor(position == selectedPosition ? ThemeColors.accentColor : ThemeColors.titleColor);
        second.setText(folder ? "" : item.artist);
        // The cover is loaded from albumArtURI for folder rows too.
        GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        // INVISIBLE rather than GONE keeps the row's layout unchanged in edit mode and on folder
        // rows.
        more.setVisibility(editMode || folder ? View.INVISIBLE : View.VISIBLE);
        // Handlers are reattached on every bind, so a recycled row reports its new position. The
        // data field is read at click time, so a later setData changes the list that gets
        // reported.
        more.setOnClickListener(v -> {
            if (loadListener != null) loadListener.onAlbumLoad(position, data);
        });
        row.setOnClickListener(v -> {
            if (itemListener != null) itemListener.onAlbumItemClick(position, data);
        });
        return row;
    }
}
