/*
 * Shows Napster albums through RhapsodyRowAdapter's shared row, with setters that decide whether
 * the album name and the artist name appear; both start shown.
 */
package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyAlbum;

/** Napster albums in a grid. */
public class AlbumGridAdapter extends RhapsodyRowAdapter<RhapsodyAlbum> {
    public AlbumGridAdapter(Fragment fragment) {
        super(fragment);
    }

    private boolean gridMode;
    private int mode;
    private boolean showArtist = true;
    private boolean showName = true;
    private boolean showMore;

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShowArtist(boolean showArtist) {
        this.showArtist = showArtist;
        notifyDataSetChanged();
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
        notifyDataSetChanged();
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
        notifyDataSetChanged();
    }

    @Override
    protected boolean showTitle() {
        // The superclass's getView reads this for each row; false hides the title.
        return showName;
    }

    @Override
    protected boolean showSubtitle() {
        // Even when this is true, the superclass still hides the line if the artist name is empty.
        return showArtist;
    }
}
