/*
 * Shows one search result list whose category sets how rows read: 0 albums, 1 stations, any other
 * value tracks. Every row shows the action button, and its tap passes the position and the whole
 * item list to the action listener. A tap on the row itself goes to the item listener for tracks
 * and falls back to the same action for albums and stations. setCategory must match the items
 * given, since titleOf and subtitleOf cast each item to that category's type.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;

import java.util.List;

/**
 * Search results of a category: 0 albums, 1 stations, 2 tracks. A row's action (open or play)
 * goes to the action listener; tapping a track row goes to the item listener (its options).
 */
public class SearchResultAdapter extends XmlyItemAdapter {
    /**
     * Defaults to 0, so rows read as albums until setCategory is called.
     */
    private int category;
    private OnItemClickListener itemClickListener;
    private OnItemActionListener itemActionListener;

    public interface OnItemClickListener {
        void onItemClick(int position, List<XmlyNewBaseItem> items);
    }

    public interface OnItemActionListener {
        void onItemAction(int position, List<XmlyNewBaseItem> items);
    }

    public SearchResultAdapter(Context context) {
        super(context);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    @Override
    protected boolean hasAction() {
        // True whatever the category, so album and station rows show the button too.
        return true;
    }

    @Override
    protected void onRowAction(int position) {
        if (itemActionListener != null) itemActionListener.onItemAction(position, items);
    }

    @Override
    protected boolean handlesClicks() {
        return true;
    }

    @Override
    protected void onRowClick(int position) {
        // Only category 2 sends row taps to the item listener; for 0 and 1 a row tap acts like the
        // row's button.
        if (category == 2) {
            if (itemClickListener != null) itemClickListener.onItemClick(position, items);
        } else {
            onRowAction(position);
        }
    }

    @Override
    protected String titleOf(XmlyNewBaseItem item) {
        if (category == 0) return ((XmlyNewAlbumListHotItem) item).album_title;
        if (category == 1) return ((XmlyNewZhiboStationItemInfo) item).radio_name;
        // Any category other than 0 and 1 casts to the track item type.
        return ((XmlyNewAlbumListDetailItem) item).track_title;
    }

    @Override
    protected String subtitleOf(XmlyNewBaseItem item) {
        if (category == 1) return ((XmlyNewZhiboStationItemInfo) item).program_name;
        if (category == 2) return ((XmlyNewAlbumListDetailItem) item).album_title;
        // Albums have no second line here.
        return "";
    }
}
