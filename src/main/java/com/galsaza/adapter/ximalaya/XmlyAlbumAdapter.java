/*
 * Shows album rows built from XmlyNewAlbumListHotItem items, with the title and a second line made
 * from the track and play counts. Row taps pass the position and the whole item list to the
 * listener; there is no action button.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

/** Albums of a category's tag; a tap goes to the listener with the list shown. */
public class XmlyAlbumAdapter extends XmlyItemAdapter {
    private OnItemClickListener listener;
    private int currentTab = 1;

    public interface OnItemClickListener {
        void onItemClick(int idx, List<XmlyNewBaseItem> list);
    }

    public XmlyAlbumAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int tab) {
        currentTab = tab;
    }

    public void setScrollState(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    protected boolean handlesClicks() {
        return true;
    }

    @Override
    protected void onRowClick(int position) {
        // The listener is read at tap time; with none set, the tap does nothing, because
        // handlesClicks keeps the row's own handler.
        if (listener != null) listener.onItemClick(position, items);
    }

    @Override
    protected String titleOf(XmlyNewBaseItem item) {
        return ((XmlyNewAlbumListHotItem) item).album_title;
    }

    @Override
    protected String subtitleOf(XmlyNewBaseItem item) {
        XmlyNewAlbumListHotItem album = (XmlyNewAlbumListHotItem) item;
        // Joins the two counts with a middle dot, e.g. 42 tracks and 1000 plays give "42 · 1000".
        return album.include_track_count + " · " + album.play_count;
    }
}
